/*
 * Runs the video side of a call: on GUI render events it captures a local frame from a real
 * camera, a rendered avatar of the player, the game screen or the phone panel, shows it as a local
 * preview texture and encodes it on a background thread for QuiziaNetworkClient. Capture is
 * throttled per mode and by whether QuiziaVoiceTransport reports direct peers, and encoded frames
 * never exceed 60,000 bytes. Incoming frames wait in a one-slot mailbox, are decoded on a second
 * background thread and are uploaded to the remote texture through a task queued with execute on
 * the Minecraft instance. Three generation counters are read when async work starts and checked
 * again when it finishes. Work that began before a stop, a mode or camera change, or a reconnect
 * is therefore dropped.
 */
package net.jalsanex.corewithstuff.client.quizia;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.LockScreen;
import net.jalsanex.corewithstuff.client.PhoneAppScreen;
import net.jalsanex.corewithstuff.client.PhoneSettings;
import net.jalsanex.corewithstuff.client.QuiziaMediaFullscreenScreen;
import net.jalsanex.corewithstuff.client.SettingsScreen;
import net.jalsanex.corewithstuff.client.VoiceEngine;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuiziaVideoManager {

    /**
     * OFF sends nothing; each of the other modes draws a local preview and also streams encoded
     * frames to the peer.
     */
    public enum Mode { OFF, CAMERA, SHARE_GAME, SHARE_PHONE }

    /**
     * The same two ids are reused for every frame, so updateTexture releases the old registration
     * before it registers a texture of a new size.
     */
    private static final ResourceLocation REMOTE_TEXTURE =
            new ResourceLocation("corewithstuff", "quizia_remote_video");
    private static final ResourceLocation LOCAL_TEXTURE =
            new ResourceLocation("corewithstuff", "quizia_local_video");

    /**
     * The same limit applies in both directions: encodeFrame shrinks or gives up above it, and
     * receiveFrame drops larger incoming payloads.
     */
    private static final int MAX_FRAME_BYTES = 60_000;
    /**
     * This is the camera output size, and also the floor for shrinking camera frames, so camera
     * frames never drop below 64x64 in encodeFrame.
     */
    private static final int CAMERA_WIDTH = 64;
    private static final int CAMERA_HEIGHT = 64;
    /**
     * The avatar is drawn offscreen at 320x320 and then downsampled to the 64x64 camera size.
     */
    private static final int AVATAR_RENDER_SIZE = 320;
    /**
     * The larger direct sizes are used while direct peers exist and the smaller relay sizes
     * otherwise; the phone sizes are portrait, matching the 180x320 phone panel that capturePhone
     * crops.
     */
    private static final int GAME_STREAM_DIRECT_WIDTH = 480;
    private static final int GAME_STREAM_DIRECT_HEIGHT = 270;
    private static final int GAME_STREAM_RELAY_WIDTH = 320;
    private static final int GAME_STREAM_RELAY_HEIGHT = 180;
    private static final int PHONE_STREAM_DIRECT_WIDTH = 270;
    private static final int PHONE_STREAM_DIRECT_HEIGHT = 480;
    private static final int PHONE_STREAM_RELAY_WIDTH = 180;
    private static final int PHONE_STREAM_RELAY_HEIGHT = 320;

    /**
     * A single daemon thread together with the ENCODING flag keeps at most one encode in flight
     * and does not keep the JVM alive.
     */
    private static final ExecutorService VIDEO_ENCODER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Quizia-Video-Encoder");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * This decoder is separate from the encoder, so a slow decode never delays outgoing frames.
     */
    private static final ExecutorService VIDEO_DECODER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Quizia-Video-Decoder");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * ENCODING stays true from submission until the encode task's finally block, and
     * captureIfNeeded skips capture while it is set, so frames are dropped rather than queued.
     * DECODING ensures only one drain task is scheduled at a time.
     */
    private static final AtomicBoolean ENCODING = new AtomicBoolean();
    private static final AtomicBoolean DECODING = new AtomicBoolean();
    /**
     * SESSION moves on stop and onCallConnected, LOCAL on setMode, onCameraChanged and stop, and
     * REMOTE on setRemoteState, stop and onCallConnected.
     */
    private static final AtomicLong SESSION_GENERATION = new AtomicLong();
    private static final AtomicLong LOCAL_GENERATION = new AtomicLong();
    private static final AtomicLong REMOTE_GENERATION = new AtomicLong();
    /**
     * The slot holds a single frame: a newer arrival overwrites one that has not been decoded yet,
     * so the decoder works only on the latest frame.
     */
    private static final AtomicReference<PendingFrame> PENDING_REMOTE_FRAME = new AtomicReference<>();

    /**
     * avatarTarget is created on the first avatar capture and then reused. The two textures are
     * null until their first frame and are only written by updateTexture and the queued clear
     * tasks.
     */
    private static TextureTarget avatarTarget;
    private static DynamicTexture remoteTexture;
    private static DynamicTexture localTexture;

    /**
     * These fields are volatile because the encoder and decoder threads read them; for example,
     * the encode task compares captureMode with localMode.
     */
    private static volatile Mode localMode = Mode.OFF;
    private static volatile boolean remoteEnabled;
    private static volatile String remoteSource = "";
    private static volatile String remoteSender = "";
    private static volatile int remoteWidth;
    private static volatile int remoteHeight;
    private static volatile int localWidth;
    private static volatile int localHeight;
    /**
     * This holds the time of the last successful capture in epoch milliseconds; setting it to zero
     * makes the next render capture at once.
     */
    private static volatile long lastCaptureAt;
    /**
     * This holds the last "sending|source" string sent to the peer; stop resets it to empty, so
     * the next non-forced publish differs and is sent.
     */
    private static volatile String publishedState = "";

    /**
     * This speech-nod animation state is read and written only by render-path code: the portrait,
     * the avatar capture and the reset.
     */
    private static long avatarAnimationAt = System.nanoTime();
    private static double avatarSpeechPhase;
    private static float avatarSpeechAmount;

    private QuiziaVideoManager() {}

    /**
     * A null mode is treated as OFF, and asking for the current mode returns without side effects.
     * Bumping LOCAL voids any encode still running for the old mode, and zeroing lastCaptureAt
     * lets the new mode capture on the next render.
     */
    public static void setMode(Mode mode) {
        Mode next = mode == null ? Mode.OFF : mode;
        if (next == localMode) return;
        localMode = next;
        resetAvatarAnimation();
        long localGeneration = LOCAL_GENERATION.incrementAndGet();
        lastCaptureAt = 0;
        // Only a real device starts the camera manager; "Minecraft Camera" and every non-camera
        // mode stop it, including a switch from camera to screen sharing.
        if (next == Mode.CAMERA && !"Minecraft Camera".equals(PhoneSettings.selectedCameraDevice)) {
            QuiziaCameraManager.start(PhoneSettings.selectedCameraDevice);
        } else {
            QuiziaCameraManager.stop();
        }
        // Only OFF clears the preview; between two sending modes the old preview stays until the
        // new mode's first frame replaces it. The clear carries the current generations, so a
        // later mode change cancels it.
        if (next == Mode.OFF) clearLocalTexture(SESSION_GENERATION.get(), localGeneration);
        // The publish is forced, so the peer hears about the change even if the state string
        // happens to match the last one sent.
        publishState(true);
    }

    public static Mode mode() { return localMode; }

    public static boolean isSending() { return localMode != Mode.OFF; }

    public static String localSourceName() {
        return switch (localMode) {
            case CAMERA -> PhoneSettings.selectedCameraDevice;
            case SHARE_GAME -> "Game screen";
            case SHARE_PHONE -> "Phone screen";
            default -> "Camera off";
        };
    }

    /**
     * The remote flag alone is not enough; a texture size exists only after the first decoded
     * frame has been uploaded.
     */
    public static boolean hasRemoteVideo() {
        return remoteEnabled && remoteWidth > 0 && remoteHeight > 0;
    }

    public static boolean hasLocalVideo() {
        return localMode != Mode.OFF && localWidth > 0 && localHeight > 0;
    }

    public static String remoteSource() { return remoteSource; }
    public static String remoteSender() { return remoteSender; }

    public static void setRemoteState(String sender, boolean enabled, String source) {
        // REMOTE is bumped before the fields change, so pending or in-flight remote frames from
        // the old state fail their generation checks.
        long remoteGeneration = REMOTE_GENERATION.incrementAndGet();
        remoteSender = sender == null ? "" : sender;
        remoteEnabled = enabled;
        remoteSource = source == null ? "" : source;
        if (!enabled) clearRemoteTexture(SESSION_GENERATION.get(), remoteGeneration);
    }

    /**
     * All three generations move first, which voids every earlier encode, decode, upload and
     * clear. The clears queued below capture the new values and still run. "off" is sent directly,
     * because publishState would also compute a source.
     */
    public static void stop() {
        long generation = SESSION_GENERATION.incrementAndGet();
        long localGeneration = LOCAL_GENERATION.incrementAndGet();
        long remoteGeneration = REMOTE_GENERATION.incrementAndGet();
        localMode = Mode.OFF;
        remoteEnabled = false;
        remoteSource = "";
        remoteSender = "";
        lastCaptureAt = 0;
        publishedState = "";
        resetAvatarAnimation();
        QuiziaCameraManager.stop();
        PENDING_REMOTE_FRAME.set(null);
        clearRemoteTexture(generation, remoteGeneration);
        clearLocalTexture(generation, localGeneration);
        QuiziaNetworkClient.sendMediaState(false, "off");
    }

    /**
     * This starts a new session and invalidates remote frames and old clears, but it keeps
     * localMode, so the peer learns the current sending state. Encodes begun before the connect
     * still fail the session check.
     */
    public static void onCallConnected() {
        SESSION_GENERATION.incrementAndGet();
        REMOTE_GENERATION.incrementAndGet();
        PENDING_REMOTE_FRAME.set(null);
        lastCaptureAt = 0;
        resetAvatarAnimation();
        publishState(true);
    }

    /**
     * This applies only in CAMERA mode; the LOCAL bump discards a frame still encoding from the
     * previous device.
     */
    public static void onCameraChanged() {
        if (localMode != Mode.CAMERA) return;
        LOCAL_GENERATION.incrementAndGet();
        if ("Minecraft Camera".equals(PhoneSettings.selectedCameraDevice)) {
            QuiziaCameraManager.stop();
        } else {
            QuiziaCameraManager.start(PhoneSettings.selectedCameraDevice);
        }
        lastCaptureAt = 0;
        resetAvatarAnimation();
        publishState(true);
    }

    /**
     * Both render hooks call captureIfNeeded, so capture continues whether or not a screen is
     * open; the interval check stops two calls in one frame from capturing twice.
     */
    @SubscribeEvent
    public static void renderGui(RenderGuiEvent.Post event) { captureIfNeeded(); }

    @SubscribeEvent
    public static void renderScreen(ScreenEvent.Render.Post event) { captureIfNeeded(); }

    /**
     * The gate order is cheap checks first: call active, mode on, no encode in flight, then the
     * interval, then the client objects. Only after that is a frame rendered or read back.
     */
    private static void captureIfNeeded() {
        Mode captureMode = localMode;
        if (!VoiceEngine.isCallActive || captureMode == Mode.OFF || ENCODING.get()) return;
        long now = System.currentTimeMillis();
        boolean direct = QuiziaVoiceTransport.hasDirectPeers();
        // For example, camera at 67 ms gives about 15 frames per second with direct peers, and at
        // 160 ms about 6 per second over the relay.
        long interval = switch (captureMode) {
            case CAMERA -> direct ? 67L : 160L;
            case SHARE_GAME -> direct ? 84L : 200L;
            case SHARE_PHONE -> direct ? 100L : 240L;
            default -> Long.MAX_VALUE;
        };
        if (now - lastCaptureAt < interval) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Capture is skipped while f_91074_ or f_91073_ is null.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        // The generations are read before capturing, so the encode task can tell whether a stop or
        // mode change happened while it ran.
        long sessionGeneration = SESSION_GENERATION.get();
        long localGeneration = LOCAL_GENERATION.get();
        NativeImage frame = switch (captureMode) {
            case CAMERA -> captureCamera(minecraft);
            case SHARE_GAME -> captureGame(minecraft, direct);
            case SHARE_PHONE -> capturePhone(minecraft, direct);
            default -> null;
        };
        if (frame == null) return;
        // lastCaptureAt advances only when a frame was produced; a null frame is retried on the
        // next render.
        lastCaptureAt = now;
        // The frame goes to updateTexture, which either closes it or keeps it as texture pixels,
        // so the encoder gets its own copy, closed by try-with-resources.
        NativeImage encode = copy(frame);
        updateTexture(LOCAL_TEXTURE, frame, false);
        // The flag is set before submission and cleared in finally, so a throwing encode cannot
        // block capture for good.
        ENCODING.set(true);
        VIDEO_ENCODER.execute(() -> {
            try (encode) {
                byte[] bytes = encodeFrame(encode, captureMode);
                // The frame is sent only if it fits, the call is still active and neither the mode
                // nor any relevant generation has changed since capture.
                if (bytes.length > 0 && bytes.length <= MAX_FRAME_BYTES
                        && VoiceEngine.isCallActive
                        && captureMode == localMode
                        && sessionGeneration == SESSION_GENERATION.get()
                        && localGeneration == LOCAL_GENERATION.get()) {
                    QuiziaNetworkClient.sendVideo(bytes);
                }
            } catch (Exception ignored) {
            } finally {
                ENCODING.set(false);
            }
        });
        // A non-forced publish sends only when the sending flag or source text changes; for
        // example, game share becomes "restricted" when a LockScreen opens.
        publishState(false);
    }

    private static NativeImage captureCamera(Minecraft minecraft) {
        String camera = PhoneSettings.selectedCameraDevice;
        // A null, blank or "Minecraft Camera" selection renders the player avatar instead of
        // reading a device.
        if (camera == null || camera.isBlank() || "Minecraft Camera".equals(camera)) return captureAvatar(minecraft);
        QuiziaCameraManager.start(camera);
        byte[] raw = QuiziaCameraManager.latestFrame();
        int cameraWidth = QuiziaCameraManager.frameWidth();
        int cameraHeight = QuiziaCameraManager.frameHeight();
        // If no frame exists yet or its length does not match the expected size, an animated
        // waiting pattern of the reported camera size is shown instead.
        if (raw == null || raw.length != QuiziaCameraManager.frameBytes())
            return waitingFrame(cameraWidth, cameraHeight, 0xFF15212C, 0xFF5A86A8);
        NativeImage image = new NativeImage(cameraWidth, cameraHeight, false);
        int offset = 0;
        // The raw buffer holds four bytes per pixel in r, g, b, a order. They are packed with
        // alpha highest and red lowest, the same layout that abgr() produces and writeJpeg reads.
        for (int y = 0; y < cameraHeight; y++) {
            for (int x = 0; x < cameraWidth; x++) {
                int r = raw[offset++] & 0xFF;
                int g = raw[offset++] & 0xFF;
                int b = raw[offset++] & 0xFF;
                int a = raw[offset++] & 0xFF;
                image.m_84988_(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return image;
    }

    /**
     * The two flags record which state was changed, so the outer finally undoes only that. The
     * main target is rebound at the end in every case.
     */
    private static NativeImage captureAvatar(Minecraft minecraft) {
        RenderTarget main = minecraft.m_91385_();
        PoseStack modelView = RenderSystem.getModelViewStack();
        boolean modelPushed = false;
        boolean targetBound = false;
        try {
            if (avatarTarget == null)
                avatarTarget = new TextureTarget(AVATAR_RENDER_SIZE, AVATAR_RENDER_SIZE, true, Minecraft.f_91002_);
            avatarTarget.m_83931_(0.035F, 0.055F, 0.085F, 1.0F);
            avatarTarget.m_83954_(Minecraft.f_91002_);
            avatarTarget.m_83947_(true);
            targetBound = true;
            RenderSystem.backupProjectionMatrix();
            // The orthographic projection covers the 320x320 target with y growing downward and
            // depth 1000 to 3000. The -2000 translation below places drawing in the middle of that
            // depth range.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                0, AVATAR_RENDER_SIZE, AVATAR_RENDER_SIZE, 0, 1000, 3000),
                VertexSorting.f_276633_);
            modelView.m_85836_();
            modelPushed = true;
            modelView.m_166856_();
            modelView.m_252880_(0.0F, 0.0F, -2000.0F);
            RenderSystem.applyModelViewMatrix();
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
            graphics.m_280509_(0, 0, AVATAR_RENDER_SIZE, AVATAR_RENDER_SIZE, 0xFF0E1724);
            graphics.m_280509_(10, 10, AVATAR_RENDER_SIZE - 10, AVATAR_RENDER_SIZE - 10, 0xFF16263A);
            float speechNod = updateAvatarSpeechNod();
            // The x value 160 is the middle of the 320-pixel target; the baseline at 550 lies
            // beyond its bottom edge.
            renderMinecraftCameraPortrait(graphics, 160, 550, 234, speechNod);
            graphics.m_280262_();
            NativeImage full = new NativeImage(AVATAR_RENDER_SIZE, AVATAR_RENDER_SIZE, false);
            boolean readBound = false;
            try {
                avatarTarget.m_83956_();
                readBound = true;
                full.m_85045_(0, false);
                full.m_85122_();
                // resize returns a new 64x64 image, and the full-size readback is closed in the
                // inner finally whether or not the resize succeeds.
                return resize(full, CAMERA_WIDTH, CAMERA_HEIGHT);
            } finally {
                if (readBound) avatarTarget.m_83963_();
                full.close();
            }
        } catch (Exception ignored) {
            // Any failure yields a waiting frame instead of an exception; the outer finally still
            // restores matrices and targets.
            return waitingFrame(CAMERA_WIDTH, CAMERA_HEIGHT, 0xFF101A28, 0xFF72C8FF);
        } finally {
            if (modelPushed) {
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
            RenderSystem.restoreProjectionMatrix();
            if (targetBound && avatarTarget != null) avatarTarget.m_83970_();
            main.m_83947_(true);
        }
    }

    /** Renders the local player's portrait. */
    public static void renderMinecraftCameraPortrait(GuiGraphics graphics, int centerX,
            int baselineY, int scale) {
        renderMinecraftCameraPortrait(graphics, centerX, baselineY, scale, updateAvatarSpeechNod());
    }

    /** Front-facing portrait with a small speaking nod. */
    private static void renderMinecraftCameraPortrait(GuiGraphics graphics, int centerX,
            int baselineY, int scale, float headPitch) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Nothing is drawn with no player or a scale of zero or less. The eight rotation values
        // saved below are restored in finally, even if drawing throws.
        if (player == null || scale <= 0) return;
        float oldBodyRot = player.f_20883_;
        float oldBodyRotO = player.f_20884_;
        float oldYaw = player.m_146908_();
        float oldYawO = player.f_19859_;
        float oldPitch = player.m_146909_();
        float oldPitchO = player.f_19860_;
        float oldHeadRot = player.f_20885_;
        float oldHeadRotO = player.f_20886_;
        try {
            // Entity rotation 0 faces south; 180 is the GUI camera/front side.
            player.f_20883_ = 180f;
            player.f_20884_ = 180f;
            player.m_146922_(180f);
            player.f_19859_ = 180f;
            // Only the pitch varies, taken from the speech nod; every other rotation is pinned to
            // 180, with the paired fields set alike.
            player.m_146926_(headPitch);
            player.f_19860_ = headPitch;
            player.f_20885_ = 180f;
            player.f_20886_ = 180f;
            // Flips the model upright for GUI rendering.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            InventoryScreen.m_280432_(graphics, centerX, baselineY, scale,
                    modelRotation, null, player);
        } finally {
            player.f_20883_ = oldBodyRot;
            player.f_20884_ = oldBodyRotO;
            player.m_146922_(oldYaw);
            player.f_19859_ = oldYawO;
            player.m_146926_(oldPitch);
            player.f_19860_ = oldPitchO;
            player.f_20885_ = oldHeadRot;
            player.f_20886_ = oldHeadRotO;
        }
    }

    /**
     * Setting the timestamp to now makes the next update see almost no elapsed time, so the nod
     * starts from rest.
     */
    private static void resetAvatarAnimation() {
        avatarAnimationAt = System.nanoTime();
        avatarSpeechPhase = 0.0;
        avatarSpeechAmount = 0.0F;
    }

    /**
     * This measures time since its own last call, so calls from both the portrait and the avatar
     * capture split the elapsed time rather than speeding up the animation.
     */
    private static float updateAvatarSpeechNod() {
        long now = System.nanoTime();
        // Elapsed time is clamped to 0 to 0.2 seconds, so a long pause between renders cannot jump
        // the phase or the smoothing.
        double elapsed = Math.min(0.2, Math.max(0.0, (now - avatarAnimationAt) / 1_000_000_000.0));
        avatarAnimationAt = now;
        float mic = VoiceEngine.isMuted ? 0.0F : VoiceEngine.peekMicLevel();
        // The mic level maps linearly so that 0.025 or less gives 0 and 0.245 or more gives 1;
        // muting forces 0.
        float target = clamp01((mic - 0.025F) / 0.22F);
        // Smoothing rises at rate 18 and falls at rate 9; for example, rising over 0.05 s gives a
        // response of 1 - e^-0.9, about 0.59 of the gap.
        double response = 1.0 - Math.exp(-elapsed * (target > avatarSpeechAmount ? 18.0 : 9.0));
        avatarSpeechAmount += (target - avatarSpeechAmount) * (float) response;
        // Tiny amounts snap to zero and return before the phase advances, so a silent avatar holds
        // still.
        if (avatarSpeechAmount < 0.008F) {
            avatarSpeechAmount = 0.0F;
            return 0.0F;
        }
        // The phase speed runs from 8.5 to 13 radians per second with the amount. The swing is sin
        // times (2 + 6a) times a, so about ±8 at full amount.
        avatarSpeechPhase += elapsed * (8.5 + avatarSpeechAmount * 4.5);
        return (float) Math.sin(avatarSpeechPhase) * (2.0F + avatarSpeechAmount * 6.0F)
                * avatarSpeechAmount;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Lock, settings and fullscreen-media screens produce a striped placeholder at the stream
     * size, so their pixels are never read back.
     */
    private static NativeImage captureGame(Minecraft minecraft, boolean direct) {
        Screen screen = minecraft.f_91080_;
        if (screen instanceof LockScreen || screen instanceof SettingsScreen
                || screen instanceof QuiziaMediaFullscreenScreen)
            return restrictedFrame(direct ? GAME_STREAM_DIRECT_WIDTH : GAME_STREAM_RELAY_WIDTH,
                    direct ? GAME_STREAM_DIRECT_HEIGHT : GAME_STREAM_RELAY_HEIGHT);
        NativeImage full = downloadMain(minecraft);
        if (full == null) return null;
        NativeImage result = resize(full, direct ? GAME_STREAM_DIRECT_WIDTH : GAME_STREAM_RELAY_WIDTH,
                direct ? GAME_STREAM_DIRECT_HEIGHT : GAME_STREAM_RELAY_HEIGHT);
        full.close();
        // When f_92063_ is set on f_91066_, redactDebug paints over the top corners of the scaled
        // frame.
        if (minecraft.f_91066_.f_92063_) redactDebug(result);
        return result;
    }

    private static NativeImage capturePhone(Minecraft minecraft, boolean direct) {
        Screen screen = minecraft.f_91080_;
        if (screen instanceof LockScreen || screen instanceof SettingsScreen
                || screen instanceof QuiziaMediaFullscreenScreen)
            return restrictedFrame(direct ? PHONE_STREAM_DIRECT_WIDTH : PHONE_STREAM_RELAY_WIDTH,
                    direct ? PHONE_STREAM_DIRECT_HEIGHT : PHONE_STREAM_RELAY_HEIGHT);
        // The phone share needs an open PhoneAppScreen; any other screen or no screen yields a
        // waiting pattern of phone stream size.
        if (!(screen instanceof PhoneAppScreen)) {
            return waitingFrame(direct ? PHONE_STREAM_DIRECT_WIDTH : PHONE_STREAM_RELAY_WIDTH,
                    direct ? PHONE_STREAM_DIRECT_HEIGHT : PHONE_STREAM_RELAY_HEIGHT,
                    0xFF101820, 0xFF7A8794);
        }
        NativeImage full = downloadMain(minecraft);
        if (full == null) return null;
        int guiWidth = Math.max(1, minecraft.m_91268_().m_85445_());
        int guiHeight = Math.max(1, minecraft.m_91268_().m_85446_());
        // The phone panel is a 180x320 GUI-unit box centred on screen and mapped to framebuffer
        // pixels. For example, GUI 640x360 on 1920x1080 gives a crop of 690,60 to 1230,1020, which
        // is 540x960 and halves exactly to 270x480.
        int leftGui = (guiWidth - 180) / 2;
        int topGui = (guiHeight - 320) / 2;
        // These clamps keep the crop inside the framebuffer when the GUI is smaller than the panel
        // and leftGui or topGui turns negative.
        int left = Math.max(0, leftGui * full.m_84982_() / guiWidth);
        int top = Math.max(0, topGui * full.m_85084_() / guiHeight);
        int right = Math.min(full.m_84982_(), (leftGui + 180) * full.m_84982_() / guiWidth);
        int bottom = Math.min(full.m_85084_(), (topGui + 320) * full.m_85084_() / guiHeight);
        NativeImage crop = cropAndResize(full, left, top, right, bottom,
                direct ? PHONE_STREAM_DIRECT_WIDTH : PHONE_STREAM_RELAY_WIDTH,
                direct ? PHONE_STREAM_DIRECT_HEIGHT : PHONE_STREAM_RELAY_HEIGHT);
        full.close();
        return crop;
    }

    /**
     * On any exception this returns null, and the capture methods return null in turn, so no frame
     * is produced and capture retries next render.
     */
    private static NativeImage downloadMain(Minecraft minecraft) {
        try {
            RenderTarget target = minecraft.m_91385_();
            NativeImage image = new NativeImage(target.f_83915_, target.f_83916_, false);
            target.m_83956_();
            image.m_85045_(0, false);
            image.m_85122_();
            target.m_83963_();
            return image;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Bilinear resampling uses pixel-centre alignment. For example, shrinking 4 columns to 2 maps
     * output x=0 to source 0.5, which is the average of columns 0 and 1.
     */
    private static NativeImage cropAndResize(NativeImage source, int left, int top,
            int right, int bottom, int width, int height) {
        // The clamps keep the region inside the image and at least one pixel wide and tall,
        // whatever bounds the caller passes.
        int safeLeft = Math.max(0, Math.min(source.m_84982_() - 1, left));
        int safeTop = Math.max(0, Math.min(source.m_85084_() - 1, top));
        int safeRight = Math.max(safeLeft + 1, Math.min(source.m_84982_(), right));
        int safeBottom = Math.max(safeTop + 1, Math.min(source.m_85084_(), bottom));
        int sourceWidth = safeRight - safeLeft;
        int sourceHeight = safeBottom - safeTop;
        NativeImage result = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            double sourceY = safeTop + (y + 0.5) * sourceHeight / height - 0.5;
            int y0 = Math.max(safeTop, Math.min(safeBottom - 1, (int) Math.floor(sourceY)));
            // The neighbour index is clamped to the region edge, so the last row and column repeat
            // instead of sampling outside the crop.
            int y1 = Math.min(safeBottom - 1, y0 + 1);
            double fy = Math.max(0.0, Math.min(1.0, sourceY - y0));
            for (int x = 0; x < width; x++) {
                double sourceX = safeLeft + (x + 0.5) * sourceWidth / width - 0.5;
                int x0 = Math.max(safeLeft, Math.min(safeRight - 1, (int) Math.floor(sourceX)));
                int x1 = Math.min(safeRight - 1, x0 + 1);
                double fx = Math.max(0.0, Math.min(1.0, sourceX - x0));
                int c00 = source.m_84985_(x0, y0);
                int c10 = source.m_84985_(x1, y0);
                int c01 = source.m_84985_(x0, y1);
                int c11 = source.m_84985_(x1, y1);
                int red = bilinearChannel(c00, c10, c01, c11, 0, fx, fy);
                int green = bilinearChannel(c00, c10, c01, c11, 8, fx, fy);
                int blue = bilinearChannel(c00, c10, c01, c11, 16, fx, fy);
                int alpha = bilinearChannel(c00, c10, c01, c11, 24, fx, fy);
                // Channels are recombined at the same shifts they were read from, so the pixel
                // layout passes through unchanged.
                result.m_84988_(x, y, (alpha << 24) | (blue << 16) | (green << 8) | red);
            }
        }
        return result;
    }

    /**
     * The 8-bit channel at the given shift is interpolated across each row pair, then between the
     * rows, and rounded and clamped to 0 to 255.
     */
    private static int bilinearChannel(int c00, int c10, int c01, int c11, int shift,
            double fx, double fy) {
        double top = ((c00 >>> shift) & 0xFF) * (1.0 - fx) + ((c10 >>> shift) & 0xFF) * fx;
        double bottom = ((c01 >>> shift) & 0xFF) * (1.0 - fx) + ((c11 >>> shift) & 0xFF) * fx;
        return Math.max(0, Math.min(255, (int) Math.round(top * (1.0 - fy) + bottom * fy)));
    }

    private static NativeImage resize(NativeImage source, int width, int height) {
        return cropAndResize(source, 0, 0, source.m_84982_(), source.m_85084_(), width, height);
    }

    /**
     * The copy has the source's size with its pixels copied in; the caller owns and must close
     * both images.
     */
    private static NativeImage copy(NativeImage source) {
        NativeImage result = new NativeImage(source.m_84982_(), source.m_85084_(), false);
        result.m_85054_(source);
        return result;
    }

    private static NativeImage restrictedFrame(int width, int height) {
        NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Diagonal stripes repeat every 22 pixels with 8 lit. The cross marks pixels
                // within 3 rows of either corner-to-corner diagonal, since |x*h - y*w| / w is the
                // vertical distance to the line y = x*h/w.
                boolean stripe = Math.floorMod(x + y, 22) < 8;
                boolean cross = Math.abs(x * height - y * width) < width * 3
                        || Math.abs((width - 1 - x) * height - y * width) < width * 3;
                int color = cross ? 0xFF202028 : (stripe ? 0xFFB51F32 : 0xFF35131A);
                image.m_84988_(x, y, abgr(color));
            }
        }
        return image;
    }

    private static NativeImage waitingFrame(int width, int height, int background, int accent) {
        NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A border line sits 2 pixels inside each edge. The diagonal pulse repeats every
                // 19 pixels and shifts one step each 100 ms, so successive frames visibly move.
                boolean line = x == 2 || y == 2 || x == width - 3 || y == height - 3;
                boolean pulse = Math.floorMod(x + y + (int) (System.currentTimeMillis() / 100), 19) == 0;
                image.m_84988_(x, y, abgr(line || pulse ? accent : background));
            }
        }
        return image;
    }

    private static void redactDebug(NativeImage image) {
        int width = image.m_84982_();
        int height = image.m_85084_();
        // For a 320x180 frame this covers the left 176 and right 103 columns (from x 217) of the
        // top 99 rows. A red rule is drawn on the last covered row.
        int leftWidth = Math.max(24, width * 55 / 100);
        int rightStart = width * 68 / 100;
        int coverHeight = Math.max(18, height * 55 / 100);
        for (int y = 0; y < coverHeight; y++) {
            for (int x = 0; x < leftWidth; x++) image.m_84988_(x, y, abgr(0xFF101217));
            for (int x = rightStart; x < width; x++) image.m_84988_(x, y, abgr(0xFF101217));
        }
        for (int x = 0; x < width; x++) image.m_84988_(x, coverHeight - 1, abgr(0xFFB6283B));
    }

    /**
     * This swaps the red and blue bytes and keeps alpha and green; for example, 0xFFB51F32 becomes
     * 0xFF321FB5.
     */
    private static int abgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >> 16) | ((argb & 0x000000FF) << 16);
    }

    private static void publishState(boolean force) {
        String source = effectiveSource();
        // The state string has the form "true|game screen"; force skips the comparison but still
        // records the new value.
        String state = (localMode != Mode.OFF) + "|" + source;
        if (!force && state.equals(publishedState)) return;
        publishedState = state;
        QuiziaNetworkClient.sendMediaState(localMode != Mode.OFF, source);
    }

    private static String effectiveSource() {
        Minecraft minecraft = Minecraft.m_91087_();
        Screen screen = minecraft.f_91080_;
        // While a share mode is active and a guarded screen is open, the peer is told
        // "restricted", matching the placeholder that the capture methods send for the same
        // screens.
        if ((localMode == Mode.SHARE_GAME || localMode == Mode.SHARE_PHONE)
                && (screen instanceof LockScreen || screen instanceof SettingsScreen
                || screen instanceof QuiziaMediaFullscreenScreen)) return "restricted";
        return localSourceName().toLowerCase(Locale.ROOT);
    }

    private static byte[] encodeFrame(NativeImage image, Mode mode) throws Exception {
        // Camera and phone frames use the bytes from png when those fit. Game frames and oversized
        // PNGs fall through to the JPEG ladder.
        if (mode == Mode.CAMERA || mode == Mode.SHARE_PHONE) {
            byte[] png = image.m_85121_();
            if (png.length <= MAX_FRAME_BYTES) return png;
        }
        float[] qualities = switch (mode) {
            case CAMERA -> new float[]{0.90f, 0.82f, 0.72f, 0.60f};
            case SHARE_GAME -> new float[]{0.88f, 0.80f, 0.70f, 0.58f};
            case SHARE_PHONE -> new float[]{0.92f, 0.84f, 0.74f, 0.62f};
            default -> new float[]{0.72f, 0.58f};
        };
        // The caller's image must not be closed here; closeCandidate marks when candidate is a
        // resized copy owned by this method.
        NativeImage candidate = image;
        boolean closeCandidate = false;
        try {
            // Each pass tries every quality, then shrinks to 82% with floors. For example, game
            // relay 320x180 tries 320x180, then 262x148, then 215x121.
            for (int pass = 0; pass < 3; pass++) {
                for (float quality : qualities) {
                    byte[] jpeg = writeJpeg(candidate, quality);
                    if (jpeg.length > 0 && jpeg.length <= MAX_FRAME_BYTES) return jpeg;
                }
                // Resolution falls only after every quality setting at the
                // current size has been tried.
                int minimumWidth = mode == Mode.CAMERA ? CAMERA_WIDTH : 96;
                int minimumHeight = mode == Mode.CAMERA ? CAMERA_HEIGHT : 72;
                int nextWidth = Math.max(minimumWidth,
                        Math.round(candidate.m_84982_() * 0.82f));
                int nextHeight = Math.max(minimumHeight,
                        Math.round(candidate.m_85084_() * 0.82f));
                // When the floors stop shrinking the size, the loop ends; a 64x64 camera frame
                // therefore gets only the quality ladder.
                if (nextWidth == candidate.m_84982_() && nextHeight == candidate.m_85084_()) break;
                NativeImage smaller = resize(candidate, nextWidth, nextHeight);
                if (closeCandidate) candidate.close();
                candidate = smaller;
                closeCandidate = true;
            }
            // An empty result means nothing fit, and captureIfNeeded then sends nothing.
            return new byte[0];
        } finally {
            if (closeCandidate) candidate.close();
        }
    }

    private static byte[] writeJpeg(NativeImage image, float quality) throws Exception {
        int width = image.m_84982_();
        int height = image.m_85084_();
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[width * height];
        int offset = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // ABGR pixels are repacked as 0xRRGGBB for TYPE_INT_RGB, so alpha is dropped.
                int abgr = image.m_84985_(x, y);
                int red = abgr & 0xFF;
                int green = (abgr >>> 8) & 0xFF;
                int blue = (abgr >>> 16) & 0xFF;
                rgb[offset++] = (red << 16) | (green << 8) | blue;
            }
        }
        buffered.setRGB(0, 0, width, height, rgb, 0, width);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        // Without a registered JPEG writer an empty array is returned; the first writer found is
        // used and disposed in finally.
        if (!writers.hasNext()) return new byte[0];
        ImageWriter writer = writers.next();
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(2048, width * height));
             ImageOutputStream output = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(output);
            ImageWriteParam parameters = writer.getDefaultWriteParam();
            if (parameters.canWriteCompressed()) {
                parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Quality is clamped to 0.1 to 1.0, and it is applied only if the writer supports
                // explicit compression.
                parameters.setCompressionQuality(Math.max(0.1f, Math.min(1.0f, quality)));
            }
            writer.write(null, new IIOImage(buffered, null, null), parameters);
            // The flush is needed before the byte array is read, so that all buffered output is
            // included.
            output.flush();
            return bytes.toByteArray();
        } finally {
            writer.dispose();
        }
    }

    /**
     * The generations are captured when the frame arrives, so a stop or remote change made before
     * decoding makes the frame stale.
     */
    private record PendingFrame(long sessionGeneration, long remoteGeneration, byte[] bytes) {}

    /**
     * The bytes are cloned so the caller may reuse its buffer; the new frame replaces any frame
     * still pending.
     */
    public static void receiveFrame(byte[] bytes) {
        if (!VoiceEngine.isCallActive || bytes == null || bytes.length == 0
                || bytes.length > MAX_FRAME_BYTES) return;
        long sessionGeneration = SESSION_GENERATION.get();
        long remoteGeneration = REMOTE_GENERATION.get();
        PENDING_REMOTE_FRAME.set(new PendingFrame(sessionGeneration, remoteGeneration, bytes.clone()));
        scheduleRemoteDecode();
    }

    private static void scheduleRemoteDecode() {
        // The compare-and-set lets only one drain task exist. Stale or post-call frames are
        // skipped with continue, which moves on to the next pending frame.
        if (!DECODING.compareAndSet(false, true)) return;
        VIDEO_DECODER.execute(() -> {
            try {
                PendingFrame pending;
                while ((pending = PENDING_REMOTE_FRAME.getAndSet(null)) != null) {
                    if (pending.sessionGeneration() != SESSION_GENERATION.get()
                            || pending.remoteGeneration() != REMOTE_GENERATION.get()
                            || !VoiceEngine.isCallActive) continue;
                    try {
                        // Decoding runs on the decoder thread, while the texture upload is queued
                        // with execute. The generations are checked again there because they may
                        // change between decode and run, and a stale image is closed.
                        NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(pending.bytes()));
                        long sessionGeneration = pending.sessionGeneration();
                        long remoteGeneration = pending.remoteGeneration();
                        Minecraft.m_91087_().execute(() -> {
                            if (sessionGeneration != SESSION_GENERATION.get()
                                    || remoteGeneration != REMOTE_GENERATION.get()
                                    || !VoiceEngine.isCallActive) {
                                image.close();
                                return;
                            }
                            // updateTexture takes ownership of the image and either copies and
                            // closes it or wraps it in a new texture.
                            updateTexture(REMOTE_TEXTURE, image, true);
                        });
                    } catch (Exception ignored) {
                        // A malformed or partial frame is dropped without decoder retries.
                    }
                }
            } finally {
                // The flag is cleared and then the slot is rechecked, so a frame stored after the
                // last getAndSet but before the reset is not left waiting.
                DECODING.set(false);
                if (PENDING_REMOTE_FRAME.get() != null) scheduleRemoteDecode();
            }
        });
    }

    private static void updateTexture(ResourceLocation location, NativeImage image, boolean remote) {
        Minecraft minecraft = Minecraft.m_91087_();
        DynamicTexture existing = remote ? remoteTexture : localTexture;
        int width = image.m_84982_();
        int height = image.m_85084_();
        // A same-size frame is copied into the existing texture's pixels and the incoming image is
        // closed; otherwise the old registration is released and a new texture wraps the image,
        // for example when relay 320x180 becomes direct 480x270.
        if (existing != null) {
            NativeImage pixels = existing.m_117991_();
            if (pixels != null && pixels.m_84982_() == width && pixels.m_85084_() == height) {
                pixels.m_85054_(image);
                image.close();
                existing.m_117985_();
                if (remote) {
                    remoteWidth = width;
                    remoteHeight = height;
                } else {
                    localWidth = width;
                    localHeight = height;
                }
                return;
            }
            minecraft.m_91097_().m_118513_(location);
            if (remote) remoteTexture = null; else localTexture = null;
        }
        DynamicTexture created = new DynamicTexture(image);
        minecraft.m_91097_().m_118495_(location, created);
        if (remote) {
            remoteTexture = created;
            remoteWidth = width;
            remoteHeight = height;
        } else {
            localTexture = created;
            localWidth = width;
            localHeight = height;
        }
    }

    /**
     * The clear is queued and runs only if neither generation has moved, so a clear from
     * setMode(OFF) cannot wipe a texture made after a later setMode. Zeroing the size makes
     * hasLocalVideo false.
     */
    private static void clearLocalTexture(long sessionGeneration, long localGeneration) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> {
            if (sessionGeneration != SESSION_GENERATION.get()
                    || localGeneration != LOCAL_GENERATION.get()) return;
            minecraft.m_91097_().m_118513_(LOCAL_TEXTURE);
            localTexture = null;
            localWidth = localHeight = 0;
        });
    }

    /**
     * This mirrors clearLocalTexture for the remote side; zeroing the size makes hasRemoteVideo
     * false.
     */
    private static void clearRemoteTexture(long sessionGeneration, long remoteGeneration) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> {
            if (sessionGeneration != SESSION_GENERATION.get()
                    || remoteGeneration != REMOTE_GENERATION.get()) return;
            minecraft.m_91097_().m_118513_(REMOTE_TEXTURE);
            remoteTexture = null;
            remoteWidth = remoteHeight = 0;
        });
    }

    /**
     * Both render methods pass the latest texture size, so nothing is drawn before the first frame
     * or after a clear.
     */
    public static void renderRemote(GuiGraphics graphics, int left, int top, int right, int bottom) {
        renderTexture(graphics, REMOTE_TEXTURE, remoteWidth, remoteHeight, left, top, right, bottom);
    }

    public static void renderLocal(GuiGraphics graphics, int left, int top, int right, int bottom) {
        renderTexture(graphics, LOCAL_TEXTURE, localWidth, localHeight, left, top, right, bottom);
    }

    /**
     * The image is fitted inside the area with its aspect kept, then centred; for example, 320x180
     * in a 100x100 box draws 100x56 at y offset 22.
     */
    private static void renderTexture(GuiGraphics graphics, ResourceLocation texture,
            int sourceWidth, int sourceHeight, int left, int top, int right, int bottom) {
        if (sourceWidth <= 0 || sourceHeight <= 0 || right <= left || bottom <= top) return;
        float sourceAspect = sourceWidth / (float) sourceHeight;
        int areaWidth = right - left;
        int areaHeight = bottom - top;
        float areaAspect = areaWidth / (float) areaHeight;
        int width;
        int height;
        if (sourceAspect > areaAspect) {
            width = areaWidth;
            height = Math.max(1, Math.round(width / sourceAspect));
        } else {
            height = areaHeight;
            width = Math.max(1, Math.round(height * sourceAspect));
        }
        int x = left + (areaWidth - width) / 2;
        int y = top + (areaHeight - height) / 2;
        // The whole texture is passed as the source region, scaled to the computed width and
        // height.
        graphics.m_280411_(texture, x, y, width, height, 0.0F, 0.0F, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }
}

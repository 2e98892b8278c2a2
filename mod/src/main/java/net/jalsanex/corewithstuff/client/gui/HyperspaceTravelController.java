/*
 * Runs a client-side hyperspace sequence timed in ticks. start() arms it with a destination label
 * and a request action. onClientTick advances a shared age counter, plays cues and runs the action
 * once at COMMIT_TICK. It then waits until the client changes dimension, moves far enough, or gets
 * a success result through onServerResult, and plays the arrival phase. A rejection, a thrown
 * action or a timeout switches to a failure phase instead, which ends by reopening
 * FastTravelScreen. All state lives in static fields, so start() refuses a second sequence while
 * one is active, and reset() puts every flag and counter back to idle. While active, the render,
 * FOV, camera-angle and GUI handlers rebuild smoothstep curves from the same age, arrivalAge and
 * failureAge counters plus the partial tick, so the visuals follow the tick logic without extra
 * state.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.events.GlUploads;
import net.jalsanex.corewithstuff.registry.ModSounds;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Drives the full-screen hyperspace transit sequence for fast travel.
 * The travel request is committed only after the drive has charged and
 * accelerated into the jump vector.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HyperspaceTravelController {
    // Length and cue timings are in 20 TPS client ticks.
    private static final int CHARGE_SOUND_TICK = 12;
    private static final int DRIVE_READY_SOUND_TICK = 30;
    private static final int LAUNCH_SOUND_TICK = 46;
    /**
     * At 20 ticks per second the commit lands 5.8 seconds after start. At tick 116 the overlay
     * whiteout curve (104–117) is already about 0.98, so the request goes out behind a nearly
     * white frame.
     */
    private static final int COMMIT_TICK = 116;
    /**
     * Both durations are counted on arrivalAge and failureAge from zero, not on age. The fade
     * curves in the render, FOV and overlay code settle at or before these values, so nothing
     * snaps when reset() clears active.
     */
    private static final int ARRIVAL_DURATION = 56;
    private static final int FAILURE_DURATION = 52;
    /**
     * Counted on commitWaitAge. A success result only becomes arrival after 20 ticks (one second)
     * in the same dimension; before that, only a dimension change or the distance test can start
     * arrival.
     */
    private static final int SERVER_ACCEPTED_SYNC_GRACE = 20;
    /**
     * After 260 ticks (13 seconds) of waiting without arrival, the sequence switches to the
     * failure phase with a timeout message.
     */
    private static final int SERVER_RESULT_TIMEOUT = 260;
    /**
     * Compared against m_82557_ between the current and origin positions. Reaching 64.0 counts as
     * arrival even without a dimension change.
     */
    private static final double SAME_DIMENSION_ARRIVAL_DISTANCE_SQR = 64.0D;
    /**
     * Phase flags. committed is set once the action has been taken. The shown paths never set both
     * arrivalStarted and failed: beginArrival refuses after failure, and the failed branch returns
     * before the arrival checks.
     */
    private static boolean active;
    private static boolean committed;
    private static boolean serverAccepted;
    private static boolean arrivalStarted;
    private static boolean failed;
    /**
     * Escape state from the previous tick, so only an up-then-down edge can abort.
     */
    private static boolean escapeWasDown;
    /**
     * Ticks since start(). It keeps rising through the wait, arrival and failure phases, so curves
     * driven only by age, such as cruise, stay at full after tick 72 unless arrival or failure
     * scales them down.
     */
    private static int age;
    /**
     * Ticks since commit, used for the sync grace and the timeout. It stops advancing once arrival
     * starts or failure begins.
     */
    private static int commitWaitAge;
    private static int arrivalAge;
    private static int failureAge;
    private static Component destination = Component.m_237119_();
    private static Component failureMessage = Component.m_237119_();
    private static Runnable commitAction;
    /**
     * Captured in start() and again at commit, so movement during the charge never counts as
     * arrival.
     */
    private static ResourceLocation originDimension;
    private static Vec3 originPosition = Vec3.f_82478_;
    /**
     * -1 means no texture is allocated. sceneWidth and sceneHeight record the size it was created
     * at, so a window resize reallocates it. The texture survives reset(). It is freed only when
     * the tick handler runs with no sequence and no level, or when the size changes.
     */
    private static int sceneTexture = -1;
    private static int sceneWidth = -1;
    private static int sceneHeight = -1;
    /**
     * Set when the shader pass throws; the pass is then skipped for the rest of the sequence.
     * start() and reset() clear it again.
     */
    private static boolean shaderFailedForSession;
    private HyperspaceTravelController() { }
    /**
     * Starts the transit sequence. The action runs once the commit tick is
     * reached; escape cancels before that point without running it.
     */
    public static boolean start(Component destinationLabel, Runnable action) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Refuses to start while a sequence runs, when no player or level is loaded, or when
        // action is null. In each of these cases nothing changes and false is returned.
        if (active || minecraft.f_91074_ == null || minecraft.f_91073_ == null || action == null) return false;
        destination = destinationLabel == null ? Component.m_237119_() : destinationLabel.m_6881_();
        failureMessage = Component.m_237119_();
        commitAction = action;
        committed = false;
        serverAccepted = false;
        arrivalStarted = false;
        failed = false;
        active = true;
        // Every flag and counter is set as reset() sets it, so a sequence started after an abort
        // or failure never inherits old phase state.
        age = 0;
        commitWaitAge = 0;
        arrivalAge = 0;
        failureAge = 0;
        escapeWasDown = false;
        shaderFailedForSession = false;
        // Captured here so the origin is defined from the first tick; onClientTick replaces these
        // values at commit.
        originDimension = minecraft.f_91073_.m_46472_().m_135782_();
        originPosition = minecraft.f_91074_.m_20182_();
        // Hide every current UI surface for the full-screen effect.
        minecraft.m_91152_(null);
        playDriveCue(ModSounds.UI_OPEN, 0.70F);
        return true;
    }
    /** Server results are only handled after commit and before arrival has started. */
    public static void onServerResult(boolean success, Component message) {
        // Results outside the window from commit to the start of arrival are dropped. A success
        // only sets serverAccepted; arrival itself is decided in onClientTick through
        // canResolveAcceptedSameDimension or hasClientArrived.
        if (!active || !committed || arrivalStarted) return;
        if (success) {
            serverAccepted = true;
            return;
        }
        // A null or blank message is replaced by a fixed rejection text, so the failure overlay
        // always has a line to show.
        beginFailure(message != null && !message.getString().isBlank()
                ? message : Component.m_237113_("Hyperspace transfer was rejected."));
    }
    public static boolean isActive() { return active; }
    public static boolean shouldRenderCosmicBackgroundEarly() {
        return active;
    }
    /** Advances the transit sequence and commits the request at the commit tick. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick advances the counters exactly once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!active) {
            // Outside a sequence the captured frame texture is kept while a level is loaded and
            // freed once the level is gone.
            if (minecraft.f_91073_ == null) releaseSceneTexture();
            return;
        }
        // Before commit, losing the player or level ends the sequence without running the action.
        // After commit this check no longer applies: the arrival checks return false while either
        // is missing, so only a failure result or the timeout can end the wait.
        if (!committed && (minecraft.f_91074_ == null || minecraft.f_91073_ == null)) {
            reset();
            return;
        }

        long window = minecraft.m_91268_().m_85439_();
        boolean escapeDown = InputConstants.m_84830_(window, GLFW.GLFW_KEY_ESCAPE);
        // Escape can only abort from age 4 on and only on a fresh press. escapeWasDown is still
        // updated during the first ticks, so a key already held when start() ran never counts.
        // Once committed, Escape no longer aborts.
        if (!committed && age > 3 && escapeDown && !escapeWasDown) {
            // Aborting before commit returns directly to the navigation screen.
            playDriveCue(ModSounds.UI_CLOSE, 0.70F);
            cancelToNavigation();
            return;
        }
        escapeWasDown = escapeDown;
        age++;
        // Each cue matches one exact age value, and age rises by one per tick, so each cue plays
        // at most once per sequence.
        if (age == CHARGE_SOUND_TICK) playDriveCue(ModSounds.HYPERSPACE_CHARGE, 0.85F);
        else if (age == DRIVE_READY_SOUND_TICK) playDriveCue(ModSounds.HYPERSPACE_READY, 0.80F);
        else if (age == LAUNCH_SOUND_TICK) playDriveCue(ModSounds.HYPERSPACE_LAUNCH, 1.00F);
        // The request is sent only once the sequence reaches the commit tick.
        if (!committed && age >= COMMIT_TICK) {
            committed = true;
            commitWaitAge = 0;
            originDimension = minecraft.f_91073_.m_46472_().m_135782_();
            originPosition = minecraft.f_91074_.m_20182_();
            // Cleared before running, so the action runs at most once and the controller no longer
            // holds it after this tick.
            Runnable action = commitAction;
            commitAction = null;
            // A RuntimeException from the action is printed and turned into the failure phase. In
            // the same tick, the failed branch below already advances failureAge to 1.
            try {
                if (action != null) action.run();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
                beginFailure(Component.m_237113_("Jump request failed before transmission."));
            }
        }
        // The failure phase lasts FAILURE_DURATION (52) ticks, then finishFailure reopens
        // navigation. The return keeps the arrival and timeout checks from running meanwhile.
        if (failed) {
            failureAge++;
            if (failureAge >= FAILURE_DURATION) finishFailure();
            return;
        }
        if (committed && !arrivalStarted) {
            // Example: if a success result arrives at commitWaitAge 5 in the same dimension,
            // arrival starts when commitWaitAge reaches 20. With no result and no movement, the
            // timeout fires at 260.
            commitWaitAge++;
            // Accept arrival either by dimension, large position delta, or a
            // positive server result after a short sync grace.
            if (hasClientArrived(minecraft) || canResolveAcceptedSameDimension(minecraft)) {
                beginArrival();
            } else if (commitWaitAge >= SERVER_RESULT_TIMEOUT) {
                // The wording depends on whether a success result came in. With one, the grace
                // check already resolves same-dimension cases, so this text is reached when the
                // arrival checks cannot pass, for example while the player or level is missing.
                beginFailure(Component.m_237113_(serverAccepted
                        ? "Travel completed on the server, but the client never synchronized."
                        : "No response was received from the travel system."));
            }
        }
        // Also runs in the tick where beginArrival is called, so arrivalAge is 1 after the first
        // arrival tick, and reset() follows when it reaches 56.
        if (arrivalStarted) {
            arrivalAge++;
            if (arrivalAge >= ARRIVAL_DURATION) reset();
        }
    }

    /** The primary dimension is definitive; same-dimension distance prevents a stuck screen. */
    private static boolean hasClientArrived(Minecraft minecraft) {
        // A missing player or level never counts as arrival.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return false;
        ResourceLocation currentDimension = minecraft.f_91073_.m_46472_().m_135782_();
        // A different dimension counts at once. With no recorded origin dimension, only the
        // distance test applies.
        if (originDimension != null && !originDimension.equals(currentDimension)) return true;
        return minecraft.f_91074_.m_20182_().m_82557_(originPosition) >= SAME_DIMENSION_ARRIVAL_DISTANCE_SQR;
    }

    /**
     * A positive same-dimension server result also counts as arrival once a
     * short sync grace period has passed.
     */
    private static boolean canResolveAcceptedSameDimension(Minecraft minecraft) {
        // Also false before commitWaitAge reaches 20, and false when the client is in another
        // dimension, a case hasClientArrived already covers.
        if (!serverAccepted || commitWaitAge < SERVER_ACCEPTED_SYNC_GRACE
                || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || originDimension == null) {
            return false;
        }
        return originDimension.equals(minecraft.f_91073_.m_46472_().m_135782_());
    }
    /** Starts the arrival phase once, unless the jump has already failed. */
    private static void beginArrival() {
        // Ignores repeat calls. It also sets serverAccepted, so the state reads as accepted
        // whatever triggered arrival.
        if (arrivalStarted || failed) return;
        arrivalStarted = true;
        arrivalAge = 0;
        serverAccepted = true;
        playDriveCue(ModSounds.HYPERSPACE_ARRIVE, 0.92F);
    }
    /** Starts the failure phase; the navigation screen reopens when it ends. */
    private static void beginFailure(Component message) {
        // Only the first failure is kept; later messages and cues are ignored until reset.
        if (failed) return;
        failed = true;
        failureAge = 0;
        failureMessage = message == null ? Component.m_237113_("Hyperspace transfer failed.") : message.m_6881_();
        playDriveCue(ModSounds.HYPERSPACE_ABORT, 0.85F);
    }
    /**
     * Composites the hyperspace shader over the captured world color, driven
     * by the current phase of the sequence.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderEnvironment(RenderLevelStageEvent event) {
        // Runs only at the AFTER_CUTOUT_BLOCKS stage, so the copy holds the world as drawn up to
        // that stage. LOWEST priority lets other handlers for that stage run first.
        if (!active || shaderFailedForSession
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ShaderInstance shader = ClientShaderRegistry.getHyperspaceEnvironmentShader();
        // A missing shader skips the pass without setting shaderFailedForSession, so it is tried
        // again every frame.
        if (minecraft.f_91073_ == null || shader == null) return;
        RenderSystem.assertOnRenderThread();
        // Texture unit 0 is saved so both the success path and the error path can put it back.
        int previousTexture0 = RenderSystem.getShaderTexture(0);
        try {
            int width = minecraft.m_91385_().f_83915_;
            int height = minecraft.m_91385_().f_83916_;
            // Sizes below 2×2 are skipped; nothing has been changed yet, so no restore is needed.
            if (width < 2 || height < 2) return;
            ensureSceneTexture(width, height);
            if (sceneTexture == -1) return;

            RenderSystem.bindTexture(sceneTexture);
            // Recapture the world color for this frame.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);

            // Each curve uses its own counter plus the partial tick, so values move smoothly
            // between ticks.
            float timeTicks = age + event.getPartialTick();
            float arrivalTicks = arrivalAge + event.getPartialTick();
            float failureTicks = failureAge + event.getPartialTick();
            // charge rises over ticks 2–30, then drops to 28% between 44 and 72. spike rises over
            // 26–48 and fades over 58–82. cruise rises over 45–72, then fades over 38 arrival
            // ticks or 22 failure ticks.
            float charge = smoothstep(2.0F, 30.0F, timeTicks)
                    * (1.0F - smoothstep(44.0F, 72.0F, timeTicks) * 0.72F);
            float spike = smoothstep(26.0F, 48.0F, timeTicks)
                    * (1.0F - smoothstep(58.0F, 82.0F, timeTicks));
            float cruise = smoothstep(45.0F, 72.0F, timeTicks);
            if (arrivalStarted) cruise *= 1.0F - smoothstep(0.0F, 38.0F, arrivalTicks);
            if (failed) cruise *= 1.0F - smoothstep(0.0F, 22.0F, failureTicks);
            // exit rises over the first 12 arrival ticks, holds until 30, and is gone at 56.
            float exit = arrivalStarted
                    ? smoothstep(0.0F, 12.0F, arrivalTicks)
                    * (1.0F - smoothstep(30.0F, ARRIVAL_DURATION, arrivalTicks))
                    : 0.0F;

            float arrival = arrivalStarted ? smoothstep(2.0F, ARRIVAL_DURATION, arrivalTicks) : 0.0F;
            // Before arrival the whiteout reaches 1 at tick 117 and stays there for the whole wait
            // after commit. Arrival starts from 1 and clears over 19 ticks; a failure starts from
            // 0.72 and clears over 15.
            float whiteout = arrivalStarted
                    ? 1.0F - smoothstep(0.0F, 19.0F, arrivalTicks)
                    : failed
                    ? (1.0F - smoothstep(0.0F, 15.0F, failureTicks)) * 0.72F
                    : smoothstep(101.0F, 117.0F, timeTicks);
            // Example after tick 82 with no arrival: charge 0.28, spike 0, cruise 1. Then blur =
            // 0.28×0.78 + 0.17 ≈ 0.39 and energy = 0.056 + 0.96 ≈ 1.02. Mid-launch energy can pass
            // the bound: at tick 60 it is about 1.83, and intensity is held at 1.45.
            float blur = charge * 0.78F + spike * 0.38F + cruise * 0.17F + exit * 0.34F;
            float energy = charge * 0.20F + spike * 1.18F + cruise * 0.96F + exit * 0.48F;
            float intensity = Mth.m_14036_(energy, 0.0F, 1.45F);
            // shakeAmount is zero before tick 26, when spike starts. After spike fades at tick 82
            // it depends on cruise alone. The Y offset is 0.68 of the X scale.
            float shakeAmount = spike * 0.0065F + cruise * 0.0024F;
            float centerX = 0.5F + Mth.m_14031_(timeTicks * 0.37F) * shakeAmount;
            float centerY = 0.5F + Mth.m_14089_(timeTicks * 0.29F) * shakeAmount * 0.68F;

            // Depth test, depth writes and culling are turned off so the triangle covers every
            // pixel whatever the scene depth. restoreWorldRenderState turns them back on.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            // The composite always writes the complete frame.
            RenderSystem.disableBlend();
            RenderSystem.setShader(() -> shader);
            RenderSystem.setShaderTexture(0, sceneTexture);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Uniform names must match the shader's declarations; setFloat and setVec2 skip any
            // the shader lacks. Time is passed in seconds (ticks / 20).
            setVec2(shader, "ScreenSize", width, height);
            setVec2(shader, "Center", centerX, centerY);
            setFloat(shader, "Time", timeTicks / 20.0F);
            setFloat(shader, "Intensity", intensity);
            setFloat(shader, "Tunnel", cruise);
            setFloat(shader, "Launch", spike);
            setFloat(shader, "Blur", blur);
            setFloat(shader, "Exit", exit);
            setFloat(shader, "Whiteout", whiteout);
            setFloat(shader, "Arrival", arrival);
            drawFullscreenTriangle();

            RenderSystem.setShaderTexture(0, previousTexture0);
            restoreWorldRenderState();
        } catch (Throwable throwable) {
            shaderFailedForSession = true;
            throwable.printStackTrace();
            RenderSystem.setShaderTexture(0, previousTexture0);
            restoreWorldRenderState();
        }
    }
    /**
     * FOV multiplier for the current phase of the sequence. A failed session
     * adds a brief recoil before the view is released.
     */
    private static double fovScale(float partialTick) {
        float timeTicks = age + partialTick;
        float arrivalTicks = arrivalAge + partialTick;
        float failureTicks = failureAge + partialTick;
        float charge = smoothstep(2.0F, 30.0F, timeTicks) * (1.0F - smoothstep(44.0F, 72.0F, timeTicks) * 0.72F);
        float spike = smoothstep(26.0F, 48.0F, timeTicks) * (1.0F - smoothstep(58.0F, 82.0F, timeTicks));
        float cruise = smoothstep(45.0F, 72.0F, timeTicks);
        if (arrivalStarted) cruise *= 1.0F - smoothstep(0.0F, 38.0F, arrivalTicks);
        if (failed) cruise *= 1.0F - smoothstep(0.0F, 22.0F, failureTicks);

        // Example in cruise after tick 82: scale = 1 − 0.28×0.11 + 0.21 ≈ 1.18. At tick 26, charge
        // alone gives about 1 − 0.94×0.11 ≈ 0.90.
        double scale = 1.0D - charge * 0.11D + spike * 0.34D + cruise * 0.21D;
        if (arrivalStarted) {
            // Arrival subtracts a dip of up to 0.09 that peaks at arrival tick 6 and is gone by
            // tick 26.
            float settle = smoothstep(0.0F, 6.0F, arrivalTicks) * (1.0F - smoothstep(6.0F, 26.0F, arrivalTicks));
            scale -= settle * 0.09D;
        }
        if (failed) {
            // A short recoil and return when the jump fails.
            float lurch = smoothstep(0.0F, 3.0F, failureTicks)
                    * (1.0F - smoothstep(3.0F, 18.0F, failureTicks));
            scale -= lurch * 0.13D;
        }
        // release blends the whole offset back to 1.0: over ticks 28–52 of arrival or 20–48 of
        // failure. Both end before their phase, so the FOV is already unchanged when reset() stops
        // this handler.
        float release = 1.0F;
        if (arrivalStarted) release = 1.0F - smoothstep(28.0F, 52.0F, arrivalTicks);
        else if (failed) release = 1.0F - smoothstep(20.0F, 48.0F, failureTicks);
        return 1.0D + (scale - 1.0D) * release;
    }
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Multiplies the FOV already in the event, so the effect scales with whatever value
        // earlier handlers produced.
        if (!active) return;
        event.setFOV(event.getFOV() * fovScale((float) event.getPartialTick()));
    }
    /** Small banks and shifts make the drive feel physically loaded. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active) return;
        float timeTicks = age + (float) event.getPartialTick();
        float arrivalTicks = arrivalAge + (float) event.getPartialTick();
        float failureTicks = failureAge + (float) event.getPartialTick();
        float spike = smoothstep(26.0F, 48.0F, timeTicks) * (1.0F - smoothstep(58.0F, 82.0F, timeTicks));
        float cruise = smoothstep(45.0F, 72.0F, timeTicks);
        if (arrivalStarted) cruise *= 1.0F - smoothstep(0.0F, 38.0F, arrivalTicks);
        if (failed) cruise *= 1.0F - smoothstep(0.0F, 22.0F, failureTicks);
        float motion = spike * 0.55F + cruise;
        // motion is zero before tick 26, so the camera is left alone during the early charge. A
        // failure's shake would also be skipped here, but cruise only reaches zero 22 failure
        // ticks in, after the shake has faded at 20.
        if (motion <= 0.0005F) return;
        float roll = (Mth.m_14031_(timeTicks * 0.041F) * 2.3F
                + Mth.m_14031_(timeTicks * 0.017F) * 1.45F) * motion;
        float yaw = Mth.m_14031_(timeTicks * 0.033F) * 0.62F * motion;
        float pitch = Mth.m_14089_(timeTicks * 0.027F) * 0.48F * motion;
        // Failure adds an extra roll and pitch jolt that fades out over 20 failure ticks.
        if (failed) {
            float shake = 1.0F - smoothstep(0.0F, 20.0F, failureTicks);
            roll += Mth.m_14031_(failureTicks * 1.9F) * 3.4F * shake;
            pitch += Mth.m_14031_(failureTicks * 2.7F) * 1.6F * shake;
        }
        event.setRoll(event.getRoll() + roll);
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
    }
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) return;
        renderOverlay(event.getGuiGraphics(), Minecraft.m_91087_().m_91296_());
    }
    /** Adds cinematic bars, whiteout and status text above the shader. */
    private static void renderOverlay(GuiGraphics graphics, float partialTick) {
        float timeTicks = age + partialTick;
        float arrivalTicks = arrivalAge + partialTick;
        float failureTicks = failureAge + partialTick;
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        if (width <= 0 || height <= 0) return;

        // The bars stay full until arrival, then fade over arrival ticks 22–56.
        float bars = arrivalStarted ? 1.0F - smoothstep(22.0F, ARRIVAL_DURATION, arrivalTicks) : 1.0F;
        // Bar height grows over the first 16 ticks to 4.5% of the GUI height. For a GUI 240 units
        // high that is (int)(240 × 0.045) = 10.
        int barHeight = (int) (height * 0.045F * smoothstep(0.0F, 16.0F, timeTicks) * bars);
        if (barHeight > 0) {
            // Letterbox bars at the top and bottom of the screen.
            graphics.m_280509_(0, 0, width, barHeight, 0xEE000000);
            graphics.m_280509_(0, height - barHeight, width, height, 0xEE000000);
        }

        // Follows the shader's whiteout with slightly shorter ramps and a 0.60 failure peak. The
        // alpha byte is 255 × whiteout, so 0.5 gives 127.
        float whiteout = arrivalStarted
                ? 1.0F - smoothstep(0.0F, 18.0F, arrivalTicks)
                : failed ? (1.0F - smoothstep(0.0F, 14.0F, failureTicks)) * 0.60F
                : smoothstep(104.0F, 117.0F, timeTicks);
        if (whiteout > 0.001F) {
            int alpha = Mth.m_14045_((int) (255.0F * whiteout), 0, 255);
            // The arrival opens directly from white into the loaded world.
            graphics.m_280509_(0, 0, width, height, (alpha << 24) | 0x00F4FAFF);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The failure view dims the screen up to alpha 105 and shows the heading and message
        // between failure ticks 5 and 52. The return keeps the jump label and abort hint from
        // drawing over it.
        if (failed) {
            float reveal = smoothstep(5.0F, 14.0F, failureTicks)
                    * (1.0F - smoothstep(38.0F, FAILURE_DURATION, failureTicks));
            int alpha = Mth.m_14045_((int) (235.0F * reveal), 0, 255);
            graphics.m_280509_(0, 0, width, height, Mth.m_14045_((int) (105.0F * reveal), 0, 255) << 24);
            graphics.m_280137_(minecraft.f_91062_, "HYPERDRIVE ABORTED", width / 2, height / 2 - 12,
                    (alpha << 24) | 0x00FFD7D7);
            graphics.m_280653_(minecraft.f_91062_, failureMessage, width / 2, height / 2 + 3,
                    (alpha << 24) | 0x00E7A8A8);
            return;
        }

        // The label fades in over ticks 2–12 and out over 34–54. Its baseline sits max(28,
        // barHeight + 12) units above the bottom edge.
        float labelAlpha = smoothstep(2.0F, 12.0F, timeTicks) * (1.0F - smoothstep(34.0F, 54.0F, timeTicks));
        if (labelAlpha > 0.002F) {
            int alpha = Mth.m_14045_((int) (210.0F * labelAlpha), 0, 255);
            int y = height - Math.max(28, barHeight + 12);
            graphics.m_280137_(minecraft.f_91062_, "JUMP VECTOR LOCKED", width / 2, y - 11,
                    (alpha << 24) | 0x00D9ECF8);
            graphics.m_280653_(minecraft.f_91062_, destination, width / 2, y, (alpha << 24) | 0x007FCBFA);
        }
        // The abort hint is drawn only before tick 28 and only while uncommitted.
        if (!committed && timeTicks < 28.0F) {
            int alpha = Mth.m_14045_((int) (130.0F * smoothstep(4.0F, 14.0F, timeTicks)), 0, 255);
            graphics.m_280056_(minecraft.f_91062_, "ESC TO ABORT", 9, Math.max(8, barHeight - 14),
                    (alpha << 24) | 0x00AFC2CE, false);
        }
    }
    private static void ensureSceneTexture(int width, int height) {
        // Reuses the texture while the size matches. Otherwise it deletes the old texture and
        // allocates an RGBA8 level with no initial data, which the next glCopyTexSubImage2D fills.
        // Clamp-to-edge wrapping keeps shader samples near a border from reading the opposite
        // side.
        if (sceneTexture != -1 && sceneWidth == width && sceneHeight == height) return;
        releaseSceneTexture();
        sceneWidth = width;
        sceneHeight = height;
        sceneTexture = TextureUtil.generateTextureId();
        RenderSystem.bindTexture(sceneTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
    }
    /**
     * Hands the id to GlUploads.deleteTexture and marks the slot empty. The stored size is cleared
     * in every case.
     */
    private static void releaseSceneTexture() {
        if (sceneTexture != -1) {
            GlUploads.deleteTexture(sceneTexture);
            sceneTexture = -1;
        }
        sceneWidth = -1;
        sceneHeight = -1;
    }
    /** Covers the screen with one oversized clip-space triangle. */
    private static void drawFullscreenTriangle() {
        // The vertices (−1,−1), (3,−1) and (−1,3) form a triangle whose long edge runs along x + y
        // = 2 through the corner (1,1). The whole −1..1 square therefore lies inside it.
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85814_);
        buffer.m_5483_(-1.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(3.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(-1.0D, 3.0D, 0.0D).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }
    /** OpenGL is a global state machine; put every changed stage back explicitly. */
    private static void restoreWorldRenderState() {
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShader(GameRenderer::m_172811_);
    }
    /**
     * A uniform absent from the shader is skipped instead of failing, so the shader may declare
     * only the uniforms it reads.
     */
    private static void setFloat(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }
    private static void setVec2(ShaderInstance shader, String name, float x, float y) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_7971_(x, y);
    }
    private static void playUiSound(SoundEvent sound, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
    }

    /** Drive cues play at their recorded pitch. */
    private static void playDriveCue(RegistryObject<SoundEvent> cue, float volume) {
        SoundEvent sound = cue.get();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, 1.0F, volume));
    }
    private static float smoothstep(float edge0, float edge1, float value) {
        // Example: smoothstep(2, 30, 16) gives t = 14/28 = 0.5, and 0.5² × (3 − 1) = 0.5. Values
        // before edge0 give 0 and after edge1 give 1. The 0.0001 floor keeps equal edges from
        // dividing by zero.
        float t = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
    /** Returns to the fast travel screen without running the pending request. */
    private static void cancelToNavigation() {
        Minecraft minecraft = Minecraft.m_91087_();
        // reset() runs before the screen opens, so the controller is inactive when
        // FastTravelScreen appears, and the pending action is dropped.
        reset();
        if (minecraft.f_91074_ != null) minecraft.m_91152_(new FastTravelScreen());
    }
    /** Shows a short chat notice only after the failure overlay has cleared. */
    private static void finishFailure() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Taken before reset(), which replaces failureMessage.
        Component message = failureMessage.m_6881_();
        reset();
        // Without a player no notice or screen is shown, but the sequence is still cleared.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(message, false);
            minecraft.m_91152_(new FastTravelScreen());
        }
    }
    /**
     * Leaves the scene texture allocated; releaseSceneTexture is the only code that frees it.
     */
    private static void reset() {
        active = false;
        committed = false;
        serverAccepted = false;
        arrivalStarted = false;
        failed = false;
        escapeWasDown = false;
        age = 0;
        commitWaitAge = 0;
        arrivalAge = 0;
        failureAge = 0;
        destination = Component.m_237119_();
        failureMessage = Component.m_237119_();
        commitAction = null;
        originDimension = null;
        originPosition = Vec3.f_82478_;
        shaderFailedForSession = false;
        // Ensure the scene quad's color or texture state cannot leak
        // into vanilla world rendering.
        restoreWorldRenderState();
    }
}

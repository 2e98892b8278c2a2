/*
 * Client-side web-swinging for the local player: mouse buttons fire and release a left and a right
 * web, scrolling shortens or lengthens them, and the jump key triggers flips. All swing state
 * lives in shared static fields, so handleInput and updatePhysics are meant to run each tick on
 * the same thread, input first. shootWeb, releaseWeb and checkWebWrapping change that state,
 * mirror it into ClientAnimManager and send a SyncWebStateC2SPacket to the server. updatePhysics
 * steps the visual ropes, counts down the flip and, while a web is attached, replaces the player's
 * velocity with a pendulum-constrained customVelocity. getHandPos is shared by the rope ends and
 * by other players' rendering.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncWebStateC2SPacket;
import net.jalsanex.corewithstuff.network.WebSwingPacket;

import org.lwjgl.glfw.GLFW;

public class WebSwingState {
    /**
     * When true, web swinging counts as active whatever the player's attribute says, and
     * palladiumProps supplies the settings if it is non-null.
     */
    public static boolean isPalladiumActive = false;
    public static WebSwingProperties palladiumProps = null;

    public static boolean leftWebActive = false;
    public static boolean rightWebActive = false;

    /**
     * isFlipping and flipTicks drive the flip arm pose in getHandPos and are advanced in
     * updatePhysics; canFlip limits the web-less air flip to one per airtime until the player
     * lands again.
     */
    public static boolean isFlipping = false;
    public static int flipTicks = 0;
    public static boolean canFlip = true;
    public static final int MAX_FLIP_TICKS = 20;
    /**
     * Wall-clock milliseconds of the last web flip, checked against a 3000 ms cooldown in
     * handleInput.
     */
    public static long lastFlipTime = 0;

    public static Vec3 leftAnchor = null;
    public static Vec3 rightAnchor = null;

    /**
     * Current rope lengths are eased toward the targets set by scrolling; the max values hold the
     * length at attach time, so scrolling can never lengthen a rope past where it was fired.
     */
    public static double leftLength = 0.0;
    public static double rightLength = 0.0;
    public static double targetLeftLength = 0.0;
    public static double targetRightLength = 0.0;
    public static double maxLeftLength = 0.0;
    public static double maxRightLength = 0.0;

    public static ClientWebRope leftRope = null;
    public static ClientWebRope rightRope = null;

    /**
     * Velocity the swing physics owns while a web is attached; it is seeded from the player's
     * motion on shooting so momentum carries into the swing.
     */
    public static Vec3 customVelocity = Vec3.f_82478_;
    public static boolean wasOnGround = true;
    /**
     * Chosen from a bound of 8 each time the player leaves the ground; only written here.
     */
    public static int randomJumpIndex = 0;

    /**
     * The Palladium flag short-circuits the attribute check; otherwise the WEB_SWING attribute
     * must be present and report a value above zero.
     */
    public static boolean hasWebSwingActive(Player player) {
        if (player == null) return false;
        if (isPalladiumActive) return true;
        AttributeInstance attr = player.m_21051_(ModAttributes.WEB_SWING.get());
        return attr != null && attr.m_22135_() > 0;
    }

    /**
     * The Palladium props win only when both the flag and the props are set; the attribute path
     * builds a fresh default WebSwingProperties on every call, so any change to those defaults
     * affects every caller.
     */
    public static WebSwingProperties getActiveProps(Player player) {
        if (player == null) return null;
        if (isPalladiumActive && palladiumProps != null) return palladiumProps;
        AttributeInstance attr = player.m_21051_(ModAttributes.WEB_SWING.get());
        if (attr != null && attr.m_22135_() > 0) return new WebSwingProperties();
        return null;
    }

    /**
     * Purely visual rope made of props.segments + 1 points whose last point is pinned to the
     * anchor and whose first point follows the hand while attached. After release it falls under
     * stronger gravity, counts life up and is dropped by updatePhysics once life passes MAX_LIFE.
     */
    public static class ClientWebRope {
        public List<Vec3> segments = new ArrayList<>();
        public List<Vec3> oldSegments = new ArrayList<>();
        public Vec3 anchor;
        public boolean attached = true;
        public int life = 0;
        public static final int MAX_LIFE = 60;
        public double segmentLength;

        /**
         * Points are laid evenly on the straight line from start to end, and both lists get the
         * same positions so the first tick starts with no motion. With 10 segments over a 5-block
         * span, 11 points are made 0.5 apart.
         */
        public ClientWebRope(Vec3 start, Vec3 end, WebSwingProperties props) {
            this.anchor = end;
            int totalSegments = props.segments;
            this.segmentLength = start.m_82554_(end) / totalSegments;
            Vec3 dir = end.m_82546_(start).m_82490_(1.0 / totalSegments);
            for (int i = 0; i <= totalSegments; i++) {
                Vec3 pos = start.m_82549_(dir.m_82490_(i));
                segments.add(pos);
                oldSegments.add(pos);
            }
        }

        /**
         * One tick first moves every point by its damped previous motion plus gravity (0.06 per
         * tick when loose, 0.015 when attached), then runs 20 relaxation passes that pull each
         * neighbouring pair back toward segmentLength.
         */
        public void tick(Vec3 playerHandPos) {
            if (!attached) life++;
            Minecraft mc = Minecraft.m_91087_();
            for (int i = 0; i < segments.size(); i++) {
                Vec3 current = segments.get(i);
                Vec3 old = oldSegments.get(i);
                // Motion is taken from the difference to the old position and scaled by 0.95, so
                // the list of old positions must be updated before the point moves.
                Vec3 velocity = current.m_82546_(old).m_82490_(0.95);
                oldSegments.set(i, current);

                if (!attached) velocity = velocity.m_82520_(0, -0.06, 0);
                else velocity = velocity.m_82520_(0, -0.015, 0);

                Vec3 nextPos = current.m_82549_(velocity);
                // Çapa ipleri yerin içine girmez
                BlockPos pos = BlockPos.m_274561_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
                // A point whose next cell has a non-empty shape is lifted to 1.01 above that
                // block's base Y, which keeps it just above the top face of a full block.
                if (!mc.f_91073_.m_8055_(pos).m_60812_(mc.f_91073_, pos).m_83281_()) {
                    nextPos = new Vec3(nextPos.f_82479_, pos.m_123342_() + 1.01, nextPos.f_82481_);
                }
                segments.set(i, nextPos);
            }

            for (int iter = 0; iter < 20; iter++) {
                // Endpoints are re-pinned at the start of every pass, because the pair corrections
                // below could otherwise drag them away.
                segments.set(segments.size() - 1, anchor);
                if (attached) segments.set(0, playerHandPos);

                for (int i = 0; i < segments.size() - 1; i++) {
                    Vec3 p1 = segments.get(i);
                    Vec3 p2 = segments.get(i + 1);
                    double dist = p1.m_82554_(p2);
                    if (dist == 0) continue;

                    // Each pair splits its error equally: if segmentLength is 0.5 and the pair is
                    // 0.7 apart, diff is about 0.286 and each point moves 0.1 toward the other. A
                    // pinned end takes no share, so the free neighbour only gets its half.
                    double diff = (1.0 - (segmentLength / dist));
                    Vec3 trans = p2.m_82546_(p1).m_82490_(0.5 * diff);

                    if (i != 0 || !attached) segments.set(i, p1.m_82549_(trans));
                    if (i + 1 != segments.size() - 1) segments.set(i + 1, p2.m_82546_(trans));
                }
            }
        }
    }

    /**
     * Computes where a web leaves a player's hand in world space. The local first-person view uses
     * a fixed camera offset with a small sway against velocity; every other case starts from a
     * shoulder point on the body and picks an arm direction by state, in order: upside down,
     * flipping, swinging, falling or idle.
     */
    public static Vec3 getHandPos(Player player, boolean isLeft) {
        Minecraft mc = Minecraft.m_91087_();
        boolean isFirstPerson = mc.f_91066_.m_92176_().m_90612_();
        float pt = mc.m_91296_();

        Vec3 eyePos = player.m_20299_(pt);
        Vec3 look = player.m_20252_(pt);
        // rightCam and upCam form a camera basis from the look vector and world up; this basis
        // degenerates if the player looks straight up or down.
        Vec3 rightCam = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 upCam = rightCam.m_82537_(look).m_82541_();

        if (isFirstPerson && player == mc.f_91074_) {
            Vec3 vel = player.m_20184_();
            Vec3 dragSway = new Vec3(-vel.f_82479_, -vel.f_82480_ * 0.5, -vel.f_82481_).m_82490_(0.05);
            return eyePos.m_82549_(rightCam.m_82490_(isLeft ? -0.35 : 0.35)).m_82549_(upCam.m_82490_(-0.45)).m_82549_(look.m_82490_(0.20)).m_82549_(dragSway);
        }

        // REALİSTİK İNSAN KOLU VE OMUZ HESAPLARI
        double armLength = 0.65;
        float bodyYaw = Mth.m_14179_(pt, player.f_20884_, player.f_20883_);
        Vec3 bodyForward = Vec3.m_82498_(0, bodyYaw);
        Vec3 bodyRightVec = bodyForward.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        // YÜKSEK OMUZ KONUMU
        Vec3 shoulderPos = player.m_20318_(pt).m_82520_(0, 1.42, 0)
                .m_82549_(bodyRightVec.m_82490_(isLeft ? -0.375 : 0.375));

        boolean isSwinging;
        boolean isHangingUpsideDown;
        Vec3 activeAnchor;

        // The local player reads this class's own fields, while other players read the state
        // mirrored in ClientAnimManager, so those fields must be kept in step wherever a web
        // changes.
        if (player == mc.f_91074_) {
            isSwinging = (isLeft && leftWebActive) || (!isLeft && rightWebActive);
            isHangingUpsideDown = player.m_6047_() && (leftWebActive || rightWebActive);
            activeAnchor = isLeft ? leftAnchor : rightAnchor;
        } else {
            ClientAnimManager.WebAnimData wData = ClientAnimManager.getWeb(player);
            isSwinging = (isLeft && wData.leftActive) || (!isLeft && wData.rightActive);
            isHangingUpsideDown = player.m_6047_() && (wData.leftActive || wData.rightActive);
            activeAnchor = isLeft ? wData.leftAnchor : wData.rightAnchor;
        }

        Vec3 handWorldPos;
        Vec3 vel = player.m_20184_();

        // The arm first hangs straight down, then is mirrored through a pivot 1.20 above the feet
        // and through the player's X, putting the hand above the shoulder for the hanging pose.
        if (isHangingUpsideDown) {
            handWorldPos = shoulderPos.m_82520_(0, -armLength, 0);
            double pivotY = player.m_20186_() + 1.20;
            double dy = handWorldPos.f_82480_ - pivotY;
            double dx = handWorldPos.f_82479_ - player.m_20185_();
            handWorldPos = new Vec3(player.m_20185_() - dx, pivotY - dy, handWorldPos.f_82481_);

        } else if (isFlipping && player == mc.f_91074_) {
            handWorldPos = shoulderPos.m_82549_(bodyForward.m_82490_(armLength * 0.5)).m_82520_(0, -armLength * 0.5, 0);
            // progress runs over 20 ticks to match MAX_FLIP_TICKS and is eased with a cubic
            // ease-out: at tick 10, progress 0.5 gives 1 - 0.5^3 = 0.875, so the hand has turned
            // 315 degrees.
            float progress = (float) flipTicks / 20.0f;
            float easedProgress = (float) (1.0 - Math.pow(1.0f - progress, 3.0));
            float rads = easedProgress * 360.0f * ((float) Math.PI / 180.0f);

            double pivotY = player.m_20186_() + 1.0;
            double dy = handWorldPos.f_82480_ - pivotY;
            double dz = handWorldPos.f_82481_ - player.m_20189_();

            // The hand is rotated in the Y–Z plane around a pivot 1.0 above the feet, so the spin
            // ignores body yaw.
            double newY = dy * Math.cos(rads) - dz * Math.sin(rads);
            double newZ = dy * Math.sin(rads) + dz * Math.cos(rads);
            handWorldPos = new Vec3(handWorldPos.f_82479_, pivotY + newY, player.m_20189_() + newZ);

        } else if (isSwinging) {
            if (activeAnchor != null) {
                Vec3 toAnchor = activeAnchor.m_82546_(shoulderPos).m_82541_();
                handWorldPos = shoulderPos.m_82549_(toAnchor.m_82490_(armLength));
            } else {
                // Without an anchor, such as mirrored data for another player that lacks one, the
                // arm simply points straight up.
                handWorldPos = shoulderPos.m_82520_(0, armLength, 0);
            }
        } else {
            double speed = vel.m_82553_();
            if (speed > 0.1 && !player.m_20096_()) {
                Vec3 dragDir = vel.m_82541_().m_82490_(-1);
                Vec3 restingDir = new Vec3(0, -1, 0);

                // blend grows with speed up to 3 blocks per tick: at speed 1.5 the arm points
                // halfway between straight down and opposite to the motion.
                double blend = Math.min(speed / 3.0, 1.0);
                Vec3 dynamicDir = restingDir.m_82490_(1.0 - blend).m_82549_(dragDir.m_82490_(blend)).m_82541_();
                handWorldPos = shoulderPos.m_82549_(dynamicDir.m_82490_(armLength));
            } else {
                handWorldPos = shoulderPos.m_82520_(0, -armLength, 0);
            }
        }

        return handWorldPos;
    }

    /**
     * Fires a ray from the eyes, tilted 0.4 upward before normalising, out to props.maxReach; only
     * a block hit attaches a web, while a miss leaves every field unchanged and plays no sound.
     */
    public static void shootWeb(boolean isLeft) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        WebSwingProperties props = getActiveProps(player);
        if (props == null) return;

        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20154_().m_82520_(0, 0.4, 0).m_82541_();

        Vec3 reach = eyePos.m_82549_(lookVec.m_82490_(props.maxReach));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eyePos, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 handPos = getHandPos(player, isLeft);
            Vec3 actualAnchor = hit.m_82450_();

            if (isLeft) {
                leftAnchor = actualAnchor;
                // Length, target and max all start at the player's distance to the hit point, so
                // the rope begins taut and scrolling out is capped here.
                leftLength = player.m_20182_().m_82554_(leftAnchor);
                targetLeftLength = leftLength;
                maxLeftLength = leftLength;
                leftWebActive = true;
                leftRope = new ClientWebRope(handPos, leftAnchor, props);
                ClientAnimManager.getWeb(player).leftActive = true;
                ClientAnimManager.getWeb(player).leftAnchor = actualAnchor;
                PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(true, true, actualAnchor));
            } else {
                rightAnchor = actualAnchor;
                rightLength = player.m_20182_().m_82554_(rightAnchor);
                targetRightLength = rightLength;
                maxRightLength = rightLength;
                rightWebActive = true;
                rightRope = new ClientWebRope(handPos, rightAnchor, props);
                ClientAnimManager.getWeb(player).rightActive = true;
                ClientAnimManager.getWeb(player).rightAnchor = actualAnchor;
                PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(false, true, actualAnchor));
            }
            // Seeds the swing velocity with the current motion so updatePhysics continues from it
            // instead of from zero.
            customVelocity = player.m_20184_();

            ResourceLocation soundLoc = new ResourceLocation(props.shootSound);
            // An unknown sound id gives no event and the sound is skipped.
            SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundLoc);
            if (sound != null) {
                player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 1.0F, 1.5F, false);
            }
        }
    }

    /**
     * Does nothing unless that side is active, so calling it for both sides, as the flip does,
     * only unhooks and notifies for the ropes actually attached. The rope stays visible, detached,
     * until its life runs out.
     */
    public static void releaseWeb(boolean isLeft) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (isLeft && leftWebActive) {
            leftWebActive = false;
            if (leftRope != null) leftRope.attached = false;
            ClientAnimManager.getWeb(player).leftActive = false;
            PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(true, false, null));
        } else if (!isLeft && rightWebActive) {
            rightWebActive = false;
            if (rightRope != null) rightRope.attached = false;
            ClientAnimManager.getWeb(player).rightActive = false;
            PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(false, false, null));
        }
    }

    /**
     * Positive delta reels in and negative lets out, each by props.scrollSpeed, clamped between
     * 1.5 and the max length: with target 4.0 and speed 1.0, one notch up gives 3.0, and from 2.0
     * gives 1.5. Only the target moves; updatePhysics eases the real length toward it.
     */
    public static void scrollWeb(double delta) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        WebSwingProperties props = getActiveProps(player);
        if (props == null) return;

        if (delta > 0) {
            if (leftWebActive && leftAnchor != null) targetLeftLength = Math.max(1.5, targetLeftLength - props.scrollSpeed);
            if (rightWebActive && rightAnchor != null) targetRightLength = Math.max(1.5, targetRightLength - props.scrollSpeed);
        } else if (delta < 0) {
            if (leftWebActive && leftAnchor != null) targetLeftLength = Math.min(maxLeftLength, targetLeftLength + props.scrollSpeed);
            if (rightWebActive && rightAnchor != null) targetRightLength = Math.min(maxRightLength, targetRightLength + props.scrollSpeed);
        }
    }

    /**
     * Losing the ability releases any held webs first, so a removed attribute never leaves the
     * player hanging.
     */
    public static void handleInput(Player player) {
        if (!hasWebSwingActive(player)) {
            if (leftWebActive) releaseWeb(true);
            if (rightWebActive) releaseWeb(false);
            return;
        }

        WebSwingProperties props = getActiveProps(player);
        if (props == null) return;

        Minecraft mc = Minecraft.m_91087_();
        long window = mc.m_91268_().m_85439_();

        // Mouse buttons are polled directly from GLFW, so a web follows whether the button is held
        // rather than click events: holding re-fires only after a release, and letting go
        // releases.
        boolean leftHeld = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rightHeld = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;

        if (leftHeld && !leftWebActive) shootWeb(true);
        else if (!leftHeld && leftWebActive) releaseWeb(true);

        if (rightHeld && !rightWebActive) shootWeb(false);
        else if (!rightHeld && rightWebActive) releaseWeb(false);

        // The loop drains every queued press of this key. With a web attached a press is a boosted
        // flip limited by the 3000 ms cooldown; in the air without a web it starts a plain flip
        // once per airtime.
        while (mc.f_91066_.f_92089_.m_90859_()) {
            if (leftWebActive || rightWebActive) {
                // FLIP SPAM CONTROL (3 SECONDS COOLDOWN)
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastFlipTime >= 3000) {
                    lastFlipTime = currentTime;
                    isFlipping = true;
                    flipTicks = 0;
                    canFlip = true;

                    Vec3 look = player.m_20154_();
                    // Adds 0.7 upward plus the look direction's horizontal parts times flipBoost,
                    // then detaches both webs so the boost is not cancelled by the pendulum.
                    customVelocity = customVelocity.m_82520_(look.f_82479_ * props.flipBoost, 0.7, look.f_82481_ * props.flipBoost);
                    player.m_20256_(customVelocity);

                    releaseWeb(true);
                    releaseWeb(false);
                    ModMessages.sendToServer(new WebSwingPacket(true, true));

                    ResourceLocation soundLoc = new ResourceLocation(props.flipSound);
                    SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundLoc);
                    if (sound != null) {
                        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 1.0F, 1.2F, false);
                    }
                }
            } else {
                if (!player.m_20096_() && !isFlipping && canFlip) {
                    isFlipping = true;
                    flipTicks = 0;
                    canFlip = false;
                }
            }
        }
    }

    /**
     * Runs one client tick of swing physics. The ground check, rope easing, rope ticks and flip
     * timer run every tick, even after release, so detached ropes finish falling and flips finish;
     * the velocity override below happens only while some web is attached.
     */
    public static void updatePhysics(Player player) {
        if (player.m_20096_()) {
            wasOnGround = true;
            canFlip = true;
        } else if (wasOnGround) {
            wasOnGround = false;
            // Picked only on the tick the player leaves the ground, not on every airborne tick.
            randomJumpIndex = player.m_217043_().m_188503_(8);
        }

        WebSwingProperties props = getActiveProps(player);
        if (props == null) return;

        if (leftWebActive && leftAnchor != null) {
            leftLength = Mth.m_14139_(0.15, leftLength, targetLeftLength);
            if (leftRope != null) leftRope.segmentLength = leftLength / props.segments;
        }
        if (rightWebActive && rightAnchor != null) {
            rightLength = Mth.m_14139_(0.15, rightLength, targetRightLength);
            if (rightRope != null) rightRope.segmentLength = rightLength / props.segments;
        }

        if (leftRope != null) {
            leftRope.tick(getHandPos(player, true));
            // A detached rope is dropped after more than 60 ticks; an attached rope never ages.
            if (leftRope.life > ClientWebRope.MAX_LIFE) leftRope = null;
        }
        if (rightRope != null) {
            rightRope.tick(getHandPos(player, false));
            if (rightRope.life > ClientWebRope.MAX_LIFE) rightRope = null;
        }

        if (isFlipping) {
            flipTicks++;
            if (flipTicks >= MAX_FLIP_TICKS) {
                isFlipping = false;
                flipTicks = 0;
            }
        }

        // Past this point the code writes the player's velocity, so it must stay behind the
        // attached check or normal movement would be overridden.
        if (!leftWebActive && !rightWebActive) return;

        checkWebWrapping(player, true, props);
        checkWebWrapping(player, false, props);

        // Order matters: gravity, then movement effort, then each rope's constraint, then damping
        // and the speed cap, so the ropes correct the full velocity before it is limited.
        Vec3 nextVel = customVelocity.m_82520_(0, -props.gravityPull, 0);

        if (player.f_20902_ != 0 || player.f_20900_ != 0) {
            Vec3 look = player.m_20154_();
            Vec3 flatForward = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            Vec3 flatRight = flatForward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            // Movement input adds a fixed push of 0.035, normalised so diagonal input is not
            // stronger; it is horizontal and relative to where the player looks.
            Vec3 effort = (flatForward.m_82490_(player.f_20902_)).m_82549_(flatRight.m_82490_(-player.f_20900_)).m_82541_().m_82490_(0.035);
            nextVel = nextVel.m_82549_(effort);
        }

        if (leftWebActive && leftAnchor != null) {
            nextVel = applyRealisticPendulum(player.m_20182_(), nextVel, leftAnchor, leftLength, props);
        }
        if (rightWebActive && rightAnchor != null) {
            nextVel = applyRealisticPendulum(player.m_20182_(), nextVel, rightAnchor, rightLength, props);
        }

        // The 0.997 factor bleeds 0.3% of speed per tick; the cap then rescales any longer vector
        // to exactly props.maxSpeed.
        customVelocity = nextVel.m_82490_(0.997);

        if (customVelocity.m_82553_() > props.maxSpeed) customVelocity = customVelocity.m_82541_().m_82490_(props.maxSpeed);

        player.m_20256_(customVelocity);
        player.m_183634_();
        player.f_19812_ = true;
    }

    /**
     * Casts from the hand to the anchor; if a block blocks the line well away from both ends (over
     * 2.0 from the hand and over 1.2 from the anchor), the web wraps there. The hit point becomes
     * the new anchor, lengths reset to the player's distance to it, and the rope and server are
     * updated.
     */
    private static void checkWebWrapping(Player player, boolean isLeft, WebSwingProperties props) {
        boolean active = isLeft ? leftWebActive : rightWebActive;
        Vec3 anchor = isLeft ? leftAnchor : rightAnchor;

        if (active && anchor != null) {
            Vec3 hand = getHandPos(player, isLeft);
            HitResult hit = player.m_9236_().m_45547_(new ClipContext(hand, anchor, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // The end margins keep the ray from re-anchoring on the block it is already
                // attached to or on blocks right at the hand.
                if (hit.m_82450_().m_82554_(hand) > 2.0 && hit.m_82450_().m_82554_(anchor) > 1.2) {
                    double newLength = player.m_20182_().m_82554_(hit.m_82450_());
                    if (isLeft) {
                        leftAnchor = hit.m_82450_();
                        leftLength = newLength;
                        targetLeftLength = leftLength;
                        // Max length is reset too, so after wrapping the player cannot scroll out
                        // past the new, shorter rope.
                        maxLeftLength = newLength;
                        if (leftRope != null) { leftRope.anchor = leftAnchor; leftRope.segmentLength = leftLength / props.segments; }
                        ClientAnimManager.getWeb(player).leftAnchor = leftAnchor;
                        PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(true, true, leftAnchor));
                    } else {
                        rightAnchor = hit.m_82450_();
                        rightLength = newLength;
                        targetRightLength = rightLength;
                        maxRightLength = newLength;
                        if (rightRope != null) { rightRope.anchor = rightAnchor; rightRope.segmentLength = rightLength / props.segments; }
                        ClientAnimManager.getWeb(player).rightAnchor = rightAnchor;
                        PacketHandler.INSTANCE.sendToServer(new SyncWebStateC2SPacket(false, true, rightAnchor));
                    }
                }
            }
        }
    }

    /**
     * Acts only when the player is farther from the anchor than ropeLength; inside that range the
     * rope is slack and velocity passes through unchanged.
     */
    private static Vec3 applyRealisticPendulum(Vec3 pos, Vec3 vel, Vec3 anchor, double ropeLength, WebSwingProperties props) {
        Vec3 toAnchor = anchor.m_82546_(pos);
        double dist = toAnchor.m_82553_();

        if (dist > ropeLength) {
            Vec3 normal = toAnchor.m_82541_();
            double speedOutward = vel.m_82526_(normal);

            // Velocity moving away from the anchor is removed, so only sideways motion remains and
            // the player swings around the anchor.
            if (speedOutward < 0) {
                vel = vel.m_82546_(normal.m_82490_(speedOutward));
            }

            double stretch = dist - ropeLength;
            if (stretch > 0) {
                // The inward pull grows with overstretch but is capped at pendulumPull: with pull
                // 0.1, stretch 0.5 adds 0.05 and stretch 3.0 adds only 0.1.
                double correction = Math.min(stretch * props.pendulumPull, props.pendulumPull);
                vel = vel.m_82549_(normal.m_82490_(correction));
            }
        }

        return vel;
    }
}

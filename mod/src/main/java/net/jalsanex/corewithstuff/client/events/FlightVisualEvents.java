/*
 * Drives client-side flight visuals. It decides whether a player counts as flying, fast-flying or
 * realistic, using mod attributes with tag fallbacks. It also cycles the perspective key through
 * an extra shoulder-offset view and tilts the player model. The START client tick handles the key
 * for the local player, and the END tick updates each player's FlightAnimData from
 * ClientAnimManager, saving prev values before computing new current ones. The render handlers
 * blend those prev/current pairs by partial tick, while onCameraSetup shifts the camera only while
 * useCustomShoulderCam is set.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.init.ModAttributes;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FlightVisualEvents {

    /**
     * Looked up once by reflection in onCameraSetup; it stays null if neither method name is
     * found, and then no offset is applied.
     */
    private static Method setPositionMethod = null;
    /**
     * Set after the first lookup whether or not it succeeded, so a failed lookup is not repeated
     * every frame.
     */
    private static boolean reflectionAttempted = false;
    /**
     * Marks the THIRD_PERSON_BACK view as the shoulder variant; onClientTick sets and clears it,
     * and onCameraSetup reads it.
     */
    public static boolean useCustomShoulderCam = false;

    /**
     * An attribute value above -0.99 decides on its own (for example 0.0 gives false without
     * checking tags), while a value of -0.99 or lower, or any exception, falls through to the tag
     * check.
     */
    public static boolean hasModFlightPower(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.FLIGHT.get())) {
                double flightSpeed = player.m_21133_(ModAttributes.FLIGHT.get());
                if (flightSpeed > -0.99D) {
                    return flightSpeed > 0.0D;
                }
            }
        } catch (Exception ignored) {}

        // Either tag grants flight, so a realistic-flight tag also counts as flight power.
        return player.m_19880_().contains("cws_can_fly") || player.m_19880_().contains("cws_realisticflight");
    }

    public static boolean isFastFlying(Player player) {
        return player.m_20142_() && player.m_150110_().f_35935_ && hasModFlightPower(player);
    }

    /**
     * The client's own player (f_91074_) is evaluated live, while any other player uses the flags
     * cached in ClientAnimManager's flight data.
     */
    public static boolean isPlayerFlying(Player player) {
        if (player == Minecraft.m_91087_().f_91074_) {
            return player.m_150110_().f_35935_ && hasModFlightPower(player);
        }

        return ClientAnimManager.getFlight(player).isFlying;
    }

    public static boolean isPlayerFastFlying(Player player) {
        if (player == Minecraft.m_91087_().f_91074_) {
            return isFastFlying(player);
        }

        return ClientAnimManager.getFlight(player).isFastFlying;
    }

    /**
     * Attribute values above -0.99 are floored at 0 (for example -0.5 gives 0), and lower values
     * or exceptions fall back to the tag, which counts as full realism 1.0.
     */
    public static float getRealismAmount(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.REALISTIC_FLIGHT.get())) {
                double attrRealism = player.m_21133_(ModAttributes.REALISTIC_FLIGHT.get());
                if (attrRealism > -0.99D) {
                    return (float) Math.max(0.0D, attrRealism);
                }
            }
        } catch (Exception ignored) {}

        if (player.m_19880_().contains("cws_realisticflight")) {
            return 1.0f;
        }
        return 0.0f;
    }

    public static boolean isRealisticFlight(Player player) {
        return getRealismAmount(player) > 0.0f;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();

        // 1. Perspektif (3. Şahıs Kamera) Geçiş Kontrolü
        if (event.phase == TickEvent.Phase.START && mc.f_91080_ == null && mc.f_91074_ != null) {
            // Each pending key press moves one step through the cycle first person, back view with
            // shoulder offset, plain back view, front view, and then first person again.
            boolean canUseCustomCam = isPlayerFlying(mc.f_91074_) || isPlayerFastFlying(mc.f_91074_);

            while (mc.f_91066_.f_92103_.m_90859_()) {
                if (canUseCustomCam) {
                    CameraType current = mc.f_91066_.m_92176_();
                    if (current == CameraType.FIRST_PERSON) {
                        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                        useCustomShoulderCam = true;
                    } else if (current == CameraType.THIRD_PERSON_BACK && useCustomShoulderCam) {
                        useCustomShoulderCam = false;
                    } else if (current == CameraType.THIRD_PERSON_BACK && !useCustomShoulderCam) {
                        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                    } else {
                        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
                        useCustomShoulderCam = false;
                    }
                } else {
                    // When the player is not flying, the press follows m_90614_ of the current
                    // type and any shoulder offset is cleared.
                    mc.f_91066_.m_92157_(mc.f_91066_.m_92176_().m_90614_());
                    useCustomShoulderCam = false;
                }
            }
        }

        // 2. Tüm oyuncular için uçuş animasyon değerlerinin güncellenmesi
        if (event.phase != TickEvent.Phase.END) return;
        if (mc.f_91073_ == null) return;

        // The animation update runs at END for every player in the client world, not only the
        // local one.
        for (Player player : mc.f_91073_.m_6907_()) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);

            // Render enterpolasyonu için önceki tick değerlerini sakla
            fData.prevRoll = fData.currentRoll;
            fData.prevSwayPitch = fData.currentSwayPitch;
            fData.prevSwayRoll = fData.currentSwayRoll;
            fData.prevFastFactor = fData.currentFastFactor;
            fData.prevBarrelRoll = fData.currentBarrelRoll;

            boolean isRealistic = isRealisticFlight(player);
            boolean isFast = isPlayerFastFlying(player);

            float targetFastFactor = isFast ? 1.0f : 0.0f;
            // Moves 12% of the remaining gap each tick, so starting from 0 with fast flight on it
            // gives 0.12, then 0.2256, and so on.
            fData.currentFastFactor += (targetFastFactor - fData.currentFastFactor) * 0.12f;

            float currentYaw = player.m_146908_();
            // The yaw change since the last tick is wrapped and bounded to ±45 degrees so that a
            // 359-to-1 turn reads as a small step.
            float yawDelta = Mth.m_14177_(currentYaw - fData.prevYaw);
            yawDelta = Mth.m_14036_(yawDelta, -45.0f, 45.0f);

            if (fData.isRolling) {
                float progress = fData.rollTicks / (float) ClientAnimManager.FlightAnimData.ROLL_DURATION;
                // A cosine ease from 0 to 1; at half progress the ease is 0.5, so with
                // rollDirection 1 the barrel roll stands 180 degrees past baseBarrelRoll.
                float ease = (float) (0.5 * (1.0 - Math.cos(Math.PI * progress)));
                fData.currentBarrelRoll = fData.baseBarrelRoll + (360.0f * fData.rollDirection * ease);
            } else {
                // While no roll is running, the base follows the current angle so that the next
                // roll starts from wherever the last one ended.
                fData.baseBarrelRoll = fData.currentBarrelRoll;
            }

            if (isPlayerFlying(player)) {
                // Non-realistic flight uses a fixed sway strength of 0.35, while realistic flight
                // uses the attribute amount.
                float amount = isRealistic ? getRealismAmount(player) : 0.35f;
                float baseLimit = 25.0f;
                float limit = Mth.m_14179_(fData.currentFastFactor, baseLimit, isRealistic ? 35.0f : 85.0f);

                double dx = player.m_20185_() - player.f_19854_;
                double dy = player.m_20186_() - player.f_19855_;
                double dz = player.m_20189_() - player.f_19856_;

                float yawRad = (float) Math.toRadians(player.m_146908_());
                // Projects the horizontal displacement onto the facing direction; at yaw 0, moving
                // +1 along z gives forward 1 and strafe equal to dx.
                double forward = dx * -Math.sin(yawRad) + dz * Math.cos(yawRad);
                double strafe = dx * Math.cos(yawRad) + dz * Math.sin(yawRad);

                float divePitch = (float) (dy * 70.0);
                // Example: forward 0.5 and dy 0.1 with amount 0.35 give (-17.5 + 7) * 0.35 =
                // -3.675 degrees.
                float targetSwayP = (float) ((forward * -35.0 + divePitch) * amount);

                if (isRealistic && isFast) {
                    float cameraPitch = player.m_146909_();
                    // In realistic fast flight, looking down adds a dive: at pitch 60 with full
                    // fast factor, the limit rises to 60 and 60 is subtracted from the sway pitch.
                    if (cameraPitch > 0) {
                        float diveBlend = cameraPitch * fData.currentFastFactor;
                        limit = Math.max(limit, cameraPitch);
                        targetSwayP -= diveBlend;
                    }
                }

                targetSwayP = Mth.m_14036_(targetSwayP, -limit, limit);
                float targetSwayR = (float) Mth.m_14008_(strafe * 80.0 * amount, -limit, limit);

                // Arcade fast flight drops strafe roll because banking comes from mouse turning
                // below.
                if (!isRealistic && isFast) {
                    targetSwayR = 0.0f;
                }

                float targetYVel = (float) Mth.m_14008_(dy * 1.5 * amount, -1.0, 1.0);

                fData.currentSwayPitch += (targetSwayP - fData.currentSwayPitch) * 0.1f;
                fData.currentSwayRoll += (targetSwayR - fData.currentSwayRoll) * 0.1f;
                fData.currentVerticalVelocity += (targetYVel - fData.currentVerticalVelocity) * 0.1f;

                float rollTarget;
                float rollSmoothing;

                if (!isRealistic && isFast) {
                    // Arcade fast banking reacts strongly: a yaw change of 5 degrees gives a -40
                    // degree target, within ±80, followed at 12% per tick.
                    float mouseBank = -yawDelta * 8.0f;
                    rollTarget = Mth.m_14036_(mouseBank, -80.0f, 80.0f);
                    rollSmoothing = 0.12f;
                } else {
                    // Other modes bank gently, within ±35 and at 5% per tick, and in non-realistic
                    // flight the effect is scaled by how fast the player is flying.
                    rollTarget = Mth.m_14036_(yawDelta * 4.0f * amount * (isRealistic ? 1.0f : fData.currentFastFactor), -35.0f, 35.0f);
                    rollSmoothing = 0.05f;
                }

                fData.targetRoll = rollTarget;
                fData.currentRoll += (fData.targetRoll - fData.currentRoll) * rollSmoothing;

                // prevYaw is refreshed in both branches so that the yaw change never spans the
                // time spent not flying.
                fData.prevYaw = currentYaw;
            } else {
                // Not flying: sway and roll decay toward zero, and all barrel roll state is
                // cleared so no roll resumes when flight restarts.
                fData.currentSwayPitch += (0.0f - fData.currentSwayPitch) * 0.15f;
                fData.currentSwayRoll += (0.0f - fData.currentSwayRoll) * 0.15f;
                fData.currentVerticalVelocity += (0.0f - fData.currentVerticalVelocity) * 0.15f;
                fData.targetRoll = 0.0f;
                fData.currentRoll += (fData.targetRoll - fData.currentRoll) * 0.1f;
                fData.prevYaw = currentYaw;

                fData.isRolling = false;
                fData.rollTicks = 0;
                fData.rollDirection = 0;
                fData.rollCooldown = 0;
                fData.currentBarrelRoll = 0.0f;
                fData.baseBarrelRoll = 0.0f;
                fData.prevBarrelRoll = 0.0f;
            }
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK && useCustomShoulderCam) {
            Camera camera = event.getCamera();

            // Offsets in blocks along the camera's own axes: 1.2 to the side, 0.5 up and 1.0 back.
            double rightOffset = 1.2D;
            double upOffset = 0.5D;
            double backOffset = 1.0D;

            float yaw = camera.m_90590_();
            float pitch = camera.m_90589_();

            Vec3 forwardVec = Vec3.m_82498_(pitch, yaw);
            // Tilting pitch by -90 degrees gives a vector perpendicular to the view direction, and
            // rightVec is derived from both vectors.
            Vec3 upVec = Vec3.m_82498_(pitch - 90.0f, yaw);
            Vec3 rightVec = forwardVec.m_82537_(upVec).m_82541_();

            Vec3 currentPos = camera.m_90583_();

            Vec3 newPos = currentPos
                    .m_82549_(rightVec.m_82490_(rightOffset))
                    .m_82549_(upVec.m_82490_(upOffset))
                    .m_82546_(forwardVec.m_82490_(backOffset));

            if (!reflectionAttempted) {
                try {
                    // Tries the readable method name first and the other name second; failures are
                    // swallowed.
                    setPositionMethod = Camera.class.getDeclaredMethod("setPosition", Vec3.class);
                    setPositionMethod.setAccessible(true);
                } catch (Exception e) {
                    try {
                        setPositionMethod = Camera.class.getDeclaredMethod("m_90581_", Vec3.class);
                        setPositionMethod.setAccessible(true);
                    } catch (Exception ignored) {}
                }
                reflectionAttempted = true;
            }

            if (setPositionMethod != null) {
                try {
                    setPositionMethod.invoke(camera, newPos);
                } catch (Exception ignored) {}
            }
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!isPlayerFlying(player)) return;

        boolean isRealistic = isRealisticFlight(player);
        ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
        // Pushes a pose layer that onRenderPlayerPost pops under the same isPlayerFlying check, so
        // the two checks must stay in step.
        event.getPoseStack().m_85836_();
        float partialTick = event.getPartialTick();

        PoseStack stack = event.getPoseStack();
        float smoothRoll = Mth.m_14179_(partialTick, fData.prevRoll, fData.currentRoll);
        float smoothBarrelRoll = Mth.m_14179_(partialTick, fData.prevBarrelRoll, fData.currentBarrelRoll);
        float smoothSwayPitch = Mth.m_14179_(partialTick, fData.prevSwayPitch, fData.currentSwayPitch);
        float smoothSwayRoll = Mth.m_14179_(partialTick, fData.prevSwayRoll, fData.currentSwayRoll);
        float transition = Mth.m_14179_(partialTick, fData.prevFastFactor, fData.currentFastFactor);

        float vanillaBodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_());
        // As the fast factor rises, the body yaw turns toward the head yaw, so a fully fast flyer
        // faces where it looks.
        float visualYaw = Mth.m_14189_(transition, vanillaBodyYaw, headYaw);

        float camPitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
        float hoverPitch = -camPitch * 0.55f;

        // The yaw is applied and later undone around a point 1 block up, so the tilts pivot there
        // about the player's facing.
        stack.m_85837_(0, 1.0f, 0);
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - visualYaw));

        if (!isRealistic) {
            // At full transition with level view (camPitch 0) the body pitch is -90, which lays
            // the model flat; looking down raises it.
            float arcadePitch = -90.0f - camPitch;
            float slowPitch = smoothSwayPitch + hoverPitch;
            float finalPitch = Mth.m_14179_(transition, slowPitch, arcadePitch);
            float finalRoll = Mth.m_14179_(transition, smoothSwayRoll, smoothRoll);

            // Stored so the current model pitch can be read outside this handler.
            fData.currentMatrixPitch = finalPitch;

            // Lowers the pivot by up to 0.8 as fast flight blends in.
            float yOffset = -0.8f * transition;
            stack.m_85837_(0, yOffset, 0);

            stack.m_252781_(Axis.f_252529_.m_252977_(finalPitch));
            stack.m_252781_(Axis.f_252403_.m_252977_(finalRoll));
            // The barrel roll turns about the same axis as the yaw, after pitch and roll have been
            // applied.
            stack.m_252781_(Axis.f_252436_.m_252977_(-smoothBarrelRoll));
        } else {
            // Realistic flight uses no fast-flight pose, so the barrel roll is left out and the
            // camera-driven and mouse banking rolls are added together.
            fData.currentMatrixPitch = smoothSwayPitch + hoverPitch;
            stack.m_252781_(Axis.f_252529_.m_252977_(fData.currentMatrixPitch));
            stack.m_252781_(Axis.f_252403_.m_252977_(smoothSwayRoll + smoothRoll));
        }

        stack.m_252781_(Axis.f_252436_.m_252977_(-(180.0f - visualYaw)));
        stack.m_85837_(0, -1.0f, 0);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (!isPlayerFlying(player)) return;

        // onRenderPlayerPre içinde eklenen PoseStack katmanını kaldır
        event.getPoseStack().m_85849_();
    }
}

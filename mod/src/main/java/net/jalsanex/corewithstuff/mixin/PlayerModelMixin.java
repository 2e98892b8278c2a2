/*
 * Two hooks at the end of PlayerModel's setupAnim rewrite limb, torso and leg pivot values after
 * the normal pose has been set. onSetupAnim acts only on a Player that FlightVisualEvents reports
 * as flying, and builds a pose from that player's ClientAnimManager flight data: sway, vertical
 * velocity, fast factor and style. onSetupAnimWebSwing resets the sideways leg pivots for every
 * player, then acts only on players who are not flying, have a positive WEB_SWING value and have a
 * web active on either side. Both hooks end with syncArmor, so the paired parts copy each hook's
 * final values.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.client.events.FlightVisualEvents;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * T matches the target's entity type parameter, so each handler's first parameter lines up with
 * setupAnim's LivingEntity argument.
 */
@Mixin(PlayerModel.class)
public class PlayerModelMixin<T extends LivingEntity> {

    /**
     * Hover values are built from sway, vertical velocity and a sine bob. They are then applied
     * directly in realistic mode, or blended by fastFactor toward per-style targets in stylized
     * mode.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    public void onSetupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                            float netHeadYaw, float headPitch, CallbackInfo ci) {

        if (entity instanceof Player player && FlightVisualEvents.isPlayerFlying(player)) {

            // The cast goes through Object because the mixin class is not statically a
            // PlayerModel, although at runtime this is the model instance.
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);

            boolean isRealistic = FlightVisualEvents.isRealisticFlight(player);
            // When isInteracting is true, head pitch and the arm X and Z values are left as they
            // were before this hook, while the legs still take the flight pose.
            boolean isInteracting = player.f_20913_ > 0 || player.m_6117_();

            // Interpolate the fast-flight factor between ticks
            float partialTicks = Minecraft.m_91087_().m_91296_();
            float fastFactor = Mth.m_14179_(partialTicks, fData.prevFastFactor, fData.currentFastFactor);

            // --- PHYSICS GUN OVERRIDE ---
            ItemStack mainHand = player.m_21205_();
            // The stack's tag is checked before its key is looked up, so only tagged physics gun
            // stacks reach the GrabbedEntity test.
            if (mainHand.m_41720_() instanceof PhysicsGunItem && mainHand.m_41782_()) {
                if (mainHand.m_41783_().m_128441_("GrabbedEntity")) {
                    // Force model arms into a pointing pose
                    // X aligns Y-axis forward (-X is raising), Y controls horizontal turn
                    model.f_102811_.f_104203_ = -1.2f;
                    // Later writes to X and Z of these two parts replace these values unless
                    // isInteracting is true, while the Y values here are not written again in this
                    // method.
                    model.f_102811_.f_104204_ = -0.3f; 
                    
                    model.f_102812_.f_104203_ = -1.5f;
                    model.f_102812_.f_104204_ = 0.4f;
                    model.f_102812_.f_104205_ = 0.1f;
                }
            }
            // ----------------------------

            // --- CONVERT DEGREES TO RADIANS ---
            if (!isInteracting) {
                float matrixPitchRad = fData.currentMatrixPitch * 0.017453292519943295f;
                // The pitch is added rather than assigned, so it stacks on the head pitch already
                // set; for example, 30 degrees adds about 0.524 rad.
                model.f_102808_.f_104203_ += matrixPitchRad;
                // Sync the hat layer with the matrix changes
                model.f_102809_.m_104315_(model.f_102808_);
            }

            // Outside realistic flight a fixed 0.35 scales the bob amplitude and the arm roll
            // offsets and floors.
            float realism = isRealistic ? FlightVisualEvents.getRealismAmount(player) : 0.35f;

            float swayP = fData.currentSwayPitch * 0.017453292519943295f;
            float swayR = fData.currentSwayRoll * 0.017453292519943295f;

            // --- PHYSICS WIND TUNNEL VARIABLES ---
            float velY = fData.currentVerticalVelocity;

            // As speed increases, scale down limb drag
            float physicsScale = 1.0f - (fastFactor * 0.5f);

            // 1. FORWARD DRAG
            float limbDragPitch = swayP * -0.8f * physicsScale;

            // 2. DIVE DRAG (Wind pushes legs UP and arms DOWN during sharp drops)
            float descendIntensity = Math.max(0.0f, -velY) * physicsScale;
            // Example: velY -0.5 with fastFactor 0 gives physicsScale 1, descendIntensity 0.5,
            // legs +0.4 and arms -0.6; fastFactor 1 halves all three. When climbing,
            // descendIntensity is 0, so both arch terms vanish.
            float dropLegArch = descendIntensity * 0.8f;  // Legs swing back
            float dropArmArch = descendIntensity * -1.2f; // Arms sweep down

            // 3. CLIMB DRAG (Wind pushes limbs forward/down during sharp ascents)
            float ascendIntensity = Math.max(0.0f, velY) * physicsScale;

            // Hover & water bobbing
            float waterBob = player.m_20069_() ? (float) Math.sin(ageInTicks * 0.1f) * 0.15f : 0.0f;
            // The sine has a period of about 63 ticks (2π/0.1). Its amplitude is 0.05×realism,
            // which is 0.0175 at the stylized 0.35, plus 0.15 when m_20069_ is true, and the total
            // is scaled down by fastFactor like physicsScale.
            float floatMotion = ((float) Math.sin(ageInTicks * 0.1f) * 0.05f * realism + waterBob) * (1.0f - fastFactor * 0.5f);

            // Calculate final limb axes dynamically
            float ascendX;
            float hRightArmX = 0, hLeftArmX = 0, hRightLegX = 0, hLeftLegX = 0;

            // ascendIntensity weighs limbDragPitch against 0 through the same Mth.m_14179_ helper
            // used for the fast factor, so climbing pulls the forward drag toward neutral.
            ascendX = Mth.m_14179_(ascendIntensity, limbDragPitch, 0.0f);

            // At velY 0 the else branch runs, but both arch terms are then 0, leaving
            // limbDragPitch ± floatMotion. Arms add the bob and legs subtract it, so they move
            // opposite each other.
            if (velY > 0) {
                hRightArmX = ascendX + floatMotion;
                hLeftArmX = ascendX + floatMotion;
                hRightLegX = ascendX - floatMotion;
                hLeftLegX = ascendX - floatMotion;
            } else {
                hRightArmX = limbDragPitch + dropArmArch + floatMotion;
                hLeftArmX = limbDragPitch + dropArmArch + floatMotion;
                hRightLegX = limbDragPitch + dropLegArch - floatMotion;
                hLeftLegX = limbDragPitch + dropLegArch - floatMotion;
            }

            float limbDragRoll = swayR * -1.2f;

            // Sideways spread only exists while descending. At velY 0 or above, roll comes from
            // sway alone.
            float dropSpreadArms = (velY < 0) ? descendIntensity * 1.2f : 0.0f;
            float dropSpreadLegs = (velY < 0) ? descendIntensity * 0.4f : 0.0f;

            // The max and min floors keep right limbs at or above, and left limbs at or below, a
            // small offset: ±0.05×realism for arms, which is 0.0175 in stylized mode, and 0 for
            // legs. Roll therefore never crosses the centre-line.
            float hRightArmZ = Math.max(0.05f * realism, Mth.m_14179_(ascendIntensity, limbDragRoll + (0.15f * realism) + dropSpreadArms, 0.05f * realism));
            float hLeftArmZ = Math.min(-0.05f * realism, Mth.m_14179_(ascendIntensity, limbDragRoll - (0.15f * realism) - dropSpreadArms, -0.05f * realism));
            float hRightLegZ = Math.max(0.0f, Mth.m_14179_(ascendIntensity, limbDragRoll + dropSpreadLegs, 0.0f));
            float hLeftLegZ = Math.min(0.0f, Mth.m_14179_(ascendIntensity, limbDragRoll - dropSpreadLegs, 0.0f));

            // --- STYLIZED FLIGHT POSES ---
            if (!isRealistic) {
                // Defaults apply for any style other than 1–4: arms aim at their own hover values,
                // legs at X 0, and leg pivots at Y 12, Z 0.
                float targetRAX = hRightArmX, targetLAX = hLeftArmX, targetRLX = 0f, targetLLX = 0f;
                float targetRLY = 12f, targetRLZ = 0f, targetLLY = 12f, targetLLZ = 0f;

                // Map flight styles into model coordinates
                int style = fData.activeFlightStyle;

                if (style == 1) {
                    // -3.14 is about -π rad.
                    targetRAX = -3.14f;
                    targetRLY = 7.0f;
                    targetRLZ = -4.0f;
                } else if (style == 2) {
                    targetRAX = -3.14f;
                } else if (style == 3) {
                    targetRAX = -3.14f;
                    targetLAX = -3.14f;
                } else if (style == 4) {
                    targetRAX = 0.2f;
                    targetLAX = 0.2f;
                }

                // Limb pitch interpolation
                if (!isInteracting) model.f_102811_.f_104203_ = Mth.m_14179_(fastFactor, hRightArmX, targetRAX);
                // Each pitch blends from the hover value toward the style target, with fastFactor
                // as the weight.
                if (!isInteracting) model.f_102812_.f_104203_ = Mth.m_14179_(fastFactor, hLeftArmX, targetLAX);
                model.f_102813_.f_104203_ = Mth.m_14179_(fastFactor, hRightLegX, targetRLX);
                model.f_102814_.f_104203_ = Mth.m_14179_(fastFactor, hLeftLegX, targetLLX);

                // Leg pivot positions
                model.f_102813_.f_104201_ = Mth.m_14179_(fastFactor, 12.0f, targetRLY);
                // With the default targets the pivots stay at 12 and 0, so only style 1 moves a
                // leg pivot, and only the right one.
                model.f_102813_.f_104202_ = Mth.m_14179_(fastFactor, 0f, targetRLZ);
                model.f_102814_.f_104201_ = Mth.m_14179_(fastFactor, 12.0f, targetLLY);
                model.f_102814_.f_104202_ = Mth.m_14179_(fastFactor, 0f, targetLLZ);

                // Roll interpolation
                if (!isInteracting) model.f_102811_.f_104205_ = Mth.m_14179_(fastFactor, hRightArmZ, 0f);
                // Roll targets are all 0, so fast flight straightens the limbs along the body.
                if (!isInteracting) model.f_102812_.f_104205_ = Mth.m_14179_(fastFactor, hLeftArmZ, 0f);
                model.f_102813_.f_104205_ = Mth.m_14179_(fastFactor, hRightLegZ, 0f);
                model.f_102814_.f_104205_ = Mth.m_14179_(fastFactor, hLeftLegZ, 0f);

                // Run after every part edit in this branch so the paired parts receive the final
                // stylized values.
                syncArmor(model);
            } else {
                // Realistic orientation
                model.f_102813_.f_104201_ = 12.0f; model.f_102813_.f_104202_ = 0.0f;
                // The pivots are set outright because the stylized branch can leave other values
                // on these same parts from an earlier call.
                model.f_102814_.f_104201_ = 12.0f; model.f_102814_.f_104202_ = 0.0f;

                // In realistic mode the hover values apply unblended; fastFactor only enters
                // through physicsScale and floatMotion.
                if (!isInteracting) { model.f_102811_.f_104203_ = hRightArmX; model.f_102812_.f_104203_ = hLeftArmX; model.f_102811_.f_104205_ = hRightArmZ; model.f_102812_.f_104205_ = hLeftArmZ; }
                model.f_102813_.f_104203_ = hRightLegX; model.f_102814_.f_104203_ = hLeftLegX; model.f_102813_.f_104205_ = hRightLegZ; model.f_102814_.f_104205_ = hLeftLegZ;

                syncArmor(model);
            }
        }
    }

    /**
     * Each limb and the torso starts at its current value and is blended toward a target pose
     * chosen by hanging state and which webs are attached. The blend weight comes from the
     * WEB_SWING attribute.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    public void onSetupAnimWebSwing(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch, CallbackInfo ci) {

        if (entity instanceof Player player) {
            // Vanilla does not reset the sideways leg pivots, so restore the defaults each frame.
            ((PlayerModel<?>) (Object) this).f_102814_.f_104200_ = 1.9f;
            ((PlayerModel<?>) (Object) this).f_102813_.f_104200_ = -1.9f;
            // Flying players leave here, after the pivot reset above, so flight poses never
            // receive web values.
            if (FlightVisualEvents.isPlayerFlying(player)) return;

            float swingAmount = 0f;
            // Any exception from the attribute lookup leaves swingAmount at 0, and the method then
            // returns below.
            try {
                // The attribute's presence is checked first so its value is only read when the
                // player has it.
                if (player.m_21204_().m_22171_(ModAttributes.WEB_SWING.get())) {
                    swingAmount = (float) player.m_21133_(ModAttributes.WEB_SWING.get());
                }
            } catch (Exception ignored) {}

            if (swingAmount <= 0) return;

            ClientAnimManager.WebAnimData wData = ClientAnimManager.getWeb(player);
            boolean isSwinging = wData.leftActive || wData.rightActive;
            if (!isSwinging) return;

            // The attribute value is kept to the 0–1 range: for example, 2.5 becomes 1 and 0.3
            // stays 0.3.
            float blend = Mth.m_14036_(swingAmount, 0f, 1f);
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;

            // isSwinging is already true here, so this reduces to m_6047_. When it holds, blend is
            // forced to 1 so the hanging targets fully replace the pose.
            boolean isHangingUpsideDown = player.m_6047_() && isSwinging;
            if (isHangingUpsideDown) {
                blend = 1.0f;
            }

            // These originals are captured before any write, so every blend below starts from the
            // pose as it was when this hook began.
            float oLAx = model.f_102812_.f_104203_, oLAy = model.f_102812_.f_104204_, oLAz = model.f_102812_.f_104205_;
            float oRAx = model.f_102811_.f_104203_, oRAy = model.f_102811_.f_104204_, oRAz = model.f_102811_.f_104205_;
            float oLLx = model.f_102814_.f_104203_, oLLy = model.f_102814_.f_104204_, oLLz = model.f_102814_.f_104205_;
            float oRLx = model.f_102813_.f_104203_, oRLy = model.f_102813_.f_104204_, oRLz = model.f_102813_.f_104205_;
            float oBx = model.f_102810_.f_104203_, oBy = model.f_102810_.f_104204_, oBz = model.f_102810_.f_104205_;

            float oLLxPos = model.f_102814_.f_104200_, oLLyPos = model.f_102814_.f_104201_, oLLzPos = model.f_102814_.f_104202_;
            float oRLxPos = model.f_102813_.f_104200_, oRLyPos = model.f_102813_.f_104201_, oRLzPos = model.f_102813_.f_104202_;

            // Default fallbacks
            float tLAx = oLAx, tLAy = oLAy, tLAz = oLAz;
            // Targets default to the originals, so any part a branch does not set stays unchanged
            // whatever the blend.
            float tRAx = oRAx, tRAy = oRAy, tRAz = oRAz;
            float tLLx = oLLx, tLLy = oLLy, tLLz = oLLz;
            float tRLx = oRLx, tRLy = oRLy, tRLz = oRLz;
            float tBx = oBx, tBy = oBy, tBz = oBz;
            float tLLxPos = oLLxPos, tLLyPos = oLLyPos, tLLzPos = oLLzPos;
            float tRLxPos = oRLxPos, tRLyPos = oRLyPos, tRLzPos = oRLzPos;

            if (isHangingUpsideDown) {
                tLAx = -1.2f;  tLAy = 0.6f;  tLAz = 0.0f;
                tRAx = -1.2f;  tRAy = -0.6f; tRAz = 0.0f;
                tBx = 0.0f;    tBy = 0f;    tBz = 0.0f; // Torso stays upright
                tLLx = 0.2f;   tLLy = 0.0f;   tLLz = 0.5f;
                // The hanging pose also moves the leg pivots: 5.5 and -5.5 sideways, 9 down and -3
                // along Z.
                tLLxPos = 5.5f;  tLLyPos = 9.0f; tLLzPos = -3.0f;
                tRLx = 0.2f;   tRLy = 0.0f;  tRLz = -0.5f;
                tRLxPos = -5.5f; tRLyPos = 9.0f; tRLzPos = -3.0f;
            } else if (isSwinging) {
                Vec3 vel = player.m_20184_();
                float velY = (float) vel.f_82480_;
                // Only X and Z velocity form the horizontal speed; for example, x 0.6 and z 0.8
                // give hSpeed 1.0.
                float hSpeed = (float) Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);

                // 1. DIVE DRAG: Moving down pushes legs UP towards the torso
                float descendDrag = Math.max(0.0f, -velY) * 0.9f;

                // 2. CLIMB DRAG: Moving up lets gravity throw legs BACK away from the torso
                float ascendDrag = Math.max(0.0f, velY) * 0.6f;

                // 3. FORWARD DRAG: Moving forward sweeps legs back
                float forwardDrag = hSpeed * 0.7f;

                // Combine to get the final limb pitch (X-axis)
                float freeLimbDragX = forwardDrag + descendDrag - ascendDrag;

                // Arm orbiting: extend arms out with speed and descent
                float freeArmSpread = (hSpeed * 0.5f) + (descendDrag * 0.5f);

                // Constrain values so limbs don't snap through the torso/head
                freeLimbDragX = Mth.m_14036_(freeLimbDragX, -0.4f, 1.3f);
                // Example: hSpeed 1.0 and velY -0.5 give drag 0.7 + 0.45 = 1.15, which is within
                // bounds, and spread 0.5 + 0.225 = 0.725. With hSpeed 2.0 the drag would be 1.85,
                // which is held at 1.3.
                freeArmSpread = Mth.m_14036_(freeArmSpread, 0f, 0.8f);

                // Both attached: the arms go to about -2.79 rad pitch and mirrored ±20 degree
                // roll, and the legs share the wind drag.
                if (wData.leftActive && wData.rightActive) {
                    // Both webs attached: both arms raised
                    tLAx = (float) Math.toRadians(-160); tRAx = (float) Math.toRadians(-160);
                    tLAz = (float) Math.toRadians(-20);  tRAz = (float) Math.toRadians(20);

                    // Apply Wind Drags to the Legs
                    tLLx = freeLimbDragX; // Wind sweeps both legs
                    tRLx = freeLimbDragX;
                    tLLz = -0.1f; tRLz = 0.1f; // Gentle outward splay
                } else if (wData.leftActive) {
                    // Left web only
                    tLAx = (float) Math.toRadians(-160); tLAz = (float) Math.toRadians(-15); tLAy = (float) Math.toRadians(10);
                    tRAx = freeLimbDragX; tRAz = freeArmSpread; // Right arm orbits freely

                    // The raised leg lifts further while climbing: ascendDrag 0.3 gives -1.5.
                    tLLx = -1.2f - ascendDrag; // Left leg raised
                    tRLx = freeLimbDragX; // Right leg reacts visually to the wind

                    tLLz = -0.1f; tRLz = 0.1f;
                } else if (wData.rightActive) {
                    // Right web only
                    tRAx = (float) Math.toRadians(-160); tRAz = (float) Math.toRadians(15); tRAy = (float) Math.toRadians(-10);
                    // The spread is negated because left-side roll mirrors the right.
                    tLAx = freeLimbDragX; tLAz = -freeArmSpread; // Left arm orbits freely

                    tRLx = -1.2f - ascendDrag; // Right leg raised
                    tLLx = freeLimbDragX; // Left leg reacts visually to the wind

                    tRLz = 0.1f; tLLz = -0.1f;
                }
            }

            // Each value mixes its original and target by blend: 0 keeps the original, and 1 takes
            // the target.
            model.f_102812_.f_104203_ = Mth.m_14179_(blend, oLAx, tLAx);
            model.f_102812_.f_104204_ = Mth.m_14179_(blend, oLAy, tLAy);
            model.f_102812_.f_104205_ = Mth.m_14179_(blend, oLAz, tLAz);

            model.f_102811_.f_104203_ = Mth.m_14179_(blend, oRAx, tRAx);
            model.f_102811_.f_104204_ = Mth.m_14179_(blend, oRAy, tRAy);
            model.f_102811_.f_104205_ = Mth.m_14179_(blend, oRAz, tRAz);

            model.f_102814_.f_104203_ = Mth.m_14179_(blend, oLLx, tLLx);
            model.f_102814_.f_104204_ = Mth.m_14179_(blend, oLLy, tLLy);
            model.f_102814_.f_104205_ = Mth.m_14179_(blend, oLLz, tLLz);

            model.f_102813_.f_104203_ = Mth.m_14179_(blend, oRLx, tRLx);
            model.f_102813_.f_104204_ = Mth.m_14179_(blend, oRLy, tRLy);
            model.f_102813_.f_104205_ = Mth.m_14179_(blend, oRLz, tRLz);

            model.f_102810_.f_104203_ = Mth.m_14179_(blend, oBx, tBx);
            model.f_102810_.f_104204_ = Mth.m_14179_(blend, oBy, tBy);
            model.f_102810_.f_104205_ = Mth.m_14179_(blend, oBz, tBz);

            // The sideways pivots were reset at the top, so with blend below 1 the hanging offsets
            // mix from ±1.9.
            model.f_102814_.f_104200_ = Mth.m_14179_(blend, oLLxPos, tLLxPos);
            model.f_102814_.f_104201_ = Mth.m_14179_(blend, oLLyPos, tLLyPos);
            model.f_102814_.f_104202_ = Mth.m_14179_(blend, oLLzPos, tLLzPos);

            model.f_102813_.f_104200_ = Mth.m_14179_(blend, oRLxPos, tRLxPos);
            model.f_102813_.f_104201_ = Mth.m_14179_(blend, oRLyPos, tRLyPos);
            model.f_102813_.f_104202_ = Mth.m_14179_(blend, oRLzPos, tRLzPos);

            // Arms holding an active web snap to their exact targets after blending, so a
            // WEB_SWING value below 1 only softens the free limbs, legs and torso.
            if (isSwinging && !isHangingUpsideDown) {
                if (wData.leftActive) {
                    model.f_102812_.f_104203_ = tLAx; model.f_102812_.f_104204_ = tLAy; model.f_102812_.f_104205_ = tLAz;
                }
                if (wData.rightActive) {
                    model.f_102811_.f_104203_ = tRAx; model.f_102811_.f_104204_ = tRAy; model.f_102811_.f_104205_ = tRAz;
                }
            }

            // Runs after the snap above, so the paired parts copy the final arm values.
            syncArmor(model);
        }
    }

    /**
     * Copies each of five edited parts onto its paired part with m_104315_, the same call used for
     * the hat layer. It must run after a hook's last edit, or the paired parts keep the pose they
     * had before that hook.
     */
    private void syncArmor(PlayerModel<?> model) {
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103378_.m_104315_(model.f_102810_);
    }
}

/*
 * Adjusts client rendering for the m_91288_ entity using ScaleManager. Hooks at the head and
 * return of bobView multiply the pose stack by the VIEW_BOBBING scale and then by its reciprocal.
 * getProjectionMatrix's 0.05F constant is reduced when the HITBOX_WIDTH scale is below one.
 */
package net.jalsanex.corewithstuff.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class MixinGameRenderer {

    @Inject(method = "bobView", at = @At("HEAD"))
    private void corewithstuff_preBobView(PoseStack poseStack, float partialTicks, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() instanceof Player player) {
            float scale = ScaleManager.computeScale(player, ScaleType.VIEW_BOBBING);
            // The return hook applies the same test, so either both hooks transform the stack or
            // neither does. This holds only while computeScale gives the same value at both
            // points.
            if (scale != 1.0F) {
                poseStack.m_85841_(scale, scale, scale);
            }
        }
    }

    /**
     * Runs after vanilla bobbing and undoes the extra scaling, so only the bob transforms stay
     * scaled and the rest of the view keeps its normal size.
     */
    @Inject(method = "bobView", at = @At("RETURN"))
    private void corewithstuff_postBobView(PoseStack poseStack, float partialTicks, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() instanceof Player player) {
            float scale = ScaleManager.computeScale(player, ScaleType.VIEW_BOBBING);
            if (scale != 1.0F) {
                poseStack.m_85841_(1.0F / scale, 1.0F / scale, 1.0F / scale);
            }
        }
    }

    /**
     * Replaces the 0.05F literal inside getProjectionMatrix, so only that constant is affected.
     */
    @ModifyConstant(method = "getProjectionMatrix", constant = @Constant(floatValue = 0.05F))
    private float corewithstuff_scaleNearClippingPlane(float originalNear) {
        Minecraft mc = Minecraft.m_91087_();

        // With no entity set, the constant stays at 0.05F.
        if (mc.m_91288_() != null) {

            float scale = ScaleManager.computeScale(mc.m_91288_(), ScaleType.HITBOX_WIDTH);

            if (scale < 1.0F) {

                // The 0.001F floor bounds how small the plane can get: scale 0.5 gives 0.025F,
                // while scale 0.01 gives 0.0005F, which is raised to 0.001F.
                return Math.max(0.001F, originalNear * scale);
            }
        }

        return originalNear;
    }
}

/*
 * Lets the studio freecam override camera placement: only while StudioCamera.active() is true,
 * StudioCamera.position(partialTick) is passed to the shadowed m_90581_ once Camera.setup has
 * finished.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.studio.StudioCamera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, priority = 1400)
public abstract class MixinCameraStudio {
    @Shadow
    protected abstract void m_90581_(Vec3 pos);

    /**
     * Injecting at TAIL makes this call the last one in setup, after whatever placement setup
     * itself did for that frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void corewithstuff$studioFreecam(BlockGetter level, Entity entity, boolean detached,
                                             boolean thirdPersonReverse, float partialTick, CallbackInfo callback) {
        if (!StudioCamera.active()) {
            return;
        }
        m_90581_(StudioCamera.position(partialTick));
    }
}

/*
 * Sets DeferredGBuffer's surface-write permission each time a vanilla shader is applied, based on
 * the shader's name.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.renderer.ShaderInstance;
import net.jalsanex.corewithstuff.client.events.DeferredGBuffer;
import net.jalsanex.corewithstuff.client.shader.SurfaceWriters;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On every vanilla ShaderInstance apply, allows surface writes only for shaders SurfaceWriters marks as surface writers. */
@Mixin(ShaderInstance.class)
public class MixinSurfaceWriteVanilla {

    /**
     * At HEAD, the permission is set before apply runs the rest of its body.
     */
    @Inject(method = "apply", at = @At("HEAD"))
    private void corewithstuff$gateSurfaceWrite(CallbackInfo ci) {
        if (!DeferredGBuffer.isBound()) {
            return;
        }
        // The name from m_173365_() is the key SurfaceWriters checks; with the G-buffer unbound,
        // nothing is changed.
        String name = ((ShaderInstance) (Object) this).m_173365_();
        DeferredGBuffer.allowSurfaceWrite(SurfaceWriters.writesSurface(name));
    }
}

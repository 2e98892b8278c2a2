/*
 * Hooks the end of Sodium's GlProgram.bind to set DeferredGBuffer's surface-write permission from
 * ChunkSurfaceGraft.
 */
package net.jalsanex.corewithstuff.mixin;

import net.jalsanex.corewithstuff.client.events.DeferredGBuffer;
import net.jalsanex.corewithstuff.client.shader.ChunkSurfaceGraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On every Sodium program bind, allows surface writes only when the chunk shader has been grafted. */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.gl.shader.GlProgram", remap = false)
public class MixinSurfaceWriteChunk {

    @Inject(method = "bind", at = @At("TAIL"), require = 0)
    private void corewithstuff$openSurfaceWrite(CallbackInfo ci) {
        // With the G-buffer unbound, the permission is left as it was.
        if (!DeferredGBuffer.isBound()) {
            return;
        }
        DeferredGBuffer.allowSurfaceWrite(ChunkSurfaceGraft.hasGrafted());
    }
}

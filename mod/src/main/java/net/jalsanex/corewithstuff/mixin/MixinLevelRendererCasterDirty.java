package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.jalsanex.corewithstuff.client.events.SpaceLightingRenderer;
import net.jalsanex.corewithstuff.client.events.StarlightCasterMesh;
import net.jalsanex.corewithstuff.client.events.VoxelShadowVolume;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the cached starlight-caster mesh, the voxel shadow volume and the
 * space lighting lights dirty whenever
 * {@code setBlocksDirty(minX,minY,minZ,maxX,maxY,maxZ)} marks a block range
 * for re-rendering.
 */
@Mixin(LevelRenderer.class)
public abstract class MixinLevelRendererCasterDirty {

    /**
     * Runs at HEAD so all three caches are invalidated before vanilla schedules the re-render of
     * the same range.
     */
    @Inject(method = "setBlocksDirty", at = @At("HEAD"))
    private void corewithstuff$onBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, CallbackInfo ci) {
        StarlightCasterMesh.markDirty(minX, minY, minZ, maxX, maxY, maxZ);
        VoxelShadowVolume.markDirty(minX, minY, minZ, maxX, maxY, maxZ);
        SpaceLightingRenderer.markLightsDirty();
    }
}

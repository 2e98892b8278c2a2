/*
 * Mixin accessor that exposes the DynamicTexture held in LightTexture's lightTexture field through
 * corewithstuff$lightTexture().
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightTexture.class)
public interface LightTextureAccessor {
    @Accessor("lightTexture")
    DynamicTexture corewithstuff$lightTexture();
}

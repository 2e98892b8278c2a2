/*
 * Mixin accessor reading TextureAtlas's texturesByName field.
 */
package net.jalsanex.corewithstuff.mixin;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a {@link TextureAtlas}'s live sprite map.
 */
@Mixin(TextureAtlas.class)
public interface TextureAtlasSpritesAccessor {
    /**
     * Returns the field's current value on each call, so a later reassignment of texturesByName is
     * seen by the next call.
     */
    @Accessor("texturesByName")
    Map<ResourceLocation, TextureAtlasSprite> corewithstuff$sprites();
}

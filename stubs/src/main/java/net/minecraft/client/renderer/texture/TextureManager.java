// Stand-in for Minecraft's TextureManager: only the members corewithstuff calls. Holds the
// registered textures by location; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /**
     * A replaced texture stays open, unlike the game's.
     */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }

    public void m_118513_(ResourceLocation location) { textures.remove(location); }

    /** The texture registered at the location, or null. */
    public AbstractTexture m_118506_(ResourceLocation location) { return textures.get(location); }
}

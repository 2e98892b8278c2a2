package net.jalsanex.corewithstuff.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// Boyut kimliğinden özel gökyüzü dokusuna eşleme
public class SkyboxManager {
    /**
     * Shared static map that lives for the whole client session.
     */
    public static final Map<ResourceLocation, ResourceLocation> CUSTOM_SKIES = new HashMap<>();
}

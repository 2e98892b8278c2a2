package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public class ClientEmojiHandler {

    public static final ConcurrentHashMap<String, ResourceLocation> EMOJI_TEXTURES = new ConcurrentHashMap<>();

    public static void handleEmojiData(String name, byte[] imageData) {
        // The packet arrives off the render thread; texture registration has to run on the client
        // thread, hence the hop.
        Minecraft.m_91087_().execute(() -> {
            
            // Empty data means the emoji was removed
            if (imageData.length == 0) {
                EMOJI_TEXTURES.remove(name);
                return;
            }

            try {
                
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
                // Bad image bytes throw here and land in the catch, leaving any earlier texture
                // for this name in place.
                NativeImage nativeImage = NativeImage.m_85058_(bais);
                
                DynamicTexture texture = new DynamicTexture(nativeImage);
                
                // Resource paths only accept lowercase letters, digits and a few symbols, so the
                // name is lowercased for the texture path; the map keeps the name as typed.
                ResourceLocation loc = new ResourceLocation("corewithstuff", "custom_emoji_" + name.toLowerCase(java.util.Locale.ROOT));
                Minecraft.m_91087_().m_91097_().m_118495_(loc, texture);
                
                // The map is stored after registration, so readers never see a location without a
                // texture.
                EMOJI_TEXTURES.put(name, loc);
            } catch (Exception e) {
                System.err.println("Failed to read emoji packet data for: " + name);
            }
        });
    }
}

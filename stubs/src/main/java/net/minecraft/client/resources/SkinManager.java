// Stand-in for Minecraft's SkinManager: only the members corewithstuff calls.
package net.minecraft.client.resources;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;

import net.minecraft.resources.ResourceLocation;

/** Reads the skin URLs a profile's "textures" property carries; nothing is downloaded here. */
public class SkinManager {
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) {
        Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> result = new EnumMap<>(MinecraftProfileTexture.Type.class);
        for (Property property : profile.getProperties().get("textures")) {
            try {
                JsonObject root = JsonParser.parseString(new String(Base64.getDecoder().decode(property.getValue()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject textures = root.getAsJsonObject("textures");
                for (MinecraftProfileTexture.Type type : MinecraftProfileTexture.Type.values()) {
                    // Only the url is read; authlib also keeps each texture's metadata.
                    if (textures != null && textures.has(type.name())) result.put(type, new MinecraftProfileTexture(textures.getAsJsonObject(type.name()).get("url").getAsString()));
                }
            } catch (RuntimeException ignored) {
            }
        }
        return result;
    }

    /** The location the downloaded texture is registered under. */
    public ResourceLocation m_118825_(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type) {
        return new ResourceLocation("minecraft", type.name().toLowerCase(java.util.Locale.ROOT) + "s/" + texture.getHash());
    }
}

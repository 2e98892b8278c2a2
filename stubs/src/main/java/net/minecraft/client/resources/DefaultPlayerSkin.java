// Stand-in for Minecraft's DefaultPlayerSkin: only the members corewithstuff calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
    /** One of the two default skins, picked by the id. */
    public static net.minecraft.resources.ResourceLocation m_118627_(java.util.UUID id) {
        return new net.minecraft.resources.ResourceLocation("minecraft", (id.hashCode() & 1) == 0 ? "textures/entity/steve.png" : "textures/entity/alex.png");
    }
}

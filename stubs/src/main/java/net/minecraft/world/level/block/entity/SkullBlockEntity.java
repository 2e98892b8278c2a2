// Stand-in for Minecraft's SkullBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.level.block.entity;

public class SkullBlockEntity {
    /**
     * Completes a profile from the profile service. The stand-in has no profile service (an
     * outside server): the profile is handed back as it is.
     */
    public static void m_155738_(com.mojang.authlib.GameProfile profile, java.util.function.Consumer<com.mojang.authlib.GameProfile> callback) {
        callback.accept(profile);
    }
}

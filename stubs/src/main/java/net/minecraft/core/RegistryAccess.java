// Stand-in for Minecraft's RegistryAccess: only the members corewithstuff calls.
package net.minecraft.core;

public interface RegistryAccess {
    /** The game's registries (the stand-in has one set, shared by server and client). */
    RegistryAccess INSTANCE = new RegistryAccess() { };

    default <E> Registry<E> m_175515_(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
        return net.minecraftforge.registries.ForgeRegistry.of(key);
    }
}

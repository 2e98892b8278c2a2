// Stand-in for Forge's ForgeRegistries: only the members corewithstuff calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
    public static class Keys {
    }
}

// Stand-in for Forge's ModConfig: only the members corewithstuff calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    public static class Type {
    }
}

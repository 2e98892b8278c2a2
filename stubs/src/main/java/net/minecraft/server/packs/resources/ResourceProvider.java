// Stand-in for Minecraft's ResourceProvider: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceProvider {
    java.util.Optional<Resource> m_213713_(net.minecraft.resources.ResourceLocation location);
}

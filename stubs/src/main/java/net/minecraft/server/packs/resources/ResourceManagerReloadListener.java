// Stand-in for Minecraft's ResourceManagerReloadListener: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override
    default void onReload(ResourceManager manager) { m_6213_(manager); }
}

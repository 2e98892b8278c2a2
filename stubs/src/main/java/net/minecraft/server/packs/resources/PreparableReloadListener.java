// Stand-in for Minecraft's PreparableReloadListener: a listener run when the server's data is (re)loaded.
package net.minecraft.server.packs.resources;

/**
 * Synchronous here; Minecraft's reload returns a future across executors.
 */
public interface PreparableReloadListener {
    /** Loads from the resources (the host calls it on start and on each reload, in order). */
    void onReload(ResourceManager manager);
}

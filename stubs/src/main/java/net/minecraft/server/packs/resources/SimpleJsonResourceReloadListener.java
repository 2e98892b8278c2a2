// Stand-in for Minecraft's SimpleJsonResourceReloadListener: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    /** Parses the JSON files. */
    protected final com.google.gson.Gson gson;
    /** The folder under data/<namespace>/ whose .json files this listener reads. */
    protected final String directory;

    public SimpleJsonResourceReloadListener(com.google.gson.Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** Called with every file of the folder, keyed by namespace:path without ".json". */
    protected abstract void m_5787_(java.util.Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> map,
                                    ResourceManager manager, net.minecraft.util.profiling.ProfilerFiller profiler);

    /** Reads every .json file of the folder and hands them to m_5787_. */
    @Override
    public void onReload(ResourceManager manager) {
        java.util.Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> map = new java.util.HashMap<>();
        String prefix = directory + "/";
        for (java.util.Map.Entry<net.minecraft.resources.ResourceLocation, Resource> e : manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(e.getKey().m_135827_(), path.substring(prefix.length(), path.length() - 5));
            try (java.io.Reader reader = new java.io.InputStreamReader(e.getValue().m_215507_(), java.nio.charset.StandardCharsets.UTF_8)) {
                com.google.gson.JsonElement json = com.google.gson.JsonParser.parseReader(reader);
                if (map.put(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (java.io.IOException | RuntimeException ex) {
                System.err.println("Couldn't parse data file " + id + " from " + e.getKey() + ": " + ex);
            }
        }
        // The profiler is null here, unlike Minecraft, which passes a real one, so m_5787_ must
        // not use it.
        m_5787_(map, manager, null);
    }
}

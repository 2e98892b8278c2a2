/*
 * Keeps a JSON map of feature ids to on/off flags in the Forge config directory. load starts each
 * id in GlobalFeatureScanner.KNOWN_FEATURES at false, then overlays the file's boolean entries, so
 * ids unknown to the scanner are kept too. save writes a given map back to the same path as
 * pretty-printed JSON.
 */
package net.jalsanex.corewithstuff.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Reads and writes the per-feature enable flags.
 * The file lives in the standard Forge config directory; known features
 * default to {@code false} when the file is missing or unreadable.
 */
public final class FeatureFlagFile {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private FeatureFlagFile() {}

    public static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("corewithstuff-features.json");
    }

    public static Map<String, Boolean> load() {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : GlobalFeatureScanner.KNOWN_FEATURES) {
            result.put(id, false);
        }
        Path p = path();
        if (!Files.isRegularFile(p)) return result;
        try (Reader r = Files.newBufferedReader(p)) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            // An empty file parses to null, which leaves the all-false defaults.
            if (obj == null) return result;
            for (String key : obj.keySet()) {
                try {
                    // An entry that cannot be read as a boolean throws and is skipped alone, so
                    // its id keeps its default and the other entries still load.
                    result.put(key, obj.get(key).getAsBoolean());
                } catch (RuntimeException ignored) { }
            }
        } catch (Exception ignored) { }
        return result;
    }

    public static void save(Map<String, Boolean> values) {
        JsonObject obj = new JsonObject();
        for (Map.Entry<String, Boolean> e : values.entrySet()) {
            obj.addProperty(e.getKey(), e.getValue());
        }
        try {
            Path p = path();
            // Creates the config directory if it is absent, so that opening the writer does not
            // fail.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p)) {
                GSON.toJson(obj, w);
            }
        } catch (Exception ignored) { }
    }
}

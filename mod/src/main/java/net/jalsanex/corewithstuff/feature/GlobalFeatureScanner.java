/*
 * Builds, once per run, the set of feature ids requested before datapacks load, merging three
 * sources into one static set. The first is the features set true in a JSON file in the config
 * folder, each stored as "builtin/" plus its key; if the file is missing it is written with every
 * known feature set to false. The second is the features.enabled array in each loaded mod file's
 * pack.mcmeta. The third is the same array in folders or zip archives under the game folder's
 * addonpacks. isRequested and getRequestedFeatures both call scanEarly first, so whichever runs
 * first triggers the scan.
 */
package net.jalsanex.corewithstuff.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public class GlobalFeatureScanner {
    private static final Set<String> REQUESTED_FEATURES = new HashSet<>();
    /**
     * Set before anything is read, so a scan that fails partway is not retried and every later
     * call returns at once.
     */
    private static boolean hasScanned = false;

    /**
     * Keys written to a newly created config file, each set to false; keys that are added to the
     * file by hand are read the same way.
     */
    public static final String[] KNOWN_FEATURES = {
            "quizia", "space_travel", "block_mixer", "elevator", "fabricator",
            "player_sensor", "plushie", "time_control", "scaling", "chromatix"
    };

    public static void scanEarly() {
        if (hasScanned) return;
        hasScanned = true;

        System.out.println("[CoreWithStuff] Pre-scanning features from Config and Mods...");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // 1. Load Player Preferences from Config File
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("corewithstuff-features.json");
        JsonObject jsonConfig = null;

        try {
            if (Files.exists(configPath)) {
                try (Reader reader = Files.newBufferedReader(configPath)) {
                    // Gson returns null for an empty file, and the null check below then skips the
                    // config entirely.
                    jsonConfig = gson.fromJson(reader, JsonObject.class);
                }
            } else {
                // First run! Generate the default config with everything set to FALSE
                jsonConfig = new JsonObject();
                for (String feature : KNOWN_FEATURES) {
                    jsonConfig.addProperty(feature, false);
                }
                try (Writer writer = Files.newBufferedWriter(configPath)) {
                    gson.toJson(jsonConfig, writer);
                }
            }

            if (jsonConfig != null) {
                for (String key : jsonConfig.keySet()) {
                    // Only keys whose value is true are kept, with a prefix: "elevator": true
                    // requests "builtin/elevator". An exception ends the loop through the catch
                    // below, and ids already added stay in the set.
                    if (jsonConfig.has(key) && jsonConfig.get(key).getAsBoolean()) {
                        REQUESTED_FEATURES.add("builtin/" + key);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[CoreWithStuff] Failed to load feature config!");
            e.printStackTrace();
        }

        // 2. Load Feature Requirements from pack.mcmeta
        ModList.get().getModFiles().forEach(modFileInfo -> {
            Path packMetaPath = modFileInfo.getFile().findResource("pack.mcmeta");
            if (Files.exists(packMetaPath)) {
                parsePackMcmeta(packMetaPath, gson, modFileInfo.getFile().getFileName());
            }
        });

        // 3. Scan addonpacks directory for .zip files and directories
        Path addonPacksDir = FMLPaths.GAMEDIR.get().resolve("addonpacks");
        // A missing addonpacks folder is not created; this source then adds nothing.
        if (Files.exists(addonPacksDir) && Files.isDirectory(addonPacksDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(addonPacksDir)) {
                for (Path addonPath : stream) {
                    String addonName = addonPath.getFileName().toString();

                    // A folder is read only through a pack.mcmeta at its top level, and other
                    // files that are not zips are passed over.
                    if (Files.isDirectory(addonPath)) {
                        // Unzipped folder datapack
                        Path mcmeta = addonPath.resolve("pack.mcmeta");
                        if (Files.exists(mcmeta)) {
                            parsePackMcmeta(mcmeta, gson, addonName);
                        }
                    } else if (addonName.endsWith(".zip")) {
                        // Zipped datapack
                        try (FileSystem fs = FileSystems.newFileSystem(addonPath, Collections.emptyMap())) {
                            // The archive is opened as its own file system only while its root
                            // pack.mcmeta is parsed. An archive that cannot be opened is skipped
                            // without stopping the loop over the folder.
                            Path mcmeta = fs.getPath("pack.mcmeta");
                            if (Files.exists(mcmeta)) {
                                parsePackMcmeta(mcmeta, gson, addonName);
                            }
                        } catch (Exception ignored) {}
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Adds each string of features.enabled as given, with no "builtin/" prefix, so a pack listing
     * "builtin/elevator" turns that feature on even when the config says false. Any read or parse
     * error is swallowed, and ids added before it stay.
     */
    private static void parsePackMcmeta(Path packMetaPath, Gson gson, String sourceName) {
        try (Reader reader = Files.newBufferedReader(packMetaPath)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json.has("features") && json.get("features").isJsonObject()) {
                JsonObject features = json.getAsJsonObject("features");
                if (features.has("enabled") && features.get("enabled").isJsonArray()) {
                    for (JsonElement element : features.getAsJsonArray("enabled")) {
                        String featureId = element.getAsString();

                        // add returns false for an id that the config or an earlier pack already
                        // supplied, so the message names only the first source that brought the id
                        // in.
                        if (REQUESTED_FEATURES.add(featureId)) {
                            System.out.println("[CoreWithStuff] Overriding player config: Feature '" + featureId + "' was force-enabled by " + sourceName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Runs the scan on first use, so the answer does not depend on whether scanEarly was called
     * beforehand.
     */
    public static boolean isRequested(String featureId) {
        scanEarly();
        return REQUESTED_FEATURES.contains(featureId);
    }

    public static Set<String> getRequestedFeatures() {
        scanEarly();
        // Returns the static set itself, so the caller sees exactly what isRequested checks.
        return REQUESTED_FEATURES;
    }
}

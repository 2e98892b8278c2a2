/*
 * Finds custom potion and effect JSON files before any world loads. It looks under
 * data/<namespace>/cws_potions and cws_effects in loaded mod files, game/cws_packs,
 * game/datapacks, the dedicated server world's datapacks and every save's datapacks. bootstrap
 * runs the scans once; the public getters call it lazily. Each file's text is kept in a
 * StartupJson. Duplicate data roots and files are dropped using canonical path keys, so the first
 * scan to reach them keeps its source label and priority. The final list is sorted by descending
 * priority, then source, then path.
 */
package net.jalsanex.corewithstuff.startup;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

public final class CwsStartupManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Higher numbers sort first after bootstrap. A cws_packs file (400) therefore comes before a
     * world datapack file (300), a global datapack file (200) and a mod jar file (100).
     */
    private static final int PRIORITY_MOD_JAR = 100;
    private static final int PRIORITY_GLOBAL_DATAPACK = 200;
    private static final int PRIORITY_WORLD_DATAPACK = 300;
    private static final int PRIORITY_CWS_PACK = 400;

    /**
     * Static state filled only by bootstrap. SCANNED_DATA_ROOTS stops a data folder from being
     * walked twice, and ENTRY_KEYS stops one JSON file from being added twice when it is reached
     * by different paths.
     */
    private static final List<StartupJson> ENTRIES = new ArrayList<>();
    private static final Set<String> SCANNED_DATA_ROOTS = new HashSet<>();
    private static final Set<String> ENTRY_KEYS = new HashSet<>();
    private static boolean bootstrapped = false;

    private CwsStartupManager() {
    }

    /**
     * The flag is set before scanning begins. A reentrant call on the same thread therefore
     * returns immediately, and a scan that throws is never retried. Scan order matters because
     * deduplication keeps whichever source reaches a path first.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;

        Path gameDir = FMLPaths.GAMEDIR.get().toAbsolutePath().normalize();
        scanLoadedMods();
        scanPackContainer(gameDir.resolve("cws_packs"), "game/cws_packs", PRIORITY_CWS_PACK);
        scanPackContainer(gameDir.resolve("datapacks"), "game/datapacks", PRIORITY_GLOBAL_DATAPACK);
        scanDedicatedServerWorld(gameDir);
        scanIntegratedWorlds(gameDir.resolve("saves"));

        // reversed() applies only to the priority comparison. Source and relative path then break
        // ties in ascending string order.
        ENTRIES.sort(Comparator.comparingInt(StartupJson::priority).reversed()
                .thenComparing(StartupJson::source)
                .thenComparing(StartupJson::relativePath));

        long potionCount = ENTRIES.stream().filter(entry -> entry.category.equals("potions")).count();
        long effectCount = ENTRIES.stream().filter(entry -> entry.category.equals("effects")).count();
        LOGGER.info("CWS startup datapack scan: {} potion JSON(s), {} effect JSON(s), {} total definition(s). Canonical path: data/<namespace>/cws_potions/", potionCount, effectCount, ENTRIES.size());
        if (potionCount == 0L) {
            LOGGER.info("No custom potion definitions found. Put potion JSON files in data/<namespace>/cws_potions/ inside the mod or a datapack and restart Minecraft/server.");
        }
    }

    /**
     * The category goes through the same normalisation as entries. For example, " Mob_Effect"
     * becomes "effects". An unknown category gives an empty unmodifiable list.
     */
    public static List<StartupJson> getJsons(String category) {
        bootstrap();
        String normalized = normalizeCategory(category);
        List<StartupJson> result = new ArrayList<>();
        for (StartupJson entry : ENTRIES) {
            if (entry.category.equals(normalized)) {
                result.add(entry);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns an unmodifiable copy, so later changes to ENTRIES do not show through.
     */
    public static List<StartupJson> getAllJsons() {
        bootstrap();
        return Collections.unmodifiableList(new ArrayList<>(ENTRIES));
    }

    /**
     * Several mods packed in one file share a single scan, because files are deduplicated by their
     * string form. A Throwable from any mod is logged and skipped, so one bad mod file does not
     * stop the others.
     */
    private static void scanLoadedMods() {
        Set<String> visited = new HashSet<>();
        for (IModInfo mod : ModList.get().getMods()) {
            try {
                IModFileInfo fileInfo = ModList.get().getModFileById(mod.getModId());
                if (fileInfo == null || fileInfo.getFile() == null) {
                    continue;
                }
                String key = String.valueOf(fileInfo.getFile());
                if (!visited.add(key)) {
                    continue;
                }
                Path data = fileInfo.getFile().findResource("data");
                scanDataRoot(data, "mod:" + mod.getModId() + "/data", PRIORITY_MOD_JAR);
            } catch (Throwable error) {
                LOGGER.warn("Could not inspect mod {} for CWS potion/effect data", mod.getModId(), error);
            }
        }
    }

    /**
     * The world folder comes from level-name in server.properties. It stays "world" when the file
     * is absent, unreadable or has a blank value. On a client with no such folder,
     * scanPackContainer simply returns.
     */
    private static void scanDedicatedServerWorld(Path gameDir) {
        String levelName = "world";
        Path propertiesPath = gameDir.resolve("server.properties");
        if (Files.isRegularFile(propertiesPath)) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(propertiesPath, StandardCharsets.UTF_8)) {
                properties.load(reader);
                String configured = properties.getProperty("level-name");
                if (configured != null && !configured.isBlank()) {
                    levelName = configured.trim();
                }
            } catch (IOException error) {
                LOGGER.warn("Could not read server.properties while locating CWS startup datapacks", error);
            }
        }
        scanPackContainer(gameDir.resolve(levelName).normalize().resolve("datapacks"), "world:" + levelName, PRIORITY_WORLD_DATAPACK);
    }

    /**
     * Every save folder is scanned in sorted order, so each world's datapacks load at startup
     * whichever world is opened later.
     */
    private static void scanIntegratedWorlds(Path savesDir) {
        if (!Files.isDirectory(savesDir)) {
            return;
        }
        try (Stream<Path> worlds = Files.list(savesDir)) {
            worlds.filter(Files::isDirectory)
                    .sorted()
                    .forEach(world -> scanPackContainer(world.resolve("datapacks"), "save:" + world.getFileName(), PRIORITY_WORLD_DATAPACK));
        } catch (IOException error) {
            LOGGER.warn("Could not scan save folders for CWS startup datapacks", error);
        }
    }

    /**
     * The container is first treated as a pack itself, reading container/data. Then each child is
     * treated as a pack. For example, datapacks/pack.zip gets the source
     * "game/datapacks/pack.zip".
     */
    private static void scanPackContainer(Path container, String sourcePrefix, int priority) {
        if (!Files.isDirectory(container)) {
            return;
        }
        scanPackRoot(container, sourcePrefix, priority);
        try (Stream<Path> children = Files.list(container)) {
            children.sorted().forEach(child -> scanExternalPack(child, sourcePrefix + "/" + child.getFileName(), priority));
        } catch (IOException error) {
            LOGGER.warn("Could not scan CWS datapack container {}", container, error);
        }
    }

    /**
     * Only directories and archives whose names end in .zip or .jar, in any letter case, are read.
     * Archives are opened as zip file systems and scanned from their root.
     */
    private static void scanExternalPack(Path packPath, String source, int priority) {
        if (Files.isDirectory(packPath)) {
            scanPackRoot(packPath, source, priority);
            return;
        }
        if (!Files.isRegularFile(packPath)) {
            return;
        }
        String name = packPath.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!name.endsWith(".zip") && !name.endsWith(".jar")) {
            return;
        }
        try (FileSystem fs = FileSystems.newFileSystem(packPath)) {
            scanPackRoot(fs.getPath("/"), source, priority);
        } catch (Exception error) {
            LOGGER.warn("Could not read CWS datapack archive {}", packPath, error);
        }
    }

    /**
     * A folder that is itself named "data" is used as the data root. Anything else has "data"
     * appended to both the path and the source label. An archive root has no file name, so it
     * takes the second branch.
     */
    private static void scanPackRoot(Path packRoot, String source, int priority) {
        if (packRoot == null || !Files.isDirectory(packRoot)) {
            return;
        }
        Path fileName = packRoot.getFileName();
        if (fileName != null && "data".equalsIgnoreCase(fileName.toString())) {
            scanDataRoot(packRoot, source, priority);
        } else {
            scanDataRoot(packRoot.resolve("data"), source + "/data", priority);
        }
    }

    /**
     * Each namespace folder under the data root is checked on its own. Only its cws_potions and
     * cws_effects subfolders are read, and the category labels are fixed at this point.
     */
    private static void scanDataRoot(Path dataRoot, String source, int priority) {
        if (dataRoot == null || !Files.isDirectory(dataRoot)) {
            return;
        }
        String rootKey = canonicalKey(dataRoot);
        if (!SCANNED_DATA_ROOTS.add(rootKey)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(dataRoot)) {
            namespaces.filter(Files::isDirectory)
                    .sorted()
                    .forEach(namespaceDir -> {
                        // Folder names are trimmed and lower-cased before validation. As a result,
                        // "MyMod" is accepted as the namespace "mymod".
                        String namespace = normalizeSegment(namespaceDir.getFileName().toString());
                        if (!isValidNamespace(namespace)) {
                            return;
                        }
                        scanCategoryRoot(namespaceDir.resolve("cws_potions"), namespace, "potions", source + "/" + namespace + "/cws_potions", priority);
                        scanCategoryRoot(namespaceDir.resolve("cws_effects"), namespace, "effects", source + "/" + namespace + "/cws_effects", priority);
                    });
        } catch (IOException error) {
            LOGGER.warn("Could not scan CWS data root {}", dataRoot, error);
        }
    }

    /**
     * The walk is recursive and sorted, so entry order is deterministic. The relative path always
     * uses forward slashes. For example, cws_potions/sub/fire.json is stored as "sub/fire.json".
     */
    private static void scanCategoryRoot(Path root, String namespace, String category, String source, int priority) {
        if (root == null || !Files.isDirectory(root)) {
            return;
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile)
                    .filter(CwsStartupManager::isJson)
                    .sorted()
                    .forEach(file -> addEntry(namespace, normalizeCategory(category), root.relativize(file).toString().replace('\\', '/'), source, file, priority));
        } catch (IOException error) {
            LOGGER.warn("Could not scan CWS startup category root {}", root, error);
        }
    }

    private static void addEntry(String namespace, String category, String relativePath, String source, Path file, int priority) {
        if (!isValidNamespace(namespace) || category.isBlank()) {
            return;
        }
        try {
            // The file is read before the duplicate check. If the read fails, the error is logged
            // and the key is not recorded, so a later path to the same file can still try again.
            String content = Files.readString(file, StandardCharsets.UTF_8);
            String key = canonicalKey(file);
            if (!ENTRY_KEYS.add(key)) {
                return;
            }
            ENTRIES.add(new StartupJson(namespace, category, relativePath, source, content, priority));
            LOGGER.debug("Discovered CWS {} definition {} from {}", category, namespace + ":" + relativePath, source);
        } catch (Exception error) {
            LOGGER.warn("Could not read CWS startup JSON {}", file, error);
        }
    }

    private static boolean isJson(Path path) {
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json");
    }

    private static String normalizeCategory(String value) {
        String normalized = normalizeSegment(value);
        return switch (normalized) {
            case "potion" -> "potions";
            case "effect", "mob_effect", "mob_effects" -> "effects";
            default -> normalized;
        };
    }

    /**
     * Relies on the ResourceLocation constructor throwing a RuntimeException for characters not
     * allowed in a namespace. The "cws_probe" path is only there to complete a valid location.
     */
    private static boolean isValidNamespace(String namespace) {
        try {
            new ResourceLocation(namespace, "cws_probe");
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static String normalizeSegment(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Tries three keys, from strongest to weakest. The first is the real path, which resolves
     * links and requires the file to exist. If that fails, it uses the absolute normalised URI,
     * and finally the plain string. Paths inside archives produce URIs that include the archive,
     * so identical entries in different archives stay distinct.
     */
    private static String canonicalKey(Path path) {
        try {
            return path.toRealPath().toUri().normalize().toString();
        } catch (Exception ignored) {
            try {
                return path.toAbsolutePath().normalize().toUri().normalize().toString();
            } catch (Exception ignoredAgain) {
                return String.valueOf(path);
            }
        }
    }

    /**
     * Immutable record of one discovered JSON file. It holds the raw text plus where it came from;
     * parsing is left to callers.
     */
    public static final class StartupJson {
        private final String namespace;
        private final String category;
        private final String relativePath;
        private final String source;
        private final String content;
        private final int priority;

        private StartupJson(String namespace, String category, String relativePath, String source, String content, int priority) {
            this.namespace = namespace;
            this.category = category;
            this.relativePath = relativePath;
            this.source = source;
            this.content = content;
            this.priority = priority;
        }

        public String namespace() {
            return namespace;
        }

        public String category() {
            return category;
        }

        public String relativePath() {
            return relativePath;
        }

        public String source() {
            return source;
        }

        public String content() {
            return content;
        }

        public int priority() {
            return priority;
        }

        /**
         * Joins the source and the relative path with "!". For example,
         * "game/datapacks/pack.zip/data/mymod/cws_potions!sub/fire.json".
         */
        public String description() {
            return source + "!" + relativePath;
        }
    }
}

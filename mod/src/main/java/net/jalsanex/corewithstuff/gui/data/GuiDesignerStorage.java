/*
 * Saves, verifies, reads back and lists menu definitions stored as JSON files in a generated
 * datapack folder under a server directory. Saving parses and re-serializes the input, validates
 * it, backs up any existing file, replaces the target through a temporary file, then reloads it
 * with loadSaved; if that read-back fails, the backup is restored. loadSaved also hands each valid
 * definition to GuiManager.putRuntime, so a successful save or load updates the runtime copy too.
 * Discovery walks the pack's data folders, and resolveMenuId and menuSuggestions merge those ids
 * with GuiManager.GUIS so a menu can be named by full id, bare path or file path.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class GuiDesignerStorage {
    /**
     * Folder name joined to the server directory from packRoot; every menu file, backup and
     * pack.mcmeta lives beneath it.
     */
    private static final String PACK_NAME = "cws_generated_menus";
    /**
     * After each new backup, all but this many newest backups for that menu are deleted.
     */
    private static final int MAX_BACKUPS_PER_MENU = 20;
    /**
     * Millisecond stamps make backup names sort in time order; two backups in the same millisecond
     * share a name, and the second overwrites the first.
     */
    private static final DateTimeFormatter BACKUP_STAMP =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    private GuiDesignerStorage() {}

    /**
     * On failure both definition and path are null; on success definition is the copy read back
     * from disk, not the one parsed from the caller's input.
     */
    public record SaveResult(boolean success, String message,
                             GuiDefinition definition, Path path) {
        static SaveResult error(String message) {
            return new SaveResult(false, message, null, null);
        }

        static SaveResult success(ResourceLocation id, GuiDefinition definition,
                                  Path path, long warnings) {
            // Worked example: 0 warnings gives no suffix, 1 gives " (1 warning)", 3 gives " (3
            // warnings)".
            String suffix = warnings == 0 ? "" :
                    " (" + warnings + " warning" + (warnings == 1 ? "" : "s") + ")";
            return new SaveResult(true,
                    "Saved and verified " + id + suffix + " → data/" + id.m_135827_() +
                    "/cws_menu/" + id.m_135815_() + ".json",
                    definition, path);
        }
    }

    /**
     * Same shape as SaveResult: failures carry null definition and path.
     */
    public record LoadResult(boolean success, String message,
                             GuiDefinition definition, Path path) {
        static LoadResult error(String message) {
            return new LoadResult(false, message, null, null);
        }

        static LoadResult success(GuiDefinition definition, Path path) {
            return new LoadResult(true, "Loaded " + path.getFileName(), definition, path);
        }
    }

    /**
     * Reports every parse, validation and I/O failure through the returned SaveResult instead of
     * throwing; server, id and json must all be non-null.
     */
    public static SaveResult save(MinecraftServer server, ResourceLocation id, String json) {
        if (server == null || id == null || json == null) {
            return SaveResult.error("Missing server, menu ID, or JSON.");
        }
        // The limit counts string characters (1,048,576), not encoded bytes.
        if (json.length() > 1024 * 1024) {
            return SaveResult.error("Definition exceeds the 1 MiB safety limit.");
        }

        final GuiDefinition definition;
        final String normalizedJson;
        // The parse, serialize, parse round trip means the stored text is GuiManager's own
        // serialized form and the validated definition is exactly what that text parses to.
        try {
            GuiDefinition parsed = GuiManager.fromJson(json);
            normalizedJson = GuiManager.toJson(parsed);
            definition = GuiManager.fromJson(normalizedJson);
        } catch (RuntimeException malformed) {
            return SaveResult.error("Invalid JSON: " + safeMessage(malformed));
        }

        var issues = GuiManager.validate(id, definition);
        if (GuiDefinitionValidator.hasErrors(issues)) {
            StringBuilder message = new StringBuilder("Validation failed:");
            // Only the first eight ERROR issues appear in the message; warnings never block a
            // save.
            issues.stream()
                    .filter(issue -> issue.severity() == GuiDefinitionValidator.Severity.ERROR)
                    .limit(8)
                    .forEach(issue -> message.append("\n").append(issue.path())
                            .append(": ").append(issue.message()));
            return SaveResult.error(message.toString());
        }

        Path packRoot = packRoot(server);
        Path target = menuPath(server, id);
        // menuPath normalizes its result, so an id whose path climbs out with ".." segments ends
        // outside the pack root and is refused here.
        if (!target.startsWith(packRoot.normalize())) {
            return SaveResult.error("Unsafe menu path.");
        }

        Path backup = null;
        boolean replaced = false;
        try {
            Files.createDirectories(target.getParent());

            Path metadata = packRoot.resolve("pack.mcmeta");
            // pack.mcmeta is written only when absent; an existing one is left as is.
            if (!Files.exists(metadata)) {
                Files.createDirectories(packRoot);
                Files.writeString(metadata,
                        "{\n  \"pack\": {\n    \"pack_format\": 15,\n    \"description\": \"CWS in-game generated menus\"\n  }\n}\n",
                        StandardCharsets.UTF_8);
            }

            String normalized = normalizedJson + System.lineSeparator();
            // Returns null when no earlier file exists, which later tells restorePrevious to
            // delete rather than restore.
            backup = createBackup(target);
            // The ".json.tmp" name does not end in ".json", so discovery never lists a leftover
            // temporary file.
            Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
            Files.writeString(temporary, normalized, StandardCharsets.UTF_8);
            try {
                // An atomic replace is tried first; if the filesystem refuses it, a plain
                // replacing move is used.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException noAtomicMove) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            // From here the target holds the new text, so later I/O failures must roll back;
            // failures before this leave the old file untouched.
            replaced = true;

            // Reading back through loadSaved re-parses, revalidates and registers the stored file,
            // so success proves the on-disk copy works, not just the in-memory one.
            LoadResult persisted = loadSaved(server, id);
            if (!persisted.success()) {
                String rollback = restorePrevious(target, backup);
                return SaveResult.error("File failed persisted read-back verification and was rolled back: "
                        + persisted.message() + rollback);
            }
            // Warnings are counted on the persisted definition, matching what later loads will
            // see.
            var persistedIssues = GuiManager.validate(id, persisted.definition());
            long warningCount = persistedIssues.stream()
                    .filter(issue -> issue.severity() == GuiDefinitionValidator.Severity.WARNING)
                    .count();
            return SaveResult.success(id, persisted.definition(), target, warningCount);
        } catch (IOException io) {
            String rollback = replaced ? restorePrevious(target, backup) : "";
            return SaveResult.error("Could not write generated datapack: " + safeMessage(io) + rollback);
        }
    }

    public static Path packRoot(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78180_).resolve(PACK_NAME).normalize();
    }

    /**
     * Example: id corewithstuff:shop/main maps to
     * <root>/data/corewithstuff/cws_menu/shop/main.json.
     */
    public static Path menuPath(MinecraftServer server, ResourceLocation id) {
        Path root = packRoot(server);
        return root.resolve("data")
                .resolve(id.m_135827_())
                .resolve("cws_menu")
                .resolve(id.m_135815_() + ".json")
                .normalize();
    }

    public static Set<ResourceLocation> discoverSavedMenuIds(MinecraftServer server) {
        // Ordered by the id's string form so callers get a stable, sorted listing.
        TreeSet<ResourceLocation> result = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        if (server == null) return result;
        Path dataRoot = packRoot(server).resolve("data");
        if (!Files.isDirectory(dataRoot)) return result;
        // An IOException while listing ends discovery quietly and returns the ids found so far.
        try (Stream<Path> namespaces = Files.list(dataRoot)) {
            for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                String namespace = namespaceDir.getFileName().toString();
                Path menuRoot = namespaceDir.resolve("cws_menu");
                if (!Files.isDirectory(menuRoot)) continue;
                try (Stream<Path> files = Files.walk(menuRoot)) {
                    files.filter(Files::isRegularFile)
                            .filter(path -> path.getFileName().toString().endsWith(".json"))
                            .filter(path -> !path.toString().contains(".cws_backups"))
                            .forEach(path -> {
                                // Nested files keep their subfolders, and backslashes become
                                // slashes, so shop\main.json yields the path shop/main on any
                                // platform.
                                String relative = menuRoot.relativize(path).toString()
                                        .replace('\\', '/');
                                relative = stripJson(relative);
                                // File names that do not form an id (tryBuild gives null) are
                                // skipped.
                                ResourceLocation id = tryBuild(namespace, relative);
                                if (id != null) result.add(id);
                            });
                }
            }
        } catch (IOException ignored) {}
        return result;
    }

    /**
     * Checks only that the file exists; it does not parse or validate it.
     */
    public static boolean hasSaved(MinecraftServer server, ResourceLocation id) {
        return server != null && id != null && Files.isRegularFile(menuPath(server, id));
    }

    public static LoadResult loadSaved(MinecraftServer server, ResourceLocation id) {
        if (server == null || id == null) return LoadResult.error("Missing server or menu ID.");
        Path target = menuPath(server, id);
        if (!target.startsWith(packRoot(server))) return LoadResult.error("Unsafe menu path.");
        if (!Files.isRegularFile(target)) {
            return LoadResult.error("No generated menu file exists for '" + id + "'.");
        }
        try {
            String source = Files.readString(target, StandardCharsets.UTF_8);
            GuiDefinition definition = GuiManager.fromJson(source);
            var issues = GuiManager.validate(id, definition);
            if (GuiDefinitionValidator.hasErrors(issues)) {
                StringBuilder message = new StringBuilder("Saved menu is invalid:");
                issues.stream()
                        .filter(issue -> issue.severity() == GuiDefinitionValidator.Severity.ERROR)
                        .limit(8)
                        .forEach(issue -> message.append("\n").append(issue.path())
                                .append(": ").append(issue.message()));
                return LoadResult.error(message.toString());
            }
            // A file that parses and validates is still reported as failed if runtime registration
            // is refused.
            if (!GuiManager.putRuntime(id, definition)) {
                return LoadResult.error("Saved menu failed runtime registration.");
            }
            return LoadResult.success(definition, target);
        } catch (IOException | RuntimeException error) {
            return LoadResult.error("Could not load saved menu: " + safeMessage(error));
        }
    }

    /**
     * Tries three input forms in order: a datapack file path, a namespaced id, then a bare path
     * looked up among known ids; returns null for null or blank input.
     */
    public static ResourceLocation resolveMenuId(MinecraftServer server, String input) {
        if (input == null) return null;
        String value = input.trim().replace('\\', '/');
        while (value.startsWith("/")) value = value.substring(1);
        if (value.isBlank()) return null;

        String lower = value.toLowerCase(Locale.ROOT);
        // Example: "packs/x/data/foo/cws_menu/a/b.json" gives tail "foo/cws_menu/a/b.json",
        // menuMarker 3, namespace "foo", path "a/b", so foo:a/b. The search ignores case, but
        // substrings are cut from the original text; menuMarker > 0 demands a non-empty namespace.
        int dataMarker = lower.indexOf("data/");
        if (dataMarker >= 0) {
            String tail = value.substring(dataMarker + "data/".length());
            int menuMarker = tail.toLowerCase(Locale.ROOT).indexOf("/cws_menu/");
            if (menuMarker > 0) {
                String namespace = tail.substring(0, menuMarker);
                String path = stripJson(tail.substring(menuMarker + "/cws_menu/".length()));
                ResourceLocation parsed = tryBuild(namespace, path);
                if (parsed != null) return parsed;
            }
        }

        value = stripJson(value);
        if (value.startsWith("cws_menu/")) value = value.substring("cws_menu/".length());
        // "foo:cws_menu/x" is read as foo:x; if the text does not parse, the bare-path lookup
        // below still runs.
        if (value.contains(":")) {
            ResourceLocation direct = ResourceLocation.m_135820_(value);
            if (direct != null) {
                if (direct.m_135815_().startsWith("cws_menu/")) {
                    return tryBuild(direct.m_135827_(),
                            direct.m_135815_().substring("cws_menu/".length()));
                }
                return direct;
            }
        }

        // Example: "main" known only as foo:main resolves to foo:main; if both foo:main and
        // bar:main exist, no single match remains and corewithstuff:main is returned.
        String barePath = value;
        Set<ResourceLocation> known = new LinkedHashSet<>(GuiManager.GUIS.keySet());
        known.addAll(discoverSavedMenuIds(server));
        List<ResourceLocation> matches = known.stream()
                .filter(id -> id.m_135815_().equals(barePath))
                .toList();
        if (matches.size() == 1) return matches.get(0);

        // No unique match: fall back to the mod's own namespace.
        return tryBuild("corewithstuff", barePath);
    }

    /**
     * Order of suggestions: every full id sorted by text, then bare paths that occur under just
     * one namespace, then each id's datapack file path.
     */
    public static List<String> menuSuggestions(MinecraftServer server) {
        Set<ResourceLocation> ids = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        ids.addAll(GuiManager.GUIS.keySet());
        ids.addAll(discoverSavedMenuIds(server));
        List<String> suggestions = new ArrayList<>();
        Set<String> uniquePaths = new LinkedHashSet<>();
        Set<String> duplicatePaths = new LinkedHashSet<>();
        for (ResourceLocation id : ids) {
            suggestions.add(id.toString());
            // A path already seen under another namespace is marked duplicate, so bare paths that
            // would resolve ambiguously are not offered.
            if (!uniquePaths.add(id.m_135815_())) duplicatePaths.add(id.m_135815_());
        }
        for (String path : uniquePaths) if (!duplicatePaths.contains(path)) suggestions.add(path);
        for (ResourceLocation id : ids) {
            suggestions.add("data/" + id.m_135827_() + "/cws_menu/" + id.m_135815_() + ".json");
        }
        return suggestions;
    }

    private static ResourceLocation tryBuild(String namespace, String path) {
        if (namespace == null || path == null) return null;
        return ResourceLocation.m_135820_(namespace + ":" + path);
    }

    /**
     * Example: <dir>/shop/main.json is copied to <dir>/shop/.cws_backups/main/<stamp>.json;
     * returns null and copies nothing when the target is not an existing file.
     */
    private static Path createBackup(Path target) throws IOException {
        if (!Files.isRegularFile(target)) return null;
        Path backupDir = target.getParent().resolve(".cws_backups")
                .resolve(stripJson(target.getFileName().toString()));
        Files.createDirectories(backupDir);
        Path backup = backupDir.resolve(BACKUP_STAMP.format(LocalDateTime.now()) + ".json");
        Files.copy(target, backup, StandardCopyOption.REPLACE_EXISTING);
        try (Stream<Path> stream = Files.list(backupDir)) {
            // Newest first by modification time; a file whose time cannot be read gets
            // Long.MIN_VALUE, sorts last and is among the first pruned.
            List<Path> backups = stream.filter(Files::isRegularFile)
                    .sorted(Comparator.comparingLong(GuiDesignerStorage::lastModifiedSafe).reversed())
                    .toList();
            // With 23 backups, indexes 20, 21 and 22, the three oldest, are deleted.
            for (int index = MAX_BACKUPS_PER_MENU; index < backups.size(); index++) {
                Files.deleteIfExists(backups.get(index));
            }
        }
        return backup;
    }

    /**
     * Never throws; returns a short suffix describing the outcome, which save appends to its error
     * message.
     */
    private static String restorePrevious(Path target, Path backup) {
        try {
            // No backup means the target did not exist before this save, so removing it restores
            // the earlier state.
            if (backup == null || !Files.isRegularFile(backup)) {
                Files.deleteIfExists(target);
                return " (new invalid file removed)";
            }
            // The backup is copied, not moved, so it stays available after the restore.
            Path temporary = target.resolveSibling(target.getFileName() + ".rollback.tmp");
            Files.copy(backup, temporary, StandardCopyOption.REPLACE_EXISTING);
            try {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException noAtomicMove) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return " (previous file restored)";
        } catch (IOException rollbackError) {
            return " (rollback also failed: " + safeMessage(rollbackError) + ")";
        }
    }

    private static String stripJson(String name) {
        return name.endsWith(".json") ? name.substring(0, name.length() - ".json".length()) : name;
    }

    private static long lastModifiedSafe(Path path) {
        // A file whose time cannot be read sorts as oldest instead of aborting the sort.
        try { return Files.getLastModifiedTime(path).toMillis(); }
        catch (IOException ignored) { return Long.MIN_VALUE; }
    }

    /**
     * Falls back to the exception's simple class name when its message is null or blank, so error
     * text is never empty.
     */
    private static String safeMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
    }
}

/*
 * Stores prefabs as one UTF-8 .json file per name under corewithstuff/gui_studio_prefabs in the
 * Forge config directory. Each name passes through sanitize before it becomes a path, so read,
 * write and delete agree on file names, and list strips the .json suffix back off. Writes go to a
 * .tmp sibling that is then moved over the target. Failures come back as an empty list, null or
 * false and are not thrown.
 */
package net.jalsanex.corewithstuff.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public final class CwsGuiPrefabStorage {

    private static final Path ROOT = FMLPaths.CONFIGDIR.get()
            .resolve("corewithstuff").resolve("gui_studio_prefabs");

    private CwsGuiPrefabStorage() {}

    public static List<String> list() {
        try {
            // Creates the folder on first use, so listing an empty store returns an empty list.
            Files.createDirectories(ROOT);
            List<String> names = new ArrayList<>();
            try (Stream<Path> stream = Files.list(ROOT)) {
                stream.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().endsWith(".json"))
                        .forEach(path -> names.add(path.getFileName().toString().replaceFirst("\\.json$", "")));
            }
            // The case-insensitive sort puts "alpha" before "Beta".
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        } catch (IOException ignored) {
            return List.of();
        }
    }

    public static String read(String name) {
        return read(path(name));
    }

    /** Reads a stored .json file; the GUI designer's drafts are read the same way. */
    static String read(Path path) {
        if (!Files.isRegularFile(path)) return null;
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            // Blank files count as missing, the same as unreadable ones.
            return json.isBlank() ? null : json;
        } catch (IOException ignored) {
            return null;
        }
    }

    public static boolean write(String name, String json) {
        return write(path(name), json);
    }

    /** Writes a .json file through a sibling .tmp; the GUI designer's drafts are written the same way. */
    static boolean write(Path target, String json) {
        // Refuses empty content, so a blank prefab never replaces an existing file.
        if (json == null || json.isBlank()) return false;
        try {
            Files.createDirectories(target.getParent());
            // e.g. prefab.json is first written as prefab.json.tmp, so the target is only replaced
            // by the move after a full write.
            Path temp = target.resolveSibling(target.getFileName() + ".tmp");
            Files.writeString(temp, json, StandardCharsets.UTF_8);
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException unsupported) {
                // Falls back to a plain replacing move when the atomic move throws.
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public static boolean delete(String name) {
        try {
            // Returns false both when the file was absent and on an I/O error.
            return Files.deleteIfExists(path(name));
        } catch (IOException ignored) {
            return false;
        }
    }

    private static Path path(String name) {
        return ROOT.resolve(sanitize(name) + ".json");
    }

    private static String sanitize(String value) {
        // Any character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore; null or a blank result falls back to "prefab".
        String clean = value == null ? "prefab" : value.trim().replaceAll("[^a-zA-Z0-9._-]", "_");
        return clean.isBlank() ? "prefab" : clean;
    }
}

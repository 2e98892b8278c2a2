// Stand-in for Minecraft's MultiPackResourceManager: the resources of several pack folders (a later pack wins).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's MultiPackResourceManager, neither lookup here applies the filter sections of
 * packs' pack.mcmeta files, so no pack hides a lower pack's resources.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> packs;

    /** type: "data" or "assets"; packs: folders holding that type's folder, lowest priority first. */
    public MultiPackResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /** The resource from the last pack that has it. */
    @Override
    public java.util.Optional<Resource> m_213713_(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path f = packs.get(i).resolve(type).resolve(location.m_135827_()).resolve(location.m_135815_());
            if (Files.isRegularFile(f)) return java.util.Optional.of(new Resource(() -> Files.newInputStream(f)));
        }
        return java.util.Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path pack : packs) {
            Path typeRoot = pack.resolve(type);
            if (!Files.isDirectory(typeRoot)) continue;
            try (Stream<Path> namespaces = Files.list(typeRoot)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            if (!Files.isRegularFile(f)) continue;
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.m_135820_(ns.getFileName() + ":" + rel);
                            if (id != null && filter.test(id)) out.put(id, new Resource(() -> Files.newInputStream(f)));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}

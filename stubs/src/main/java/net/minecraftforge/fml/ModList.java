// Stand-in for Forge's ModList: only the members corewithstuff calls.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** The mods the host loaded: each with the folder (or jar file system root) its resources sit in. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, Path> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** Called by the host: a loaded mod and its resource root (null: a library without resources). */
    public void add(String modId, Path root) { mods.put(modId, root); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public List<IModInfo> getMods() {
        List<IModInfo> out = new ArrayList<>();
        for (String id : mods.keySet()) out.add(() -> id);
        return out;
    }

    public IModFileInfo getModFileById(String modId) {
        if (!mods.containsKey(modId)) return null;
        Path root = mods.get(modId);
        if (root == null) return () -> null;
        IModFile file = new IModFile() {
            public Path findResource(String... path) {
                Path p = root;
                for (String s : path) p = p.resolve(s);
                return p;
            }

            public Path getFilePath() { return root; }

            public String getFileName() { return root.getFileName() == null ? modId : root.getFileName().toString(); }
        };
        return () -> file;
    }

    public List<IModFileInfo> getModFiles() {
        List<IModFileInfo> out = new ArrayList<>();
        // Mods added without a root are left out here; Forge lists every loaded mod file.
        for (Map.Entry<String, Path> e : mods.entrySet()) if (e.getValue() != null) out.add(getModFileById(e.getKey()));
        return out;
    }
}

// Stand-in for Forge's PathPackResources: only the members corewithstuff calls.
package net.minecraftforge.resource;

import java.nio.file.Path;

/** A pack read from a folder (or a path inside the mod jar). */
public class PathPackResources {
    private final String name;
    private final boolean builtin;
    private final Path source;

    public PathPackResources(String name, boolean builtin, Path source) {
        this.name = name;
        this.builtin = builtin;
        this.source = source;
    }

    /** The pack's root folder (holding pack.mcmeta and data/). */
    public Path getSource() { return source; }
}

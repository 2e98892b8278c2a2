// Stand-in for Forge's FMLPaths: only the members corewithstuff calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    /** The game folder; the host sets it (defaults to ./run). */
    public static Path gameDir = Paths.get("run").toAbsolutePath();
    private final String sub;

    FMLPaths(String sub) { this.sub = sub; }

    public Path get() { return sub.isEmpty() ? gameDir : gameDir.resolve(sub); }
}

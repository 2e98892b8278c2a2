// Stand-in for Forge's IModFile: only the members corewithstuff calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the mod file (it may not exist). */
    Path findResource(String... path);

    Path getFilePath();

    String getFileName();
}

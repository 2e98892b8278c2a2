// Stand-in for Forge's FMLEnvironment: only the members corewithstuff calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in host plays the integrated client of a single-player game. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}

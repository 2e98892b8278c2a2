// Stand-in for Forge's ForgeHooks: only the members corewithstuff calls.
package net.minecraftforge.common;

public class ForgeHooks {
}

// Stand-in for Forge's ExistingFileHelper: only the members corewithstuff calls.
package net.minecraftforge.common.data;

public class ExistingFileHelper {
}

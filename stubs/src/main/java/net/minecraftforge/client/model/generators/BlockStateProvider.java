// Stand-in for Forge's BlockStateProvider: only the members corewithstuff calls.
package net.minecraftforge.client.model.generators;

public class BlockStateProvider {
}

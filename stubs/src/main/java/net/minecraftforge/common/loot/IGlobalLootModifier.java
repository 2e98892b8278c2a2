// Stand-in for Forge's IGlobalLootModifier: only the members corewithstuff calls.
package net.minecraftforge.common.loot;

public class IGlobalLootModifier {
}

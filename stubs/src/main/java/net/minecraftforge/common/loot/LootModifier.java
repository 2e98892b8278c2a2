// Stand-in for Forge's LootModifier: only the members corewithstuff calls.
package net.minecraftforge.common.loot;

public class LootModifier {
}

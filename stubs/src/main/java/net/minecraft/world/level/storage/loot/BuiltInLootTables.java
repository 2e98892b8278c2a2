// Stand-in for Minecraft's BuiltInLootTables: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
}

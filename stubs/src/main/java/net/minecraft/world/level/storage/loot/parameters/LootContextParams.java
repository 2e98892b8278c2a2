// Stand-in for Minecraft's LootContextParams: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}

// Stand-in for Minecraft's LootItemCondition: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}

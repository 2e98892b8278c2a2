// Stand-in for Minecraft's LootItemCondition: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot.predicates;

/** A condition a loot roll must meet. */
public interface LootItemCondition extends java.util.function.Predicate<net.minecraft.world.level.storage.loot.LootContext> {
}

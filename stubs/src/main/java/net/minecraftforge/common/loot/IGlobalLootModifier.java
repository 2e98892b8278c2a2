// Stand-in for Forge's IGlobalLootModifier: only the members corewithstuff calls.
package net.minecraftforge.common.loot;

/** Changes the loot of every roll it applies to. */
public interface IGlobalLootModifier {
    it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> apply(it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot, net.minecraft.world.level.storage.loot.LootContext context);

    com.mojang.serialization.Codec<? extends IGlobalLootModifier> codec();
}

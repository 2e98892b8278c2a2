/*
 * A global loot modifier that may add an extra stack of a configured item to block loot. The
 * memoized CODEC reads the usual conditions plus an item id and builds the modifier. codec() hands
 * that same codec back, so one codec both decodes the modifier and identifies it.
 */
package net.jalsanex.corewithstuff.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.config.ModCommonConfig;

public class RubberSapModifier extends LootModifier {

    /**
     * Memoized, so the codec is built only once, on the first get.
     */
    public static final Supplier<Codec<RubberSapModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.create(inst -> codecStart(inst).and(
                    ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item)
            ).apply(inst, RubberSapModifier::new))
    );

    private final Item item;

    public RubberSapModifier(LootItemCondition[] conditionsIn, Item item) {
        super(conditionsIn);
        this.item = item;
    }

    // Adds one or two of the item when a block in the tag drops loot, at the configured chance
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Loot rolled without a block state parameter passes through unchanged.
        if (context.m_78936_(LootContextParams.f_81461_)) {
            BlockState state = context.m_78953_(LootContextParams.f_81461_);
            if (state != null && state.m_204336_(BlockTags.f_13106_)
                    && context.m_230907_().m_188501_() <= ModCommonConfig.RUBBER_SAP_DROP_CHANCE.get()) {
                // A bound of 2 gives 0 or 1, so amount is 1 or 2.
                int amount = context.m_230907_().m_188503_(2) + 1;
                generatedLoot.add(new ItemStack(this.item, amount));
            }
        }

        // The same list is returned, with any sap added after the original drops.
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}

// Stand-in for Forge's ForgeHooks: only the members corewithstuff calls.
package net.minecraftforge.common;

public class ForgeHooks {
    /** The game's furnace fuel list, for the vanilla items the stand-ins have: burn ticks by item id. */
    private static final java.util.Map<String, Integer> VANILLA_FUEL = java.util.Map.of("minecraft:coal", 1600, "minecraft:charcoal", 1600, "minecraft:coal_block", 16000);

    /** The item's own burn time; an item with none of its own (-1) burns as long as the game's fuel list says (else 0). */
    public static int getBurnTime(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        int own = stack.m_41720_().getBurnTime(stack, recipeType);
        if (own >= 0) return own;
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Unlike Forge, no FurnaceFuelBurnTimeEvent is posted here.
        return id == null ? 0 : VANILLA_FUEL.getOrDefault(id.toString(), 0);
    }
}

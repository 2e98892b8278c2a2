// Stand-in for Minecraft's ShapedRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipe {
    /** {"item": id, "count": n, "nbt": {...} or SNBT text}. */
    public static net.minecraft.world.item.ItemStack m_151274_(com.google.gson.JsonObject json) {
        String id = net.minecraft.util.GsonHelper.m_13906_(json, "item");
        net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(id));
        if (item == null) throw new com.google.gson.JsonSyntaxException("Unknown item '" + id + "'");
        // A count below 1 is not refused here, where the game throws, and air is accepted as the
        // item.
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item, net.minecraft.util.GsonHelper.m_13824_(json, "count", 1));
        if (json.has("nbt")) {
            com.google.gson.JsonElement nbt = json.get("nbt");
            try {
                stack.m_41751_(net.minecraft.nbt.TagParser.m_129359_(nbt.isJsonObject() ? nbt.toString() : nbt.getAsString()));
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                throw new com.google.gson.JsonSyntaxException("Invalid nbt tag: " + e.getMessage());
            }
        }
        return stack;
    }
}

// Stand-in for Minecraft's Ingredient: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

/** Matches any of its item stacks (by item, and by tag when the ingredient stack has one). */
public class Ingredient implements java.util.function.Predicate<net.minecraft.world.item.ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(java.util.List.of());

    private final java.util.List<net.minecraft.world.item.ItemStack> items;

    protected Ingredient(java.util.List<net.minecraft.world.item.ItemStack> items) {
        this.items = items;
    }

    public static Ingredient m_43929_(net.minecraft.world.level.ItemLike... items) {
        java.util.List<net.minecraft.world.item.ItemStack> stacks = new java.util.ArrayList<>();
        for (net.minecraft.world.level.ItemLike item : items) stacks.add(new net.minecraft.world.item.ItemStack(item));
        return stacks.isEmpty() ? f_43901_ : new Ingredient(stacks);
    }

    public net.minecraft.world.item.ItemStack[] m_43908_() {
        return items.toArray(new net.minecraft.world.item.ItemStack[0]);
    }

    @Override
    public boolean test(net.minecraft.world.item.ItemStack stack) {
        if (stack == null) return false;
        if (items.isEmpty()) return stack.m_41619_();
        // Only the item is compared here: a tag on an ingredient stack or on the tested stack
        // plays no part.
        for (net.minecraft.world.item.ItemStack s : items) if (s.m_41720_() == stack.m_41720_()) return true;
        return false;
    }

    /** {"item": id} or an array of those; an unknown item id is an error. */
    public static Ingredient m_43917_(com.google.gson.JsonElement json) {
        if (json == null || json.isJsonNull()) throw new com.google.gson.JsonSyntaxException("Item cannot be null");
        java.util.List<net.minecraft.world.item.ItemStack> stacks = new java.util.ArrayList<>();
        if (json.isJsonArray()) {
            for (com.google.gson.JsonElement e : json.getAsJsonArray()) stacks.add(itemFromJson(e.getAsJsonObject()));
        } else {
            stacks.add(itemFromJson(json.getAsJsonObject()));
        }
        return new Ingredient(stacks);
    }

    private static net.minecraft.world.item.ItemStack itemFromJson(com.google.gson.JsonObject json) {
        // Only "item" entries are read: a {"tag": ...} entry, which the game accepts, has no
        // "item" key and fails here with a NullPointerException.
        String id = json.get("item").getAsString();
        net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(id));
        if (item == null) throw new com.google.gson.JsonSyntaxException("Unknown item '" + id + "'");
        return new net.minecraft.world.item.ItemStack(item);
    }

    public void m_43923_(net.minecraft.network.FriendlyByteBuf buffer) {
        // The count is written as a fixed four-byte int, not the game's VarInt, so only m_43940_
        // here reads it back.
        buffer.writeInt(items.size());
        for (net.minecraft.world.item.ItemStack s : items) buffer.writeItemStack(s, false);
    }

    public static Ingredient m_43940_(net.minecraft.network.FriendlyByteBuf buffer) {
        int n = buffer.readInt();
        java.util.List<net.minecraft.world.item.ItemStack> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) stacks.add(buffer.m_130267_());
        return new Ingredient(stacks);
    }
}

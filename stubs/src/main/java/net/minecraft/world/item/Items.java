// Stand-in for Minecraft's Items: only the members corewithstuff calls.
package net.minecraft.world.item;

public class Items {
    /** The empty item of an empty stack. */
    public static final Item f_41852_ = new Item(new Item.Properties());

    static {
        // Air is in the item registry as minecraft:air, so the empty stack's item has a key.
        ((net.minecraftforge.registries.ForgeRegistry<Item>) net.minecraftforge.registries.ForgeRegistries.ITEMS)
                .register(new net.minecraft.resources.ResourceLocation("minecraft", "air"), f_41852_);
        // The game's furnace fuels (ForgeHooks' fuel list), so packs and the user can name them.
        for (String fuel : new String[] { "coal", "charcoal", "coal_block" }) {
            ((net.minecraftforge.registries.ForgeRegistry<Item>) net.minecraftforge.registries.ForgeRegistries.ITEMS)
                    .register(new net.minecraft.resources.ResourceLocation("minecraft", fuel), new Item(new Item.Properties()));
        }
    }
    /**
     * Only air and the three fuel items in the block above are put in the item registry, and those
     * fuel items are bound to no field, where the game registers every item it declares. Every
     * field from here down has no registry key, so saving a stack of one in this stub writes its
     * id as minecraft:air.
     */
    public static final Item f_151056_ = new Item(new Item.Properties());
    public static final Item f_41863_ = new Item(new Item.Properties());
    public static final Item f_41982_ = new Item(new Item.Properties());
    public static final Item f_41996_ = new Item(new Item.Properties());
    public static final Item f_42018_ = new Item(new Item.Properties());
    public static final Item f_42110_ = new Item(new Item.Properties());
    public static final Item f_42204_ = new Item(new Item.Properties());
    public static final Item f_42310_ = new Item(new Item.Properties());
    public static final Item f_42351_ = new Item(new Item.Properties());
    public static final Item f_42385_ = new Item(new Item.Properties());
    public static final Item f_42402_ = new Item(new Item.Properties());
    public static final Item f_42403_ = new Item(new Item.Properties());
    public static final Item f_42410_ = new Item(new Item.Properties());
    public static final Item f_42411_ = new Item(new Item.Properties());
    public static final Item f_42412_ = new Item(new Item.Properties());
    public static final Item f_42436_ = new Item(new Item.Properties());
    public static final Item f_42451_ = new Item(new Item.Properties());
    public static final Item f_42452_ = new Item(new Item.Properties());
    public static final Item f_42487_ = new Item(new Item.Properties());
    public static final Item f_42489_ = new DyeItem(DyeColor.PINK, new Item.Properties());
    public static final Item f_42490_ = new DyeItem(DyeColor.GRAY, new Item.Properties());
    public static final Item f_42491_ = new DyeItem(DyeColor.LIGHT_GRAY, new Item.Properties());
    public static final Item f_42492_ = new DyeItem(DyeColor.CYAN, new Item.Properties());
    public static final Item f_42493_ = new DyeItem(DyeColor.PURPLE, new Item.Properties());
    public static final Item f_42494_ = new DyeItem(DyeColor.BLUE, new Item.Properties());
    public static final Item f_42495_ = new DyeItem(DyeColor.BROWN, new Item.Properties());
    public static final Item f_42496_ = new DyeItem(DyeColor.GREEN, new Item.Properties());
    public static final Item f_42497_ = new DyeItem(DyeColor.RED, new Item.Properties());
    public static final Item f_42498_ = new DyeItem(DyeColor.BLACK, new Item.Properties());
    public static final Item f_42516_ = new Item(new Item.Properties());
    public static final Item f_42522_ = new Item(new Item.Properties());
    public static final Item f_42525_ = new Item(new Item.Properties());
    public static final Item f_42532_ = new Item(new Item.Properties());
    public static final Item f_42535_ = new DyeItem(DyeColor.WHITE, new Item.Properties());
    public static final Item f_42536_ = new DyeItem(DyeColor.ORANGE, new Item.Properties());
    public static final Item f_42537_ = new DyeItem(DyeColor.MAGENTA, new Item.Properties());
    public static final Item f_42538_ = new DyeItem(DyeColor.LIGHT_BLUE, new Item.Properties());
    public static final Item f_42539_ = new DyeItem(DyeColor.YELLOW, new Item.Properties());
    public static final Item f_42540_ = new DyeItem(DyeColor.LIME, new Item.Properties());
    public static final Item f_42545_ = new Item(new Item.Properties());
    public static final Item f_42546_ = new Item(new Item.Properties());
    public static final Item f_42586_ = new Item(new Item.Properties());
    public static final Item f_42613_ = new Item(new Item.Properties());
    public static final Item f_42616_ = new Item(new Item.Properties());
    public static final Item f_42656_ = new Item(new Item.Properties());
    public static final Item f_42680_ = new Item(new Item.Properties());
    public static final Item f_42682_ = new Item(new Item.Properties());
    public static final Item f_42717_ = new Item(new Item.Properties());
    public static final Item f_42736_ = new Item(new Item.Properties());
    public static final Item f_42737_ = new Item(new Item.Properties());
    public static final Item f_42747_ = new Item(new Item.Properties());
}

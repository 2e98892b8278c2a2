// Stand-in for Minecraft's Item: only the members corewithstuff calls.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    /** The item of each block (set by BlockItem). */
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> f_41373_ = new java.util.HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Item craftingRemainingItem;
    private final net.minecraft.world.food.FoodProperties foodProperties;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.foodProperties = properties.foodProperties;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public boolean m_41470_() {
        return craftingRemainingItem != null;
    }

    public boolean m_41472_() {
        return foodProperties != null;
    }

    public net.minecraft.world.food.FoodProperties m_41473_() {
        return foodProperties;
    }

    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return m_41470_() ? new ItemStack(craftingRemainingItem) : ItemStack.f_41583_;
    }

    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return m_41470_();
    }

    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // In this stub any food starts being eaten. Minecraft first checks that the player can eat
        // (hunger not full, or the food can always be eaten) and fails otherwise.
        if (m_41472_()) {
            player.m_6672_(hand);
            return net.minecraft.world.InteractionResultHolder.m_19096_(stack);
        }
        return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
    }

    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public ItemStack m_5922_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) {
        return m_41472_() ? entity.m_5584_(level, stack) : stack;
    }

    public int m_8105_(ItemStack stack) {
        // Food always takes 32 ticks here, where Minecraft gives fast food 16.
        return m_41472_() ? 32 : 0;
    }

    public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
    }

    /**
     * This is fixed false here, where Minecraft shows the bar whenever the stack is damaged.
     */
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /**
     * This is fixed at full width here, where Minecraft shrinks it from 13 as damage nears the
     * maximum.
     */
    public int m_142158_(ItemStack stack) {
        return 13;
    }

    /**
     * This is fixed white here, where Minecraft shifts the colour with the damage.
     */
    public int m_142159_(ItemStack stack) {
        return 0xFFFFFF;
    }

    public String m_5524_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public net.minecraft.network.chat.Component m_41466_() { return getDescription(); }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.m_237115_(m_5524_());
    }

    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        return net.minecraft.network.chat.Component.m_237115_(m_5524_());
    }

    /** Ticks this item burns in a furnace; -1 leaves it to the furnace fuel list. */
    public int getBurnTime(ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        return -1;
    }

    /** Forge's default (IForgeItem.canEquip): the item goes in the slot it is worn in (Mob.m_147233_) only. */
    public boolean canEquip(ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.entity.Entity entity) {
        return net.minecraft.world.entity.Mob.m_147233_(stack) == slot;
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    public net.minecraftforge.common.capabilities.ICapabilityProvider initCapabilities(ItemStack stack, net.minecraft.nbt.CompoundTag nbt) {
        return null;
    }

    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Item craftingRemainingItem;
        net.minecraft.world.food.FoodProperties foodProperties;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties m_41495_(Item craftingRemainingItem) {
            this.craftingRemainingItem = craftingRemainingItem;
            return this;
        }

        public Properties m_41489_(net.minecraft.world.food.FoodProperties food) {
            this.foodProperties = food;
            return this;
        }
    }
}

// Stand-in for Minecraft's ItemStack: only the members corewithstuff calls.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    private final Item item;
    private int count;
    private net.minecraft.nbt.CompoundTag tag;
    private net.minecraftforge.common.capabilities.ICapabilityProvider capabilities;
    private static final net.minecraftforge.common.capabilities.ICapabilityProvider NO_CAPABILITIES = new net.minecraftforge.common.capabilities.ICapabilityProvider() {
        @Override
        public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
            return net.minecraftforge.common.util.LazyOptional.empty();
        }
    };

    public ItemStack(net.minecraft.world.level.ItemLike item) {
        this(item, 1);
    }

    public ItemStack(net.minecraft.world.level.ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public ItemStack(net.minecraft.world.level.ItemLike item, int count, net.minecraft.nbt.CompoundTag tag) {
        this(item, count);
        this.tag = tag;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        this.count += amount;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, count);
        ItemStack split = m_41777_();
        split.m_41764_(n);
        this.m_41774_(n);
        return split;
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    public net.minecraft.nbt.CompoundTag m_41783_() {
        return tag;
    }

    public net.minecraft.nbt.CompoundTag m_41784_() {
        if (tag == null) tag = new net.minecraft.nbt.CompoundTag();
        return tag;
    }

    public void m_41751_(net.minecraft.nbt.CompoundTag tag) {
        this.tag = tag;
    }

    public void m_41700_(String key, net.minecraft.nbt.Tag value) {
        m_41784_().m_128365_(key, value);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        return new ItemStack(item, count, tag == null ? null : tag.m_6426_());
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // Two empty stacks whose tags differ do not count as the same here, where the game treats
        // any two empty stacks as the same item and tags.
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** matches: the same item, tag and count. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    public boolean m_41788_() {
        net.minecraft.nbt.CompoundTag display = tag == null ? null : tag.m_128469_("display");
        return display != null && display.m_128441_("Name");
    }

    public net.minecraft.network.chat.Component m_41786_() {
        if (m_41788_()) {
            net.minecraft.network.chat.Component name = net.minecraft.network.chat.Component.Serializer.m_130701_(tag.m_128469_("display").m_128461_("Name"));
            if (name != null) return name;
        }
        return m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(net.minecraft.network.chat.Component name) {
        net.minecraft.nbt.CompoundTag display = m_41784_().m_128469_("display");
        if (name != null) {
            display.m_128359_("Name", net.minecraft.network.chat.Component.Serializer.m_130703_(name));
            tag.m_128365_("display", display);
        } else {
            display.m_128473_("Name");
        }
        return this;
    }

    /** Writes id, Count and tag (the stack's save form). */
    public net.minecraft.nbt.CompoundTag m_41739_(net.minecraft.nbt.CompoundTag out) {
        net.minecraftforge.registries.IForgeRegistry<Item> items = net.minecraftforge.registries.ForgeRegistries.ITEMS;
        net.minecraft.resources.ResourceLocation id = items.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        // No ForgeCaps entry is written, unlike Forge's save, which also stores the stack's
        // capability data under that key.
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(net.minecraft.nbt.CompoundTag in) {
        Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        return new ItemStack(item, in.m_128445_("Count"), in.m_128441_("tag") ? in.m_128469_("tag").m_6426_() : null);
    }

    /** Capabilities come from the item (Item.initCapabilities), made once per stack. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) {
        if (capabilities == null && !m_41619_()) {
            // Capabilities are made on the first call and get the stack's own tag, where Forge
            // makes them when the stack is built and passes initCapabilities the saved ForgeCaps
            // tag instead.
            capabilities = m_41720_().initCapabilities(this, tag);
            if (capabilities == null) capabilities = NO_CAPABILITIES;
        }
        return capabilities == null ? net.minecraftforge.common.util.LazyOptional.empty() : capabilities.getCapability(cap, null);
    }

    public boolean canEquip(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.entity.Entity entity) {
        return m_41720_().canEquip(this, slot, entity);
    }

    public boolean hasCraftingRemainingItem() {
        return m_41720_().hasCraftingRemainingItem(this);
    }

    public ItemStack getCraftingRemainingItem() {
        return m_41720_().getCraftingRemainingItem(this);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }

    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) { return !m_41619_() && tag.values.contains(item); }

    /** Uses the stack's item as the player would (right click). */
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_41682_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** No item here draws a tooltip image. */
    public java.util.Optional<Object> m_150921_() { return java.util.Optional.empty(); }
}

// Stand-in for Minecraft's AbstractContainerMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final net.minecraft.core.NonNullList<Slot> f_38839_ = net.minecraft.core.NonNullList.m_122779_();
    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private net.minecraft.world.item.ItemStack carried = net.minecraft.world.item.ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39406_(data, i));
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public net.minecraft.world.item.ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(net.minecraft.world.item.ItemStack stack) {
        this.carried = stack;
    }

    public MenuType<?> m_6772_() {
        return menuType;
    }

    private final java.util.List<net.minecraft.world.item.ItemStack> sentItems = new java.util.ArrayList<>();
    private final java.util.List<Integer> sentData = new java.util.ArrayList<>();
    private java.util.function.BiConsumer<Integer, net.minecraft.world.item.ItemStack> itemSender;
    private java.util.function.BiConsumer<Integer, Integer> dataSender;

    /** The server's initMenu for the player's client: every slot's item and data slot is sent now, then what changed at each broadcast. */
    public void syncTo(java.util.function.BiConsumer<Integer, net.minecraft.world.item.ItemStack> items, java.util.function.BiConsumer<Integer, Integer> data) {
        itemSender = items;
        dataSender = data;
        sentItems.clear();
        sentData.clear();
        m_38946_();
    }

    /** Sends the slots' items (copies) and the data slots' values that changed since the last broadcast to the player's client. */
    public void m_38946_() {
        // Minecraft's broadcast also sends the carried stack (m_142621_) when it changes. This
        // stub sends only slot items and data slots, and sends nothing until syncTo has set the
        // senders.
        if (dataSender == null) return;
        for (int i = 0; i < f_38839_.size(); i++) {
            net.minecraft.world.item.ItemStack stack = f_38839_.get(i).m_7993_();
            if (i < sentItems.size() && net.minecraft.world.item.ItemStack.m_41728_(sentItems.get(i), stack)) continue;
            if (i < sentItems.size()) sentItems.set(i, stack.m_41777_()); else sentItems.add(stack.m_41777_());
            itemSender.accept(i, stack.m_41777_());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).m_6501_();
            if (i < sentData.size() && sentData.get(i) == value) continue;
            if (i < sentData.size()) sentData.set(i, value); else sentData.add(value);
            dataSender.accept(i, value);
        }
    }

    /** A data slot's value as the client receives it. */
    public void m_7511_(int id, int value) {
        dataSlots.get(id).m_6422_(value);
    }

    public abstract net.minecraft.world.item.ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index);

    public abstract boolean m_6875_(net.minecraft.world.entity.player.Player player);

    /**
     * The body is empty in this stub. In Minecraft, for a server player, a carried stack is put
     * back into the inventory or dropped, and the carried stack is then cleared.
     */
    public void m_6877_(net.minecraft.world.entity.player.Player player) {
    }

    protected static boolean m_38889_(ContainerLevelAccess access, net.minecraft.world.entity.player.Player player, net.minecraft.world.level.block.Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    protected static void m_38886_(ContainerData data, int expected) {
        if (data.m_6499_() < expected) throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + expected);
    }

    protected static void m_38869_(net.minecraft.world.Container container, int expected) {
        if (container.m_6643_() < expected) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + expected);
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean m_38903_(net.minecraft.world.item.ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                net.minecraft.world.item.ItemStack in = slot.m_7993_();
                if (!in.m_41619_() && net.minecraft.world.item.ItemStack.m_150942_(stack, in)) {
                    int max = slot.m_5866_(in);
                    int n = Math.min(stack.m_41613_(), max - in.m_41613_());
                    if (n > 0) {
                        in.m_41769_(n);
                        stack.m_41774_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // This loop keeps filling empty slots while the stack lasts, but Minecraft's stops after
        // the first empty slot it fills. For example, a 64-stack with a slot limit of 16 spreads
        // over four empty slots here, where Minecraft places 16 and leaves 48.
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                slot.m_5852_(stack.m_41620_(n));
                moved = true;
            }
        }
        return moved;
    }
}

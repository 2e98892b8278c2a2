// Stand-in for Minecraft's Inventory: only the members corewithstuff calls.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
    public final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> f_35974_ = net.minecraft.core.NonNullList.m_122780_(36, net.minecraft.world.item.ItemStack.f_41583_);
    public final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> f_35975_ = net.minecraft.core.NonNullList.m_122780_(4, net.minecraft.world.item.ItemStack.f_41583_);
    public final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> f_35976_ = net.minecraft.core.NonNullList.m_122780_(1, net.minecraft.world.item.ItemStack.f_41583_);
    private final java.util.List<net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack>> compartments = java.util.List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public net.minecraft.world.item.ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** swapPaint: the hotbar selection moves one slot against the scroll's sign, wrapping round the nine. */
    public void m_35988_(double direction) { f_35977_ = Math.floorMod(f_35977_ - (int) Math.signum(direction), 9); }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public net.minecraft.world.item.ItemStack m_8020_(int slot) {
        for (var list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, net.minecraft.world.item.ItemStack stack) {
        for (var list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /** Adds the stack to matching stacks, then to free main slots; what fits leaves the stack. */
    public boolean m_36054_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Matching stacks fill in slot order here; Minecraft tries the selected slot and offhand
        // first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            net.minecraft.world.item.ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && net.minecraft.world.item.ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /** Puts the stack back into the inventory; what does not fit is dropped at the player. */
    public void m_150079_(net.minecraft.world.item.ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    /** save: each stack that is not empty, with its slot (main 0-35, armour 100-103, offhand 150). */
    public net.minecraft.nbt.ListTag m_36026_(net.minecraft.nbt.ListTag list) {
        int[] firstSlots = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            for (int i = 0; i < compartments.get(c).size(); i++) {
                if (compartments.get(c).get(i).m_41619_()) continue;
                net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
                tag.m_128344_("Slot", (byte) (firstSlots[c] + i));
                list.add(compartments.get(c).get(i).m_41739_(tag));
            }
        }
        return list;
    }

    /** load: every slot emptied, then each saved stack put back in its slot. */
    public void m_36035_(net.minecraft.nbt.ListTag list) {
        for (var items : compartments) java.util.Collections.fill(items, net.minecraft.world.item.ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < f_35975_.size() + 100) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < f_35976_.size() + 150) f_35976_.set(slot - 150, stack);
        }
    }

    /** Removes up to max matching items (all when max is negative, none when 0); returns how many matched. */
    public int m_36022_(java.util.function.Predicate<net.minecraft.world.item.ItemStack> match, int max, net.minecraft.world.Container craftSlots) {
        // Craft slots and the carried stack are not counted here, unlike Minecraft.
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            net.minecraft.world.item.ItemStack s = m_8020_(i);
            if (s.m_41619_() || !match.test(s)) continue;
            int n = max <= 0 ? s.m_41613_() : Math.min(max - count, s.m_41613_());
            count += n;
            if (max != 0) s.m_41774_(n);
            if (max > 0 && count >= max) break;
        }
        return count;
    }
}

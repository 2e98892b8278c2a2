/*
 * On the first tick of each enabling, saves every non-empty inventory slot as a tagged item with
 * its slot index, clears that slot, and stores the list under one key. lastTick reads the list
 * back and returns each item, then removes the key. While the key exists, later enablings store
 * nothing.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;

/**
 * While enabled, the player's inventory is kept in persistent data and the slots are empty; when
 * the ability is disabled the stored items come back (into their slots, else anywhere, else dropped).
 */
public class StoreInventoryAbility extends Ability {

    /**
     * Persistent-data key holding the stored list; its presence means items are held.
     */
    private static final String KEY = "cws_stored_inventory";

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof Player player)) return;
        CompoundTag data = player.getPersistentData();
        // Already-stored items would be overwritten and lost, so an existing list blocks a second
        // store.
        if (data.m_128441_(KEY)) return;

        Inventory inventory = player.m_150109_();
        ListTag stored = new ListTag();
        // Covers every slot the inventory reports, armour and offhand included if the inventory
        // counts them.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            // Each saved item tag gets its slot index, which lastTick uses to put it back.
            CompoundTag tag = stack.m_41739_(new CompoundTag());
            tag.m_128405_("Slot", i);
            stored.add(tag);
            // The slot is cleared only after the item is saved, so an item is always either in its
            // slot or in the list.
            inventory.m_6836_(i, ItemStack.f_41583_);
        }
        data.m_128365_(KEY, stored);
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Runs whatever the enabled flag is; nothing stored means nothing to restore.
        if (entity.m_9236_().m_5776_() || !(entity instanceof Player player)) return;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY)) return;

        Inventory inventory = player.m_150109_();
        // Type 10 selects compound entries, the form the items were saved in.
        ListTag stored = data.m_128437_(KEY, 10);
        for (int i = 0; i < stored.size(); i++) {
            CompoundTag tag = stored.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(tag);
            int slot = tag.m_128451_("Slot");
            // An item goes back to its old slot only if that slot still exists and is empty.
            if (slot < inventory.m_6643_() && inventory.m_8020_(slot).m_41619_()) {
                inventory.m_6836_(slot, stack);
            } else if (!inventory.m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
        // Removing the key re-arms firstTick for the next store.
        data.m_128473_(KEY);
    }

    @Override
    public String getDocumentationDescription() {
        return "Stores the player's inventory while enabled and gives it back when disabled.";
    }
}

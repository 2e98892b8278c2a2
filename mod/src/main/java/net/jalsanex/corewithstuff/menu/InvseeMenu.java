/*
 * Container menu that shows one player's inventory to another: 41 target slots come first, then 36
 * slots for the viewer. Both sides build the slots in the same order, so the indices match between
 * server and client. The server passes the live target player. The client reads the target's
 * entity id from the open packet and looks it up in its own level. Shift-click moves stacks
 * between the two groups, and the menu stays valid while the target is alive.
 */
package net.jalsanex.corewithstuff.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.registry.ModMenus;

/**
 * /cws-invsee: the slots are the target's live inventory (27 main, 9 hotbar, 4 armour, offhand),
 * then the viewer's own inventory below the label at (44, 96) of InvseeScreen's 214x190 panel.
 */
public class InvseeMenu extends AbstractContainerMenu {
    /**
     * This is the split point used in quickMove: menu indices 0-40 are the target's and 41-76 are
     * the viewer's.
     */
    private static final int TARGET_SLOT_COUNT = 41;
    private static final int VIEWER_SLOT_COUNT = 36;

    private final Player target;

    /** Server side: the target is the live player. */
    public InvseeMenu(int id, Inventory viewerInventory, ServerPlayer target) {
        this(id, viewerInventory, target.m_150109_(), target);
    }

    /** Client side: the open packet carries the target's entity id. */
    public InvseeMenu(int id, Inventory viewerInventory, FriendlyByteBuf extraData) {
        this(id, viewerInventory, extraData.readInt());
    }

    private InvseeMenu(int id, Inventory viewerInventory, int targetId) {
        this(id, viewerInventory, viewerInventory.f_35978_.m_9236_().m_6815_(targetId));
    }

    private InvseeMenu(int id, Inventory viewerInventory, Entity targetEntity) {
        // If the id does not resolve to a player on the client, an empty 41-slot container and a
        // null target keep the slot count equal to the server's.
        this(id, viewerInventory, targetEntity instanceof Player player ? player.m_150109_() : new SimpleContainer(TARGET_SLOT_COUNT),
                targetEntity instanceof Player player ? player : null);
    }

    private InvseeMenu(int id, Inventory viewerInventory, Container targetInventory, Player target) {
        super(ModMenus.INVSEE_MENU.get(), id);
        this.target = target;

        // Target: main inventory rows, hotbar, armour column (head first) and offhand.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Menu slots 0-26 show inventory indices 9-35. For example, row 1, column 2 shows
                // index 20 at (80, 36).
                this.m_38897_(new Slot(targetInventory, col + row * 9 + 9, 44 + col * 18, 18 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Menu slots 27-35 show the hotbar, inventory indices 0-8.
            this.m_38897_(new Slot(targetInventory, col, 44 + col * 18, 76));
        }
        for (int i = 0; i < 4; ++i) {
            // Menu slots 36-39 show inventory indices 39 down to 36, so the top of the column at y
            // 18 is index 39.
            this.m_38897_(new Slot(targetInventory, 39 - i, 8, 18 + i * 18));
        }
        // Menu slot 40 is inventory index 40, placed to the left of the hotbar.
        this.m_38897_(new Slot(targetInventory, 40, 26, 76));

        // Viewer: main inventory rows and hotbar.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // The viewer's slots use the same index mapping, with rows 18 pixels apart
                // starting at y 107.
                this.m_38897_(new Slot(viewerInventory, col + row * 9 + 9, 44 + col * 18, 107 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(viewerInventory, col, 44 + col * 18, 165));
        }
    }

    /** Shift-click moves between the target's slots and the viewer's. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // A stack from a target slot goes into the viewer group, filled from the last slot
        // backwards. A stack from a viewer slot goes only into menu slots 0-35, the target's main
        // rows and hotbar, and never into armour or offhand.
        boolean moved = index < TARGET_SLOT_COUNT
                ? this.m_38903_(stack, TARGET_SLOT_COUNT, TARGET_SLOT_COUNT + VIEWER_SLOT_COUNT, true)
                : this.m_38903_(stack, 0, 36, false);
        // Returns empty when nothing could be moved.
        if (!moved) return ItemStack.f_41583_;

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            // A stack that moved only in part stays in its slot, which is then marked changed.
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A null target only happens on a client whose id lookup failed, and that menu is never
        // closed for this reason.
        return target == null || target.m_6084_();
    }
}

/*
 * Builds a container menu for a hologram stand in a fixed slot order: 27 main-inventory slots, 9
 * hotbar slots, then the stand's six slots from its item handler, then four player armour slots.
 * The stand slots are added only when the block entity is non-null and exposes an item-handler
 * capability. The shift-click logic in `m_7648_` hard-codes indices that assume all six were
 * added. The `FriendlyByteBuf` constructor resolves the block entity from the player's level and
 * delegates, and the cast there requires a `HologramStandBlockEntity`. `m_6875_` keeps the menu
 * open only while a block entity exists and the `ContainerLevelAccess` check against
 * `HOLOGRAM_STAND` passes.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;

public class HologramMenu extends AbstractContainerMenu {
    public final HologramStandBlockEntity blockEntity;
    private final Level level;

    public HologramMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        // Passes the value read from `extraData` to the player level's `m_7702_` and hands
        // whatever comes back to the main constructor.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public HologramMenu(int id, Inventory inv, BlockEntity entity) {
        super(ModMenuTypes.HOLOGRAM_MENU.get(), id);
        // A null entity casts without error and is handled by the checks below; any other type
        // throws `ClassCastException`.
        this.blockEntity = ((HologramStandBlockEntity) entity);
        this.level = inv.f_35978_.m_9236_();

        // Inventory then hotbar must be added first, because `m_7648_` assumes they occupy menu
        // indices 0–35.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        if (blockEntity != null) {
            this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
                //IDs 0...5 | Stand's inventory - 0.Head, 1.Chest, 2.Legs, 3.Boots, 4-5 unrestricted items
                //StandArmorInventory
                //Helmet
                this.m_38897_(new SlotItemHandler(handler, 0, 34, 17) {
                    // Only stacks whose `canEquip` for HEAD returns true for this player go here,
                    // and the limit of 1 stops stacking.
                    @Override
                    public boolean m_5857_(ItemStack stack) { return stack.canEquip(EquipmentSlot.HEAD, inv.f_35978_); }

                    @Override
                    public int m_6641_() { return 1; } //Only one item per slot
                });

                // Each armour slot sits 18 pixels below the last: y = 17, 35, 53, 71 for head to
                // feet.
                this.m_38897_(new SlotItemHandler(handler, 1, 34, 35) {
                    @Override
                    public boolean m_5857_(ItemStack stack) { return stack.canEquip(EquipmentSlot.CHEST, inv.f_35978_); }

                    @Override
                    public int m_6641_() { return 1; }
                });

                this.m_38897_(new SlotItemHandler(handler, 2, 34, 53) {
                    @Override
                    public boolean m_5857_(ItemStack stack) { return stack.canEquip(EquipmentSlot.LEGS, inv.f_35978_); }

                    @Override
                    public int m_6641_() { return 1; }
                });

                this.m_38897_(new SlotItemHandler(handler, 3, 34, 71) {
                    @Override
                    public boolean m_5857_(ItemStack stack) { return stack.canEquip(EquipmentSlot.FEET, inv.f_35978_); }

                    @Override
                    public int m_6641_() { return 1; }
                });

                // Handler slots 4 and 5 have no item check, so any item fits, but each still holds
                // only one.
                this.m_38897_(new SlotItemHandler(handler, 4, 12, 35) {
                    @Override
                    public int m_6641_() { return 1; }
                });

                this.m_38897_(new SlotItemHandler(handler, 5, 12, 53) {
                    @Override
                    public int m_6641_() { return 1; }
                });
            });
        }

        // With the `39 - i` index below, i = 0 → inventory 39 HEAD at y 17, and i = 3 → inventory
        // 36 FEET at y 71.
        EquipmentSlot[] slotOrder = new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

        // Player armor slots (inventory indices 39..36)
        for (int i = 0; i < 4; ++i) {
            final EquipmentSlot equipmentSlot = slotOrder[i];

            this.m_38897_(new Slot(inv, 39 - i, 126, 17 + i * 18) {
                @Override
                public int m_6641_() { return 1; }

                @Override
                public boolean m_5857_(ItemStack stack) { return stack.canEquip(equipmentSlot, inv.f_35978_); }
            });
        }
    }

    public HologramStandBlockEntity getBlockEntity() { return blockEntity; }

    @Override
    public boolean m_6875_(Player player) {
        // Without a block entity the menu is never valid, so it closes.
        if (blockEntity == null) return false;

        return AbstractContainerMenu.m_38889_(
                ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                player, ModBlocks.HOLOGRAM_STAND.get());
    }

    // Inventory indices
    // 0-26: Player Inventory
    // 27-35: Hotbar
    // 36-41: Stand Inventory / Items
    // 42-45: Player Armor Slots

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // Returns a copy of the stack as it was before the move when something moved, and an empty
        // stack to stop the repeat when nothing could move.
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot != null && sourceSlot.m_6657_()) {
            ItemStack sourceStack = sourceSlot.m_7993_();
            ItemStack copyOfSourceStack = sourceStack.m_41777_();
            int armorOffset = 42;   //Offset of the first armor slot
            int hotbarOffset = 27;
            int standOffset = 27 + 9;

            // Stand slots (36–41) and, below, armour slots (42+) both move into the player's
            // inventory and hotbar (0 up to 36, end exclusive).
            if (index >= standOffset && index < armorOffset) {
                if (!this.m_38903_(sourceStack, 0, hotbarOffset + 9, false))
                    return ItemStack.f_41583_;
            } else if (index >= armorOffset)
            {
                if (!this.m_38903_(sourceStack, 0, hotbarOffset + 9, false))
                    return ItemStack.f_41583_;
            } else if (!this.m_38903_(sourceStack, standOffset, armorOffset, false)) {
                // A player stack first tries the stand slots 36–41; only if that fails does it
                // move main inventory to hotbar (27–35) or hotbar to main inventory (0–26). Armour
                // slots 42–45 are never a shift-click target.
                if (index < 27) {
                    if (!this.m_38903_(sourceStack, 27, 36, false))
                        return ItemStack.f_41583_;
                }
                else if (!this.m_38903_(sourceStack,0, 27, false))
                    return ItemStack.f_41583_;
            }

            // A fully moved stack empties the source slot; a partial move just marks the slot
            // changed.
            if (sourceStack.m_41613_() == 0) sourceSlot.m_5852_(ItemStack.f_41583_);
            else sourceSlot.m_6654_();
            sourceSlot.m_142406_(playerIn, sourceStack);
            return copyOfSourceStack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Menu rows 0–2 take player inventory indices 9–35 (`l + i * 9 + 9`), drawn at y 132, 150,
     * 168.
     */
    private void addPlayerInventory(Inventory playerInventory) {
        for (int i= 0; i< 3; ++i) {
            for (int l= 0; l<9; ++l) {
                m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 132 + i * 18));
            }
        }
    }

    /**
     * Hotbar inventory indices 0–8 sit in one row at y 190, below the main inventory.
     */
    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i< 9; ++i) {
            m_38897_(new Slot(playerInventory, i, 8 + i * 18, 190));
        }
    }
}

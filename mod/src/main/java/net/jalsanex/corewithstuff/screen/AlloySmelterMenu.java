/*
 * Container menu for the alloy smelter. It pairs the player's 36 inventory slots with the
 * smelter's item-handler slots. It also reads a nine-entry ContainerData so the screen can get
 * progress, fuel, energy and mode values. Both constructors end in the second one, which builds
 * the player slots first and the machine slots after them, so the index constants below assume
 * that order. The getters turn raw data entries into pixel sizes or full 32-bit energy numbers.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.AlloySmelterBlockEntity;

public class AlloySmelterMenu extends AbstractContainerMenu {
    public final AlloySmelterBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * Slot index layout: 0–35 are the player's slots (27 main, then 9 hotbar), and the four
     * smelter slots take 36–39 because TE_INVENTORY_FIRST_SLOT_INDEX works out to 0 + 36.
     */
    private static final int HOTBAR_SLOT_COUNT = 9;
    private static final int PLAYER_INVENTORY_ROW_COUNT = 3;
    private static final int PLAYER_INVENTORY_COLUMN_COUNT = 9;
    private static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_INVENTORY_COLUMN_COUNT * PLAYER_INVENTORY_ROW_COUNT;
    private static final int VANILLA_SLOT_COUNT = HOTBAR_SLOT_COUNT + PLAYER_INVENTORY_SLOT_COUNT;
    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT;
    private static final int TE_INVENTORY_SLOT_COUNT = 4;

    public AlloySmelterMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Resolves the block entity from extraData through the player's level and starts with a
        // fresh nine-entry SimpleContainerData, the same count the other constructor passes to
        // m_38886_.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(9));
    }

    public AlloySmelterMenu(int pContainerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.ALLOY_SMELT_MENU.get(), pContainerId);
        m_38886_(data, 9);
        // The cast requires an AlloySmelterBlockEntity, and any other block entity type throws
        // ClassCastException here.
        this.blockEntity = ((AlloySmelterBlockEntity) entity);
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // The four machine slots are added only when the item-handler capability is present;
        // without it the menu holds just the 36 player slots.
        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(itemHandler -> {
            this.m_38897_(new SlotItemHandler(itemHandler, 0, 80, 11));
            this.m_38897_(new SlotItemHandler(itemHandler, 1, 80, 59));
            this.m_38897_(new SlotItemHandler(itemHandler, 2, 132, 34));
            this.m_38897_(new SlotItemHandler(itemHandler, 3, 31, 59));
        });

        m_38884_(data);
    }

    /**
     * Data index 0 holds the current progress and index 1 its maximum, while indices 2 and 3 hold
     * the fuel time and its maximum.
     */
    public boolean isCrafting() {
        return data.m_6413_(0) > 0;
    }

    public boolean isBurning() {
        return data.m_6413_(2) > 0;
    }

    public boolean isEnergyMode() { return data.m_6413_(8) == 1; }

    public int getScaledProgress() {
        int progress = this.data.m_6413_(0);
        int maxProgress = this.data.m_6413_(1);
        int progressArrowSize = 39;

        // Scales progress to a 39-pixel arrow, so 50 of 100 gives 50 * 39 / 100 = 19; a zero on
        // either side returns 0 instead of dividing by zero.
        return maxProgress != 0 && progress != 0 ? progress * progressArrowSize / maxProgress : 0;
    }

    public int getScaledFuelProgress() {
        int fuelTime = this.data.m_6413_(2);
        int maxFuelTime = this.data.m_6413_(3);
        int fuelArrowSize = 13;

        // Same scaling for the 13-pixel flame: a fuel time of 80 out of 200 gives 80 * 13 / 200 =
        // 5.
        return maxFuelTime != 0 && fuelTime != 0 ? fuelTime * fuelArrowSize / maxFuelTime : 0;
    }

    public int getEnergyStored() {
        // Energy is split over two 16-bit entries, with the lower half at index 4 and the upper
        // half at 5, so 100000 arrives as 34464 and 1 and rebuilds as 65536 + 34464. Masking the
        // lower half keeps a half such as 0x86A0 from being read as negative.
        return (this.data.m_6413_(5) << 16) | (this.data.m_6413_(4) & 0xFFFF);
    }

    public int getMaxEnergyStored() {
        // Maximum energy uses the same split, at index 6 (lower) and index 7 (upper).
        return (this.data.m_6413_(7) << 16) | (this.data.m_6413_(6) & 0xFFFF);
    }

    public int getScaledEnergy() {
        int energy = getEnergyStored();
        int maxEnergy = getMaxEnergyStored();
        int energyBarSize = 50;

        // The long cast keeps energy * 50 from overflowing int; for example 50,000,000 * 50 is 2.5
        // billion, which is beyond the int range.
        return maxEnergy != 0 && energy != 0 ? (int) ((long)energy * energyBarSize / maxEnergy) : 0;
    }

    public BlockPos getBlockPos() {
        return blockEntity.m_58899_();
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int pIndex) {
        Slot sourceSlot = this.f_38839_.get(pIndex);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        // The copy is taken before merging, so the caller gets the stack as it was before any of
        // it moved.
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        // A player slot (0–35) merges into smelter slots 36–39, and the end index passed is
        // exclusive.
        if (pIndex < VANILLA_SLOT_COUNT) {
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX, TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else if (pIndex < TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT) {
            if (!this.m_38903_(sourceStack, VANILLA_FIRST_SLOT_INDEX, VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }

        // If the merge left a count of zero, the slot is set to the empty stack; otherwise m_6654_
        // is called on it.
        if (sourceStack.m_41613_() == 0) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        sourceSlot.m_142406_(playerIn, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Validity is checked against the smelter's position in this level and the ALLOY_SMELTER
        // block.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                pPlayer, ModBlocks.ALLOY_SMELTER.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < PLAYER_INVENTORY_ROW_COUNT; ++i) {
            for (int l = 0; l < PLAYER_INVENTORY_COLUMN_COUNT; ++l) {
                // Menu slots 0–26 map to inventory indices 9–35; row 1, column 2 gives 2 + 9 + 9 =
                // 20, drawn at (44, 102).
                this.m_38897_(new Slot(playerInventory, l + i * PLAYER_INVENTORY_COLUMN_COUNT + HOTBAR_SLOT_COUNT, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < HOTBAR_SLOT_COUNT; ++i) {
            // Hotbar slots come next as menu slots 27–35 but use inventory indices 0–8, laid out
            // along one row at y 142.
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
    }
}

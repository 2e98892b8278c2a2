/*
 * Container menu for the fabricator, holding only the player's 36 inventory slots and eight synced
 * data entries, with no machine item slots. Its getters decode progress, a busy state and split
 * 32-bit energy for the screen. While the machine is busy, every player slot returns false from
 * m_8010_. Shift-click moving is disabled by returning the empty stack.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.FabricatorBlockEntity;

public class FabricatorMenu extends AbstractContainerMenu {
    public final FabricatorBlockEntity blockEntity;
    /**
     * Built once from the block entity's own m_58904_ and m_58899_ and reused by every m_6875_
     * check.
     */
    private final ContainerLevelAccess levelAccess;
    private final ContainerData data;

    public FabricatorMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Resolves the block entity from extraData and starts with an eight-entry
        // SimpleContainerData, which covers the highest index read, 7.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(8));
    }

    public FabricatorMenu(int pContainerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.FABRICATOR_MENU.get(), pContainerId);
        // The cast requires a FabricatorBlockEntity.
        this.blockEntity = (FabricatorBlockEntity) entity;
        this.levelAccess = ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_());
        this.data = data;

        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        m_38884_(this.data);
    }

    /**
     * Energy halves sit at index 4 (lower) and 5 (upper), with the maximum at 6 and 7; each value
     * is rebuilt by shifting the upper half and masking the lower.
     */
    public int getEnergyStored() { return (this.data.m_6413_(5) << 16) | (this.data.m_6413_(4) & 0xFFFF); }
    public int getMaxEnergyStored() { return (this.data.m_6413_(7) << 16) | (this.data.m_6413_(6) & 0xFFFF); }

    public int getEnergyScaled() {
        int current = getEnergyStored();
        int max = getMaxEnergyStored();
        int width = 60;

        // Scaled to 60 pixels with long arithmetic, so 2500 of 10000 gives 15.
        return max != 0 && current != 0 ? (int) ((long)current * width / max) : 0;
    }

    public int getProgressScaled() {
        int progress = this.data.m_6413_(0);
        int maxProgress = this.data.m_6413_(1);
        int width = 60;

        // Progress uses int arithmetic: 30 of 120 gives 30 * 60 / 120 = 15, and a zero on either
        // side gives 0.
        return maxProgress != 0 && progress != 0 ? (progress * width / maxProgress) : 0;
    }

    public boolean isBusy() {
        // Busy when index 2 or index 3 holds exactly 1; any other value, including 2, counts as
        // not busy.
        return this.data.m_6413_(2) == 1 || this.data.m_6413_(3) == 1;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(levelAccess, pPlayer, ModBlocks.FABRICATOR_BLOCK.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Menu slots 0–26 cover inventory indices 9–35 in a grid starting at (64, 154).
                // Each anonymous slot reads isBusy on every call, so its answer follows the data
                // as it changes.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 64 + l * 18, 154 + i * 18) {
                    @Override
                    public boolean m_8010_(Player playerIn) {
                        return !FabricatorMenu.this.isBusy();
                    }
                });
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            // Hotbar slots 27–35 map to inventory indices 0–8 on the row at y 212, with the same
            // busy check.
            this.m_38897_(new Slot(playerInventory, i, 64 + i * 18, 212) {
                @Override
                public boolean m_8010_(Player playerIn) {
                    return !FabricatorMenu.this.isBusy();
                }
            });
        }
    }
}

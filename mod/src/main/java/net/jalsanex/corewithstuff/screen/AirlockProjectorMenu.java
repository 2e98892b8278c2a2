/*
 * Container for the airlock projector, built two ways. The server passes the block entity and its
 * live ContainerData; the client rebuilds the menu from the block position in the open packet,
 * with a blank 16-slot data store that vanilla syncing fills. The getters decode those slots into
 * the settings the screen shows and sends back. The menu adds only the player's inventory and
 * hotbar slots, and it stays valid while the player remains near the projector block.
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
import net.jalsanex.corewithstuff.block.entity.AirlockProjectorBlockEntity;

/**
 * Container menu for the airlock projector: 16 synced data slots plus 27 player inventory slots
 * and 9 hotbar slots, with no block slots, so every slot index is below 36.
 */
public class AirlockProjectorMenu extends AbstractContainerMenu {

    /**
     * The cast is unchecked, so a block entity of another type at the packet's position throws
     * ClassCastException.
     */
    public final AirlockProjectorBlockEntity blockEntity;
    private final ContainerData data;

    public AirlockProjectorMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        // Client-side constructor: reads the block position from the open packet, looks up the
        // block entity in the player's level and starts with 16 zeroed data slots that the server
        // fills by syncing.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
                new SimpleContainerData(16));
    }

    public AirlockProjectorMenu(int id, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.AIRLOCK_PROJECTOR_MENU.get(), id);
        this.blockEntity = (AirlockProjectorBlockEntity) entity;
        this.data = data;
        // Registers the data slots so changed server values are sent to the client; without this
        // the client getters all read zero.
        this.m_38884_(data);
        // Adding the inventory first makes menu slots 0–26 the main inventory and 27–35 the
        // hotbar.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);
    }

    /**
     * The high half comes from slot 14 and the low half from slot 0. The mask stops a low half
     * synced as a negative short from filling the high bits. For example, 100000 is 0x186A0, so
     * slot 14 holds 1 and slot 0 holds 0x86A0, and 1 << 16 | 0x86A0 gives 100000.
     */
    public int getEnergy() { return (this.data.m_6413_(14) << 16) | (this.data.m_6413_(0) & 0xFFFF); }
    public int getMaxEnergy() { return (this.data.m_6413_(15) << 16) | (this.data.m_6413_(1) & 0xFFFF); }
    /**
     * Unlike energy and color, these values are read from a single slot with no mask, so a
     * negative offset keeps its sign.
     */
    public int getWidth() { return this.data.m_6413_(2); }
    public int getLength() { return this.data.m_6413_(3); }
    /**
     * Flags are stored as 0 or 1, and any other value reads as false.
     */
    public boolean isHorizontal() { return this.data.m_6413_(4) == 1; }
    public boolean isActive() { return this.data.m_6413_(5) == 1; }
    public int getOffsetX() { return this.data.m_6413_(6); }
    public int getOffsetY() { return this.data.m_6413_(7); }
    public int getOffsetZ() { return this.data.m_6413_(8); }
    public boolean allowHostile() { return this.data.m_6413_(9) == 1; }
    public boolean allowPassive() { return this.data.m_6413_(10) == 1; }
    public boolean allowPlayers() { return this.data.m_6413_(11) == 1; }

    // The color is synced as two 16-bit halves: slot 13 holds the high bits, slot 12 the low bits.
    public int getColor() {
        return (this.data.m_6413_(13) << 16) | (this.data.m_6413_(12) & 0xFFFF);
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // The copy is taken before the move, so the caller gets back what the slot held; returning
        // empty tells the caller to stop repeating the move.
        ItemStack copyOfSourceStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack sourceStack = slot.m_7993_();
            copyOfSourceStack = sourceStack.m_41777_();

            if (index < 36) {
                if (!this.m_38903_(sourceStack, 36, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(sourceStack, 0, 36, false)) {
                return ItemStack.f_41583_;
            }

            // A stack that moved entirely leaves the slot empty; a partial move only marks the
            // slot as changed.
            if (sourceStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Valid only while the block at the entity's position is still the airlock projector and
        // the player stays within the vanilla reach distance.
        return m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                pPlayer, ModBlocks.AIRLOCK_PROJECTOR.get());
    }

    private void addPlayerInventory(Inventory pPlayerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Player inventory indices 9–35 hold the main grid. For example, i=1 and l=2 gives
                // index 20, drawn at (44, 102).
                this.m_38897_(new Slot(pPlayerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory pPlayerInventory) {
        for (int i = 0; i < 9; ++i) {
            // The hotbar row sits at y 142, which leaves a 4-pixel gap below the last main row,
            // since that row ends at 84 + 2*18 + 18 = 138.
            this.m_38897_(new Slot(pPlayerInventory, i, 8 + i * 18, 142));
        }
    }
}

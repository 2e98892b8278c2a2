/*
 * Builds the charger's container menu on both sides. The server passes its live data object; the
 * client builds an empty six-value holder that is filled from the server. Slots are added in a
 * fixed order, which the shift-click code relies on through the index constants. The getters join
 * 16-bit halves back into ints and scale them for the screen's bar and burn indicator.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.ChargerBlockEntity;

/**
 * Menu for the charger: 27 player inventory slots, 9 hotbar slots, then the fuel slot (item
 * handler slot 0). Data: 0/1 stored energy and 2/3 capacity as 16-bit halves, 4 burn time, 5 max
 * burn time.
 */
public class ChargerMenu extends AbstractContainerMenu {
    public final ChargerBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * Menu slot indices are 0 to 26 for the main inventory, 27 to 35 for the hotbar and 36 for the
     * fuel slot. Changing the order in which the constructor adds slots breaks these constants.
     */
    private static final int VANILLA_SLOT_COUNT = 36;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = VANILLA_SLOT_COUNT;
    private static final int TE_INVENTORY_SLOT_COUNT = 1;

    public ChargerMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(6));
    }

    public ChargerMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.CHARGER_MENU.get(), containerId);
        m_38886_(data, 6);
        this.blockEntity = (ChargerBlockEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory index col + row * 9 + 9 runs from 9 to 35. For example, row 2, col 8
                // gives 8 + 18 + 9 = 35, placed at x 152, y 120.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        }
        // If the block entity offers no item handler, no fuel slot is added and the menu holds
        // only the 36 player slots.
        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler ->
                this.m_38897_(new SlotItemHandler(handler, 0, 80, 48)));

        m_38884_(data);
    }

    public int getEnergy() {
        // The low half is masked with 0xFFFF because it can arrive sign-extended. For example,
        // 100000 is high 1 and low 34464; a low half read as -31072 masks back to 34464, giving (1
        // << 16) | 34464 = 100000.
        return (data.m_6413_(1) << 16) | (data.m_6413_(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return (data.m_6413_(3) << 16) | (data.m_6413_(2) & 0xFFFF);
    }

    public int getBurnTime() {
        return data.m_6413_(4);
    }

    /** The energy bar width, 0 to 42 pixels. */
    public int getScaledEnergy() {
        int energy = getEnergy();
        int maxEnergy = getMaxEnergy();
        // The product is taken as a long because energy * 42 overflows an int above about 51
        // million; for example, 50000 of 100000 gives 21. A zero capacity or zero energy returns
        // 0, which also avoids dividing by zero.
        return maxEnergy != 0 && energy != 0 ? (int) ((long) energy * 42 / maxEnergy) : 0;
    }

    /** The burn indicator height, 0 to 6 pixels. */
    public int getScaledBurnTime() {
        int burnTime = data.m_6413_(4);
        int maxBurnTime = data.m_6413_(5);
        // Plain int arithmetic, truncated: 150 of 200 gives 900 / 200 = 4.
        return maxBurnTime != 0 && burnTime != 0 ? burnTime * 6 / maxBurnTime : 0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        // Player slots send to the fuel slot alone, and the fuel slot sends to any of the 36
        // player slots. Any other index moves nothing, and a move that fails returns the empty
        // stack.
        if (index < VANILLA_SLOT_COUNT) {
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX, TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT) {
            if (!this.m_38903_(sourceStack, 0, VANILLA_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }

        if (sourceStack.m_41613_() == 0) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        sourceSlot.m_142406_(player, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), player, ModBlocks.CHARGER.get());
    }
}

/*
 * Uses the charger's packing without machine slots: the 36 player slots and a five-value data
 * holder. That holder is the server's live data or, on the client, an empty one filled from the
 * server. Energy and capacity are joined from 16-bit halves; the rate at index 4 is returned as
 * sent.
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
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.SolarGeneratorBlockEntity;

/**
 * Menu for the solar generator: the player inventory and hotbar only. Data: 0/1 stored energy and
 * 2/3 capacity as 16-bit halves, 4 the current generation rate.
 */
public class SolarGeneratorMenu extends AbstractContainerMenu {
    public final SolarGeneratorBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    public SolarGeneratorMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(5));
    }

    public SolarGeneratorMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.SOLAR_GENERATOR_MENU.get(), containerId);
        // The count 5 matches the indices 0 to 4 that the getters read.
        m_38886_(data, 5);
        this.blockEntity = (SolarGeneratorBlockEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        // Main inventory indices 9 to 35 in three rows of nine, then the hotbar, indices 0 to 8,
        // below at y 142.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        }

        m_38884_(data);
    }

    public int getEnergy() {
        // For example, halves 0 and 2 give 2 << 16 = 131072; the low half is masked so a
        // sign-extended value cannot set the high bits.
        return (data.m_6413_(1) << 16) | (data.m_6413_(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return (data.m_6413_(3) << 16) | (data.m_6413_(2) & 0xFFFF);
    }

    public int getGenerationRate() {
        return data.m_6413_(4);
    }

    /** No slots of the generator: a shift-click moves nothing. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Checked against the solar generator block at the block entity's position.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), player, ModBlocks.SOLAR_GENERATOR.get());
    }
}

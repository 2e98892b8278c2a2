/*
 * Container menu for the gravity generator, holding only the player's 36 slots and exposing
 * oxygen, gravity and energy values for a screen. Seven ContainerData entries carry flags, oxygen
 * and a gravity value in hundredths. Energy travels separately through four extra DataSlots, each
 * carrying one 16-bit half read live from the block entity's energy capability. Those slots store
 * what they receive in four client fields, and getEnergy and getMaxEnergy join the halves back
 * together.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.GravityGeneratorBlockEntity;

public class GravityGeneratorMenu extends AbstractContainerMenu {
    public final GravityGeneratorBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * Set only by the DataSlot setters below; they stay 0 until values arrive, so getEnergy reads
     * 0 before then.
     */
    private int clientEnergyLower;
    private int clientEnergyUpper;
    private int clientMaxEnergyLower;
    private int clientMaxEnergyUpper;

    public GravityGeneratorMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Starts with a seven-entry SimpleContainerData, the same count the other constructor
        // passes to m_38886_.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(7));
    }

    public GravityGeneratorMenu(int pContainerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.GRAVITY_GENERATOR_MENU.get(), pContainerId);
        m_38886_(data, 7);
        this.blockEntity = (GravityGeneratorBlockEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        addPlayerInventory(inv);
        addPlayerHotbar(inv);
        m_38884_(this.data);

        // Both constructors run this code, so these four slots are registered after the seven data
        // entries in the same order on each side. When the energy capability is absent, each half
        // reads 0.
        this.m_38895_(new DataSlot() {
            // Lower 16 bits of the stored energy, so 100000 yields 34464.
            @Override public int m_6501_() { return blockEntity.getCapability(ForgeCapabilities.ENERGY).map(e -> e.getEnergyStored() & 0xFFFF).orElse(0); }
            @Override public void m_6422_(int value) { clientEnergyLower = value; }
        });
        this.m_38895_(new DataSlot() {
            // Upper 16 bits, shifted and then masked, so 100000 yields 1.
            @Override public int m_6501_() { return blockEntity.getCapability(ForgeCapabilities.ENERGY).map(e -> (e.getEnergyStored() >> 16) & 0xFFFF).orElse(0); }
            @Override public void m_6422_(int value) { clientEnergyUpper = value; }
        });
        this.m_38895_(new DataSlot() {
            // Maximum energy is split the same way, with the lower half here and the upper half in
            // the next slot.
            @Override public int m_6501_() { return blockEntity.getCapability(ForgeCapabilities.ENERGY).map(e -> e.getMaxEnergyStored() & 0xFFFF).orElse(0); }
            @Override public void m_6422_(int value) { clientMaxEnergyLower = value; }
        });
        this.m_38895_(new DataSlot() {
            @Override public int m_6501_() { return blockEntity.getCapability(ForgeCapabilities.ENERGY).map(e -> (e.getMaxEnergyStored() >> 16) & 0xFFFF).orElse(0); }
            @Override public void m_6422_(int value) { clientMaxEnergyUpper = value; }
        });
    }

    /**
     * Rebuilds 100000 as (1 << 16) | 34464; since each half was masked to 16 bits when read, any
     * int value round-trips.
     */
    public int getEnergy() { return (this.clientEnergyUpper << 16) | (this.clientEnergyLower & 0xFFFF); }
    public int getMaxEnergy() { return (this.clientMaxEnergyUpper << 16) | (this.clientMaxEnergyLower & 0xFFFF); }

    public boolean hasOxygenGenerator() {
        // Indices 2 and 3 are flags that count as true only when they hold exactly 1.
        return this.data.m_6413_(2) == 1;
    }

    public boolean isGravityEnabled() {
        return this.data.m_6413_(3) == 1;
    }

    /**
     * Oxygen at index 4 and its maximum at 5 are read as-is, without the 16-bit split used for
     * energy.
     */
    public int getOxygen() {
        return this.data.m_6413_(4);
    }

    public int getMaxOxygen() {
        return this.data.m_6413_(5);
    }

    public double getCustomGravity() {
        int raw = this.data.m_6413_(6);
        // Index 6 holds gravity in hundredths, so 981 reads as 9.81 and 50 as 0.5.
        return raw / 100.0D;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                pPlayer, ModBlocks.GRAVITY_GENERATOR.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Menu slots 0–26 cover inventory indices 9–35 in a grid starting at (8, 114).
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 114 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            // Hotbar slots follow as menu slots 27–35, using inventory indices 0–8 on the row at y
            // 172, which is 58 pixels below the first grid row.
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 172));
        }
    }
}

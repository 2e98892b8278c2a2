/*
 * Turns fuel from a single item slot into Forge energy and pushes that energy into adjacent blocks
 * on each tick that passes the m_5776_ check. tick first burns down any active fuel at 40 FE per
 * tick. It then takes a new fuel item once burnTime reaches zero and the buffer is not full.
 * Finally it offers up to 1000 FE to each of the six neighbours that accept energy. The item and
 * energy handlers are handed out through getCapability once onLoad has created them, and a
 * six-value ContainerData carries energy and burn progress to ChargerMenu.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.jalsanex.corewithstuff.screen.ChargerMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChargerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The single fuel slot is index 0 in every access below, and each change to its contents runs
     * m_6596_.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    /**
     * Stays empty until onLoad fills it, so getCapability returns an empty optional for items
     * before then.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    /**
     * Capacity is 50000 FE and the receive limit is also 50000, so any single insert, including
     * the restore in m_142466_, is bounded only by free space; extraction is limited to 1000 per
     * call.
     */
    public final EnergyStorage energyStorage = new EnergyStorage(50000, 50000, 1000);
    private LazyOptional<EnergyStorage> lazyEnergyHandler = LazyOptional.empty();

    protected final ContainerData data;
    /**
     * Ticks left on the current fuel item, while maxBurnTime keeps that item's full duration so
     * progress can be shown as burnTime out of maxBurnTime.
     */
    private int burnTime = 0;
    private int maxBurnTime = 0;
    /**
     * Energy added per burning tick; a fuel lasting 1600 ticks offers 1600 * 40 = 64000 FE, which
     * is more than the 50000 capacity, and the excess is not stored.
     */
    private static final int FE_PER_TICK = 40;

    public ChargerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHARGER_BE.get(), pos, state);

        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    // Each energy value is split into a low and a high 16-bit half that a reader
                    // rebuilds as low | (high << 16); with the 50000 cap the high half stays 0 and
                    // the whole amount sits in the low half.
                    case 0 -> ChargerBlockEntity.this.energyStorage.getEnergyStored() & 0xFFFF;
                    case 1 -> (ChargerBlockEntity.this.energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                    case 2 -> ChargerBlockEntity.this.energyStorage.getMaxEnergyStored() & 0xFFFF;
                    case 3 -> (ChargerBlockEntity.this.energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                    case 4 -> ChargerBlockEntity.this.burnTime;
                    case 5 -> ChargerBlockEntity.this.maxBurnTime;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 4 -> ChargerBlockEntity.this.burnTime = pValue;
                    case 5 -> ChargerBlockEntity.this.maxBurnTime = pValue;
                }
            }

            @Override
            public int m_6499_() { return 6; }
        };
    }

    /**
     * Copies every slot into a temporary SimpleContainer so Containers.m_19002_ can spill the
     * stacks at this block's position; the handler itself is not modified here.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        if (pLevel.m_5776_()) return;

        boolean isBurning = false;

        // The current fuel burns first, losing one tick and adding 40 FE, with receiveEnergy
        // clamping the amount at capacity.
        if (this.burnTime > 0) {
            this.burnTime--;
            this.energyStorage.receiveEnergy(FE_PER_TICK, false);
            isBurning = true;
        }

        // Checked after the decrement, so a fuel that runs out this tick is replaced in the same
        // tick with no gap; a full buffer leaves the slot untouched until energy is drawn off.
        if (this.burnTime <= 0 && this.energyStorage.getEnergyStored() < this.energyStorage.getMaxEnergyStored()) {
            ItemStack fuelStack = this.itemHandler.getStackInSlot(0);
            // A burn duration of 0 means the stack in slot 0 is not fuel, and then nothing is
            // consumed.
            int burnDuration = ForgeHooks.getBurnTime(fuelStack, RecipeType.f_44108_);

            if (burnDuration > 0) {
                this.burnTime = burnDuration;
                this.maxBurnTime = burnDuration;

                // A fuel with a crafting remainder replaces the whole slot with that remainder
                // instead of removing one item, while any other fuel loses exactly one item.
                if (fuelStack.hasCraftingRemainingItem()) {
                    this.itemHandler.setStackInSlot(0, fuelStack.getCraftingRemainingItem());
                } else {
                    this.itemHandler.extractItem(0, 1, false);
                }
                isBurning = true;
            }
        }

        // Each neighbour whose energy capability answers for the side direction.m_122424_() can
        // receive up to 1000 FE; sides are handled in turn, so later sides only see what earlier
        // ones left.
        if (this.energyStorage.getEnergyStored() > 0) {
            for (Direction direction : Direction.values()) {
                BlockEntity neighbor = pLevel.m_7702_(pPos.m_121945_(direction));

                if (neighbor != null) {
                    neighbor.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).ifPresent(capability -> {
                        IEnergyStorage neighborStorage = capability;

                        if (neighborStorage.canReceive()) {
                            // The simulated extraction caps the offer at what is stored and at the
                            // 1000 limit, and only the amount the neighbour accepts is then really
                            // removed. Example: with 300 stored and a neighbour that takes 200,
                            // 100 FE remain.
                            int extractable = this.energyStorage.extractEnergy(1000, true);
                            int accepted = neighborStorage.receiveEnergy(extractable, false);

                            if (accepted > 0) {
                                this.energyStorage.extractEnergy(accepted, false);
                                m_155232_(pLevel, pPos, pState);
                            }
                        }
                    });
                }
            }
        }

        if (isBurning) {
            m_155232_(pLevel, pPos, pState);
        }
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side is ignored, so energy and items are offered the same way on every face and for
        // a null side, as empty optionals until onLoad.
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The handlers are created here rather than in the constructor, so both capabilities exist
        // only after onLoad has run.
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        // Saves the keys inventory, energy, burnTime and maxBurnTime, which m_142466_ reads back
        // under the same names.
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("energy", energyStorage.getEnergyStored());
        pTag.m_128405_("burnTime", this.burnTime);
        pTag.m_128405_("maxBurnTime", this.maxBurnTime);
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Energy is restored by adding to the amount already stored, which is 0 on a freshly built
        // entity; the 50000 receive limit lets the full saved amount back in.
        energyStorage.receiveEnergy(pTag.m_128451_("energy"), false);
        this.burnTime = pTag.m_128451_("burnTime");
        this.maxBurnTime = pTag.m_128451_("maxBurnTime");
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.corewithstuff.charger");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // The menu receives this entity and the live data object, not copies of the values.
        return new ChargerMenu(id, inv, this, this.data);
    }
}

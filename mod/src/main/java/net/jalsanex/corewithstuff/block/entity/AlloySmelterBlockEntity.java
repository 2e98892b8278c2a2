/*
 * Runs a two-input alloy smelter. Each server tick, tick() tops up an internal energy buffer from
 * an energy-capable item in the fuel slot and counts down fuel time. When a recipe matches and the
 * output has room, it advances progress until craftItem() takes one of each input and adds the
 * result to the output. In fuel mode progress advances only while fuelTime is positive, refilled
 * from a burnable item in that same slot; in energy mode each tick spends the recipe's energy
 * divided by its craft time. The ContainerData exposes progress, fuel, energy and mode to
 * AlloySmelterMenu, and the tag methods persist all of it except maxProgress, which tick()
 * recomputes from the recipe.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.Optional;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.jalsanex.corewithstuff.recipe.AlloySmelterRecipe;
import net.jalsanex.corewithstuff.screen.AlloySmelterMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlloySmelterBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slots 0 and 1 are inputs, 2 is the output, and 3 serves both as burnable fuel and as an
     * energy item source; getCurrentRecipe() passes all four slots to recipe matching.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(4);

    private static final int INPUT_SLOT_1 = 0, INPUT_SLOT_2 = 1, OUTPUT_SLOT = 2, FUEL_SLOT = 3;

    /**
     * Remaining and full burn time of the current fuel item, both set from the item's burn time in
     * consumeFuel(); fuelTime drops by one every server tick while positive, in either mode.
     */
    private int fuelTime = 0;
    private int maxFuelTime = 0;

    protected final ContainerData data;
    private int progress = 0;
    /**
     * Holds 78 only until a recipe matches; tick() then overwrites it with the recipe's craft time
     * each tick and restores 78 when nothing matches.
     */
    private int maxProgress = 78;

    /**
     * Chooses between fuel and energy powering; flipped by toggleMode(), synced as data index 8
     * and saved under alloy_smelter.mode.
     */
    private boolean isEnergyMode = false;

    /**
     * Holds up to 60000 energy and accepts at most 256 per receiveEnergy call; with a max extract
     * of 0 it gives none back through extractEnergy. The override makes consumeEnergy() and
     * setEnergy() call m_6596_, but plain receiveEnergy does not, which is why tick() calls
     * m_6596_ itself after receiving.
     */
    private final ModEnergyStorage ENERGY_STORAGE = new ModEnergyStorage(60000, 256) {
        @Override
        public void onEnergyChanged() { m_6596_(); }
    };

    /**
     * Stay empty until onLoad() wraps the handlers, so getCapability() exposes nothing before
     * that.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();
    private LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.empty();

    public AlloySmelterBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.ALLOY_SMELTER_BE.get(), pPos, pBlockState);
        // Indices 0 to 3 map to the progress and fuel fields and 8 to the mode as 0 or 1; unknown
        // indices read as 0.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> AlloySmelterBlockEntity.this.progress;
                    case 1 -> AlloySmelterBlockEntity.this.maxProgress;
                    case 2 -> AlloySmelterBlockEntity.this.fuelTime;
                    case 3 -> AlloySmelterBlockEntity.this.maxFuelTime;

                    // Energy values are synced as low and high 16-bit halves
                    case 4 -> AlloySmelterBlockEntity.this.ENERGY_STORAGE.getEnergyStored() & 0xFFFF;
                    // Example: 60000 stored gives 60000 & 0xFFFF = 60000 at index 4 and 0 at index
                    // 5, so with this capacity the high half stays 0.
                    case 5 -> (AlloySmelterBlockEntity.this.ENERGY_STORAGE.getEnergyStored() >> 16) & 0xFFFF;

                    case 6 -> AlloySmelterBlockEntity.this.ENERGY_STORAGE.getMaxEnergyStored() & 0xFFFF;
                    case 7 -> (AlloySmelterBlockEntity.this.ENERGY_STORAGE.getMaxEnergyStored() >> 16) & 0xFFFF;

                    case 8 -> AlloySmelterBlockEntity.this.isEnergyMode ? 1 : 0;
                    default -> 0;
                };
            }
            // Writes accept only indices 0 to 3 and 8; the energy halves at 4 to 7 are ignored, so
            // stored energy cannot be changed through this data.
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> AlloySmelterBlockEntity.this.progress = pValue;
                    case 1 -> AlloySmelterBlockEntity.this.maxProgress = pValue;
                    case 2 -> AlloySmelterBlockEntity.this.fuelTime = pValue;
                    case 3 -> AlloySmelterBlockEntity.this.maxFuelTime = pValue;
                    case 8 -> AlloySmelterBlockEntity.this.isEnergyMode = (pValue == 1);
                }
            }
            // Must stay 9 to cover indices 0 to 8 read above.
            public int m_6499_() { return 9; }
        };
    }

    /**
     * Flips the mode and calls m_6596_ so the change is saved; progress is left as it is across
     * the switch.
     */
    public void toggleMode() {
        this.isEnergyMode = !this.isEnergyMode;
        this.m_6596_();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Created here rather than in the field initializers; invalidateCaps() invalidates both
        // again.
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        lazyEnergyHandler = LazyOptional.of(() -> ENERGY_STORAGE);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergyHandler.invalidate();
    }

    public void drops() {
        // Copies each slot, output and fuel included, into a temporary container and hands it,
        // with this entity's level and position, to Containers.m_19002_.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.corewithstuff.alloy_smelter");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new AlloySmelterMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        // maxProgress is not written; after loading it keeps its default of 78 until the next tick
        // with a matching recipe sets it from the craft time.
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("alloy_smelter.progress", progress);
        pTag.m_128405_("alloy_smelter.fuelTime", fuelTime);
        pTag.m_128405_("alloy_smelter.maxFuelTime", maxFuelTime);
        pTag.m_128405_("alloy_smelter.energy", ENERGY_STORAGE.getEnergyStored());
        pTag.m_128379_("alloy_smelter.mode", isEnergyMode);
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        progress = pTag.m_128451_("alloy_smelter.progress");
        fuelTime = pTag.m_128451_("alloy_smelter.fuelTime");
        maxFuelTime = pTag.m_128451_("alloy_smelter.maxFuelTime");
        // setEnergy clamps the saved value to between 0 and 60000 and, through the overridden
        // onEnergyChanged, calls m_6596_.
        ENERGY_STORAGE.setEnergy(pTag.m_128451_("alloy_smelter.energy"));
        isEnergyMode = pTag.m_128471_("alloy_smelter.mode");
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // All processing runs only when pLevel.f_46443_ is false; otherwise tick returns at once.
        if(pLevel.f_46443_) return;

        // hasChanged gathers every change this tick so m_155232_ runs at most once at the end;
        // isProcessing records whether progress advanced, which drives the lit state in energy
        // mode.
        boolean hasChanged = false;
        boolean isProcessing = false;

        // Pull energy from a battery item placed in the fuel slot
        ItemStack batteryStack = itemHandler.getStackInSlot(FUEL_SLOT);
        if (!batteryStack.m_41619_()) {
            batteryStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyCap -> {
                IEnergyStorage batteryEnergy = energyCap;

                // The simulated receive returns the room left, capped by the 256 per-call limit;
                // for example, at 59900 stored it returns 100, so at most 100 is pulled from the
                // item, and that amount is then received for real.
                int spaceInSmelter = ENERGY_STORAGE.receiveEnergy(Integer.MAX_VALUE, true);

                if (spaceInSmelter > 0) {
                    int extracted = batteryEnergy.extractEnergy(spaceInSmelter, false);

                    if (extracted > 0) {
                        ENERGY_STORAGE.receiveEnergy(extracted, false);
                        m_6596_();
                    }
                }
            });
        }

        // Fuel burns down before the recipe check, so burn time keeps counting down even with no
        // recipe or in energy mode.
        if(fuelTime > 0) { fuelTime--; hasChanged = true; }

        if(hasRecipe()) {
            Optional<AlloySmelterRecipe> recipe = getCurrentRecipe();
            // Refreshed every tick, so a recipe change between ticks uses the new craft time.
            this.maxProgress = recipe.get().getCraftTime();

            if (isEnergyMode) {
                // Guards against division by zero when a recipe's craft time is 0.
                int maxProgressSafety = Math.max(1, this.maxProgress);
                // Integer division truncates: a recipe needing 1000 energy over 78 ticks costs 12
                // per tick, or 936 in total.
                int fePerTick = recipe.get().getEnergy() / maxProgressSafety;

                // Without enough stored energy the tick does nothing here: progress stays where it
                // was and isProcessing stays false, so the block goes unlit.
                if (ENERGY_STORAGE.getEnergyStored() >= fePerTick) {
                    ENERGY_STORAGE.consumeEnergy(fePerTick);
                    this.progress++;
                    isProcessing = true;
                    hasChanged = true;

                    if(progress >= maxProgress) {
                        craftItem();
                        resetProgress();
                    }
                }
            } else {
                // A new fuel item is burnt only once the previous one has run out, and only while
                // a recipe is active.
                if(this.fuelTime == 0 && hasFuelInSlot()) {
                    consumeFuel();
                    hasChanged = true;
                }
                if(this.fuelTime > 0) {
                    this.progress++;
                    isProcessing = true;
                    hasChanged = true;

                    // Uses >= so that a craft time lowered below the current progress still
                    // finishes at once.
                    if(progress >= maxProgress) {
                        craftItem();
                        resetProgress();
                    }
                }
            }

        } else {
            // Losing the recipe, by removing an input or filling the output, discards any
            // progress.
            if(this.progress > 0) {
                resetProgress();
                hasChanged = true;
            }
            this.maxProgress = 78;
        }

        boolean isLit = pState.m_61143_(BlockStateProperties.f_61443_);
        // Energy mode shows lit only on ticks where energy was spent; fuel mode stays lit while
        // any burn time remains, even without a recipe.
        boolean shouldBeLit = isEnergyMode ? isProcessing : (this.fuelTime > 0);
        if (isLit != shouldBeLit) {
            // The property is written only when it differs from the current state, which avoids a
            // block update every tick.
            pLevel.m_7731_(pPos, pState.m_61124_(BlockStateProperties.f_61443_, shouldBeLit), 3);
            hasChanged = true;
        }

        if(hasChanged) { m_155232_(pLevel, pPos, pState); }
    }

    private void resetProgress() { this.progress = 0; }

    private void craftItem() {
        // Looks the recipe up again instead of reusing tick()'s result, and returns without change
        // when nothing matches.
        Optional<AlloySmelterRecipe> recipe = getCurrentRecipe();
        if(recipe.isEmpty()) return;

        ItemStack result = recipe.get().m_8043_(null);

        // Removes exactly one item from each input slot.
        this.itemHandler.extractItem(INPUT_SLOT_1, 1, false);
        this.itemHandler.extractItem(INPUT_SLOT_2, 1, false);

        // Replaces the output with a fresh stack of the result item sized old count plus result
        // count; 3 in the slot and a result of 2 gives 5. hasRecipe() checked beforehand that the
        // item matches and the total fits.
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(),
                itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    private boolean hasRecipe() {
        Optional<AlloySmelterRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) return false;
        ItemStack result = recipe.get().m_8043_(m_58904_().m_9598_());
        // Requires a matching recipe, room for the whole result count under the output stack's
        // m_41741_ limit, and an output slot for which m_41619_ or m_150930_(item) holds.
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    private Optional<AlloySmelterRecipe> getCurrentRecipe() {
        // The recipe lookup takes a container, so every slot, output and fuel included, is copied
        // into a temporary one on each call; tick() triggers several such calls per tick.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        return this.f_58857_.m_7465_().m_44015_(AlloySmelterRecipe.Type.INSTANCE, inventory, f_58857_);
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasFuelInSlot() {
        // Any item with a positive burn time counts; an energy item with no burn time stays in
        // place for the energy pull at the top of tick().
        return ForgeHooks.getBurnTime(itemHandler.getStackInSlot(FUEL_SLOT), null) > 0;
    }

    private void consumeFuel() {
        ItemStack fuelStack = itemHandler.getStackInSlot(FUEL_SLOT);
        // Burn time is read again so the check and the assignment agree; both fuel fields take it,
        // making maxFuelTime the full duration of this item.
        int burnTime = ForgeHooks.getBurnTime(fuelStack, null);

        if (burnTime > 0) {
            this.fuelTime = burnTime;
            this.maxFuelTime = burnTime;

            // One item is spent per burn; when the stack reports m_41619_ afterwards, the slot is
            // set to ItemStack.f_41583_ through the handler.
            fuelStack.m_41774_(1);
            if (fuelStack.m_41619_()) {
                itemHandler.setStackInSlot(FUEL_SLOT, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Adds direct adjustment of the protected energy field, which bypasses both the 256 receive
     * limit and the zero extract limit.
     */
    class ModEnergyStorage extends EnergyStorage {
        public ModEnergyStorage(int capacity, int maxReceive) { super(capacity, maxReceive, 0); }

        /**
         * Subtracts without a limit check and floors the result at 0, so asking for more than is
         * stored empties the buffer.
         */
        public void consumeEnergy(int energy) {
            this.energy -= energy;
            if (this.energy < 0) this.energy = 0;
            onEnergyChanged();
        }
        /**
         * Clamps to the range 0 to capacity; used when loading saved energy.
         */
        public void setEnergy(int energy) {
            this.energy = energy;
            if (this.energy > this.capacity) this.energy = this.capacity;
            if (this.energy < 0) this.energy = 0;
            onEnergyChanged();
        }
        /**
         * Empty hook, overridden by the ENERGY_STORAGE instance.
         */
        public void onEnergyChanged() { }
    }
}

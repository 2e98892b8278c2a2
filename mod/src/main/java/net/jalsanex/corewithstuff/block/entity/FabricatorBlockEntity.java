/*
 * Runs a fabricator that turns a player's items plus stored energy into recipe results over a
 * number of ticks. startPrinting checks energy and inventory against a FabricatorRecipe, consumes
 * them and starts the job; tick advances progress and marks the job finished on the server;
 * collectItems gives out the results and resets. The fields progress, maxProgress, isPrinting,
 * hasFinished and resultsToPrint are the shared state: they are saved to and loaded from tags and
 * mirrored to the menu through data. Calls must go start, tick until done, then collect, because
 * each step returns early when the previous one has not happened.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.FabricatorSyncDataPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;
import net.jalsanex.corewithstuff.screen.FabricatorMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FabricatorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Holds up to 500000 energy, accepts at most 10000 per receive call, and lets internal code
     * extract up to 500000 at once.
     */
    private final EnergyStorage energyStorage = new EnergyStorage(500000, 10000, 500000);
    /**
     * Outside view of the storage: callers may insert energy, but every extract returns 0, so only
     * startPrinting, which uses energyStorage directly, can spend energy.
     */
    private final LazyOptional<IEnergyStorage> energyOptional = LazyOptional.of(() -> new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) { return energyStorage.receiveEnergy(maxReceive, simulate); }
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) { return 0; }
        @Override
        public int getEnergyStored() { return energyStorage.getEnergyStored(); }
        @Override
        public int getMaxEnergyStored() { return energyStorage.getMaxEnergyStored(); }
        @Override
        public boolean canExtract() { return false; }
        @Override
        public boolean canReceive() { return energyStorage.canReceive(); }
    });

    // Senkronize edilecek veriler
    public int progress = 0;
    public int maxProgress = 100;
    public boolean isPrinting = false;
    public boolean hasFinished = false;

    /**
     * Results of the current job: filled in startPrinting, kept across save and load, and emptied
     * by collectItems.
     */
    private final List<ItemStack> resultsToPrint = new ArrayList<>();

    public FabricatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FABRICATOR_BE.get(), pos, state);
    }

    // Menüye gönderilen veriler; enerji değerleri 16 bitlik iki parçaya bölünür
    protected final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Indices 0 to 3 expose job state, and 4 to 7 split stored and max energy into low and
            // high 16-bit halves for the menu to rejoin as high << 16 | low. For 500000 stored,
            // index 4 gives 41248 and index 5 gives 7, since 7 * 65536 + 41248 = 500000. Unknown
            // indices give 0.
            return switch (index) {
                case 0 -> FabricatorBlockEntity.this.progress;
                case 1 -> FabricatorBlockEntity.this.maxProgress;
                case 2 -> FabricatorBlockEntity.this.isPrinting ? 1 : 0;
                case 3 -> FabricatorBlockEntity.this.hasFinished ? 1 : 0;
                case 4 -> FabricatorBlockEntity.this.energyStorage.getEnergyStored() & 0xFFFF;
                case 5 -> (FabricatorBlockEntity.this.energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 6 -> FabricatorBlockEntity.this.energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 7 -> (FabricatorBlockEntity.this.energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Booleans arrive as 1 or 0, and any value other than 1 reads as false.
            switch (index) {
                case 0 -> FabricatorBlockEntity.this.progress = value;
                case 1 -> FabricatorBlockEntity.this.maxProgress = value;
                case 2 -> FabricatorBlockEntity.this.isPrinting = value == 1;
                case 3 -> FabricatorBlockEntity.this.hasFinished = value == 1;
            }
        }

        // Eight slots, matching the indices 0 to 7 handled by m_6413_.
        @Override
        public int m_6499_() { return 8; }
    };

    public void startPrinting(ServerPlayer player, ResourceLocation recipeId) {
        // A job that is running or waiting to be collected blocks a new one, and so does a null
        // f_58857_.
        if (isPrinting || hasFinished || this.f_58857_ == null) return;

        // Looks up the recipe by id; an unknown id or a recipe of another type does nothing.
        this.f_58857_.m_7654_().m_129894_().m_44043_(recipeId).ifPresent(recipe -> {
            if (recipe instanceof FabricatorRecipe fabRecipe) {
                // Energy is checked before items, and nothing is taken until both checks pass, so
                // a failed start leaves energy and inventory untouched.
                if (this.energyStorage.getEnergyStored() < fabRecipe.getEnergyCost()) return;

                boolean hasAllItems = true;
                // Sums matching counts across all slots of f_35974_, so one requirement may be
                // spread over several stacks: needing 5 with stacks of 3 and 4 finds 7 and passes.
                for (ItemStack req : fabRecipe.getRequiredItems()) {
                    int countFound = 0;
                    for (ItemStack slot : player.m_150109_().f_35974_) {
                        if (ItemStack.m_150942_(slot, req)) countFound += slot.m_41613_();
                    }
                    if (countFound < req.m_41613_()) {
                        hasAllItems = false;
                        break;
                    }
                }

                if (!hasAllItems) return;

                this.energyStorage.extractEnergy(fabRecipe.getEnergyCost(), false);
                // Takes from slots in order until the requirement is met; in the 5-from-3-and-4
                // example it takes 3 and then 2, leaving 2 in the second stack.
                for (ItemStack req : fabRecipe.getRequiredItems()) {
                    int needed = req.m_41613_();
                    for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
                        ItemStack slot = player.m_150109_().f_35974_.get(i);
                        if (ItemStack.m_150942_(slot, req)) {
                            int taken = Math.min(needed, slot.m_41613_());
                            slot.m_41774_(taken);
                            needed -= taken;
                            if (needed <= 0) break;
                        }
                    }
                }

                // Clearing first means only this recipe's results are stored for collection.
                this.resultsToPrint.clear();
                for (ItemStack out : fabRecipe.getResultItems()) {
                    this.resultsToPrint.add(out.m_41777_());
                }

                // The recipe's print time becomes the count that tick must reach.
                this.maxProgress = fabRecipe.getPrintTime();
                this.progress = 0;
                this.isPrinting = true;

                // İlk başlamada bloğu güncelle
                m_6596_();
                f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
            }
        });
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // An idle or finished machine does nothing per tick.
        if (!isPrinting) return;

        // Progress stops at maxProgress; with a print time of 100, it reaches 100 on the hundredth
        // tick after the start.
        if (progress < maxProgress) {
            this.progress++;
        }

        // Only the side where f_46443_ is false switches the job to finished; a maxProgress of 0
        // or less finishes on the first tick.
        if (!level.f_46443_ && progress >= maxProgress) {
            this.isPrinting = false;
            this.hasFinished = true;

            // Baskı bittiğinde bloğu güncelle
            m_6596_();
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    public void collectItems(Player player) {
        // Nothing can be collected until a job finishes; afterwards all state is reset so that a
        // new job can start.
        if (!hasFinished) return;
        for (ItemStack stack : resultsToPrint) {
            // Envantere sığmayan kısım yere atılır
            ItemStack copy = stack.m_41777_();
            // When m_36054_ returns false, the stack is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(copy)) {
                player.m_36176_(copy, false);
            }
        }
        this.progress = 0;
        this.isPrinting = false;
        this.hasFinished = false;
        this.resultsToPrint.clear();

        // Progress sıfırlandığında bloğu güncelle
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    public List<ItemStack> getResultsToPrint() { return resultsToPrint; }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered for a null side and for every side except UP, the block state's
        // facing, and facing.m_122424_(); other capabilities go to the superclass.
        if (cap == ForgeCapabilities.ENERGY) {
            if (side == null) return energyOptional.cast();
            Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
            if (side == Direction.UP || side == facing || side == facing.m_122424_()) return LazyOptional.empty();
            return energyOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating energyOptional tells anyone holding the wrapper that it no longer applies.
        energyOptional.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes the same keys that m_142466_ reads back, with the results stored as a list of
        // compound entries.
        tag.m_128365_("Energy", energyStorage.serializeNBT());
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
        tag.m_128379_("IsPrinting", isPrinting);
        tag.m_128379_("HasFinished", hasFinished);
        ListTag listTag = new ListTag();
        for (ItemStack stack : resultsToPrint) listTag.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("ResultsToPrint", listTag);
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing numeric and boolean keys read as 0 or false. resultsToPrint is cleared first so
        // that reloading never doubles the list, and it stays empty when there is no
        // ResultsToPrint entry.
        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        this.progress = tag.m_128451_("Progress");
        this.maxProgress = tag.m_128451_("MaxProgress");
        this.isPrinting = tag.m_128471_("IsPrinting");
        this.hasFinished = tag.m_128471_("HasFinished");
        resultsToPrint.clear();
        if (tag.m_128425_("ResultsToPrint", 9)) {
            ListTag listTag = tag.m_128437_("ResultsToPrint", 10);
            for (int i = 0; i < listTag.size(); i++) {
                resultsToPrint.add(ItemStack.m_41712_(listTag.m_128728_(i)));
            }
        }
    }

    @Override
    public CompoundTag m_5995_() { return m_187482_(); }
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    @Override
    public Component m_5446_() { return Component.m_237115_("block.corewithstuff.fabricator"); }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.m_20194_() != null) {
            // On the server, gathers the player's score for each objective and the completion
            // state of every advancement, and sends them to this player alone before the menu
            // opens; other callers get the menu without this data.
            Map<String, Integer> currentScores = new HashMap<>();
            Map<ResourceLocation, Boolean> currentAdvs = new HashMap<>();

            Scoreboard scoreboard = serverPlayer.m_36329_();
            for (Objective obj : scoreboard.m_83466_()) {
                // Only objectives for which m_83461_ holds for the player's m_6302_ get an entry.
                if (scoreboard.m_83461_(serverPlayer.m_6302_(), obj)) {
                    currentScores.put(obj.m_83320_(), scoreboard.m_83471_(serverPlayer.m_6302_(), obj).m_83400_());
                }
            }

            for (Advancement adv : serverPlayer.m_20194_().m_129889_().m_136028_()) {
                boolean isDone = serverPlayer.m_8960_().m_135996_(adv).m_8193_();
                currentAdvs.put(adv.m_138327_(), isDone);
            }

            PacketHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new FabricatorSyncDataPacket(currentScores, currentAdvs)
            );
        }
        // The menu receives this entity and data, so it reads the live values listed in m_6413_.
        return new FabricatorMenu(containerId, playerInventory, this, this.data);
    }
    @Nullable
    @Override
    public Packet m_58483_() {
        // Returns the same packet as getUpdatePacket, cast to the raw Packet type.
        return (Packet) getUpdatePacket();
    }
}

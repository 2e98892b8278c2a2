/*
 * Projects a rectangle of AirlockFieldBlock blocks ahead of or above the projector and pays for it
 * from a 50000 FE store. tick calls updateForcefield whenever m_46467_() is a multiple of 20.
 * updateForcefield either charges energy and rebuilds the grid through generateGrid, or removes
 * the placed blocks through clearFields. projectedBlocks is the record of placed positions that
 * generateGrid, clearFields and m_7651_ share. Settings arrive through updateConfig, which clamps
 * them, or through the 16-slot data object shared with AirlockProjectorMenu, and they are saved
 * and sent to clients under named tag keys.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.custom.AirlockFieldBlock;
import net.jalsanex.corewithstuff.block.custom.AirlockProjectorBlock;
import net.jalsanex.corewithstuff.screen.AirlockProjectorMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AirlockProjectorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity 50000, with at most 1000 FE received or extracted per call. The largest grid, 10 by
     * 10, costs 100 * 5 = 500 FE, which stays under that extract limit.
     */
    public final EnergyStorage energyStorage = new EnergyStorage(50000, 1000, 1000);
    /**
     * Handed out by getCapability for ENERGY and invalidated in invalidateCaps.
     */
    private LazyOptional<EnergyStorage> energy = LazyOptional.of(() -> energyStorage);

    protected final ContainerData data;

    public int fieldWidth = 3;
    public int fieldLength = 3;
    public boolean isHorizontal = false;
    public boolean isActive = true;

    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetZ = 0;

    public boolean allowHostile = false;
    public boolean allowPassive = false;
    public boolean allowPlayers = true;

    public int fieldColor = 0xFFFF;

    /**
     * Holds the positions placed by the last generateGrid pass. It starts empty, so the first
     * update after creation costs 0 FE.
     */
    private final List<BlockPos> projectedBlocks = new ArrayList<>();

    public AirlockProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIRLOCK_PROJECTOR_BE.get(), pos, state);
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Sixteen slots synced to the open menu. Synced slots carry only 16 bits, so the
                // color is split into a low half (slot 12) and a high half (slot 13), and energy and
                // capacity into low halves (slots 0, 1) and high halves (slots 14, 15).
                return switch (index) {
                    case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                    case 1 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                    case 2 -> fieldWidth;
                    case 3 -> fieldLength;
                    case 4 -> isHorizontal ? 1 : 0;
                    case 5 -> isActive ? 1 : 0;
                    case 6 -> offsetX;
                    case 7 -> offsetY;
                    case 8 -> offsetZ;
                    case 9 -> allowHostile ? 1 : 0;
                    case 10 -> allowPassive ? 1 : 0;
                    case 11 -> allowPlayers ? 1 : 0;
                    case 12 -> fieldColor & 0xFFFF;
                    // Worked: fieldColor 0x00AB1234 gives slot 12 = 0x1234 and slot 13 = 0x00AB.
                    // The default 0xFFFF gives 0xFFFF and 0.
                    case 13 -> (fieldColor >> 16) & 0xFFFF;
                    case 14 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                    case 15 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
                switch (index) {
                    // Sets the stored energy to value by extracting the difference. For example,
                    // stored 3000 and value 2500 extract 500, which leaves 2500. Slots 1, 14 and
                    // 15 have no case, so writes to them are dropped.
                    case 0 -> energyStorage.extractEnergy(energyStorage.getEnergyStored() - value, false);
                    case 2 -> fieldWidth = value;
                    case 3 -> fieldLength = value;
                    case 4 -> isHorizontal = value == 1;
                    case 5 -> isActive = value == 1;
                    case 6 -> offsetX = value;
                    case 7 -> offsetY = value;
                    case 8 -> offsetZ = value;
                    case 9 -> allowHostile = value == 1;
                    case 10 -> allowPassive = value == 1;
                    case 11 -> allowPlayers = value == 1;
                    // Keeps the high half and replaces the low half. For example, 0x00AB0000 with
                    // value 0x1234 becomes 0x00AB1234. Slot 13 does the reverse.
                    case 12 -> fieldColor = (fieldColor & 0xFFFF0000) | (value & 0xFFFF);
                    case 13 -> fieldColor = (fieldColor & 0x0000FFFF) | ((value & 0xFFFF) << 16);
                }
            }

            @Override
            public int m_6499_() {
                // Matches slots 0 to 15 in the getter above.
                return 16;
            }
        };
    }

    public void tick() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        if (this.f_58857_.m_46467_() % 20 == 0L) { // Update every 20 ticks
            updateForcefield();
        }
    }

    private void updateForcefield() {
        // Cost comes from the previous pass's block count and is charged before the new grid is
        // built. A 3 by 3 grid that placed 9 blocks costs 45 FE.
        int requiredEnergy = projectedBlocks.size() * 5; // 5 FE per block
        boolean hasPower = energyStorage.getEnergyStored() >= requiredEnergy;

        // If the projector is inactive or short of energy, every tracked block is removed instead.
        if (isActive && hasPower) {
            energyStorage.extractEnergy(requiredEnergy, false);
            generateGrid();
        } else {
            clearFields();
        }
    }

    private void generateGrid() {
        Direction facing = this.m_58900_().m_61143_(AirlockProjectorBlock.FACING);

        // For a projector facing up or down, width runs east. Otherwise it follows m_122427_ of
        // the facing.
        Direction rightDir = facing.m_122434_() == Direction.Axis.Y ? Direction.EAST : facing.m_122427_();
        // Horizontal fields get axis Y. Vertical fields get the horizontal axis that is not the
        // facing axis: Z when facing is on X, otherwise X.
        Direction.Axis axis = isHorizontal ? Direction.Axis.Y : (facing.m_122434_() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);

        List<BlockPos> toKeep = new ArrayList<>();
        // Centers the width. Width 3 gives halfWidth 1, so w - halfWidth runs -1, 0, 1. Width 4
        // runs -2 to 1, so even widths lean one way.
        int halfWidth = fieldWidth / 2;

        for (int w = 0; w < fieldWidth; w++) {
            // l starts at 1, so at zero offsets the grid never covers the projector's own
            // position.
            for (int l = 1; l <= fieldLength; l++) {
                BlockPos targetPos;

                if (isHorizontal) {
                    // In horizontal mode, length runs along facing, shifted by offsetZ, and
                    // offsetY lifts the plane. In vertical mode, length runs up, shifted by
                    // offsetY, and offsetZ pushes the plane along facing.
                    targetPos = this.m_58899_().m_5484_(facing, l + offsetZ).m_5484_(rightDir, (w - halfWidth) + offsetX).m_5484_(Direction.UP, offsetY);
                } else {
                    targetPos = this.m_58899_().m_5484_(Direction.UP, l + offsetY).m_5484_(rightDir, (w - halfWidth) + offsetX).m_5484_(facing, offsetZ);
                }

                BlockState currentState = f_58857_.m_8055_(targetPos);
                // Only positions passing the m_60795_ check, or already holding an
                // AirlockFieldBlock, are used. Any other block in the way is skipped and left out
                // of toKeep.
                if (currentState.m_60795_() || currentState.m_60734_() instanceof AirlockFieldBlock) {

                    BlockState fieldState = ModBlocks.AIRLOCK_FIELD.get().m_49966_()
                            .m_61124_(AirlockFieldBlock.AXIS, axis)
                            .m_61124_(AirlockFieldBlock.ALLOW_HOSTILE, allowHostile)
                            .m_61124_(AirlockFieldBlock.ALLOW_PASSIVE, allowPassive)
                            .m_61124_(AirlockFieldBlock.ALLOW_PLAYERS, allowPlayers);

                    // Existing field blocks are rewritten on every pass, so changes to axis or
                    // permissions reach them.
                    f_58857_.m_46597_(targetPos, fieldState);

                    // Set color
                    BlockEntity be = f_58857_.m_7702_(targetPos);
                    // The field block entity is looked up only after m_46597_ has placed the
                    // block, then it gets the current color.
                    if (be instanceof AirlockFieldBlockEntity fieldBe) {
                        fieldBe.setColor(fieldColor);
                        f_58857_.m_7260_(targetPos, fieldState, fieldState, 3);
                    }

                    toKeep.add(targetPos);
                }
            }
        }

        // Clean up old blocks
        for (BlockPos oldPos : projectedBlocks) {
            // Positions from the last pass that were not produced this time are removed, but only
            // if they still hold a field block. Anything placed there since is left alone.
            if (!toKeep.contains(oldPos)) {
                if (f_58857_.m_8055_(oldPos).m_60734_() instanceof AirlockFieldBlock) {
                    f_58857_.m_7471_(oldPos, false);
                }
            }
        }
        // From here projectedBlocks holds exactly the positions written in this pass.
        projectedBlocks.clear();
        projectedBlocks.addAll(toKeep);
    }

    private void clearFields() {
        for (BlockPos oldPos : projectedBlocks) {
            // As in generateGrid, only blocks that are still AirlockFieldBlock are removed.
            if (f_58857_.m_8055_(oldPos).m_60734_() instanceof AirlockFieldBlock) {
                f_58857_.m_7471_(oldPos, false);
            }
        }
        projectedBlocks.clear();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // When the projector's m_7651_ runs with f_58857_ set and the flag false, the field blocks
        // it tracks are removed with it.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            clearFields();
        }
    }

    public void updateConfig(int width, int length, boolean horizontal, boolean active, int oX, int oY, int oZ, boolean host, boolean pass, boolean play, int newColor) {
        // Width and length are clamped to 1 to 10 and offsets to -10 to 10. For example, width 15
        // becomes 10 and width 0 becomes 1. Flags and color are stored as given.
        this.fieldWidth = Math.min(10, Math.max(1, width));
        this.fieldLength = Math.min(10, Math.max(1, length));
        this.isHorizontal = horizontal;
        this.isActive = active;
        this.offsetX = Math.min(10, Math.max(-10, oX));
        this.offsetY = Math.min(10, Math.max(-10, oY));
        this.offsetZ = Math.min(10, Math.max(-10, oZ));
        this.allowHostile = host;
        this.allowPassive = pass;
        this.allowPlayers = play;
        this.fieldColor = newColor;

        m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
            // Applies the new settings at once instead of waiting for the next multiple of 20 in
            // tick.
            updateForcefield();
        }
    }

    @Override public Component m_5446_() { return Component.m_237115_("block.corewithstuff.airlock_projector"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return new AirlockProjectorMenu(id, inv, this, this.data); }
    @Override public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) { if (cap == ForgeCapabilities.ENERGY) return energy.cast(); return super.getCapability(cap, side); }
    @Override public void invalidateCaps() { super.invalidateCaps(); energy.invalidate(); }

    @Override protected void m_183515_(CompoundTag tag) {
        // Energy is stored as the nested tag from serializeNBT, and the other settings as flat
        // keys.
        tag.m_128365_("energy", energyStorage.serializeNBT());
        tag.m_128405_("fieldWidth", fieldWidth);
        tag.m_128405_("fieldLength", fieldLength);
        tag.m_128379_("isHorizontal", isHorizontal);
        tag.m_128379_("isActive", isActive);
        tag.m_128405_("offsetX", offsetX);
        tag.m_128405_("offsetY", offsetY);
        tag.m_128405_("offsetZ", offsetZ);
        tag.m_128379_("allowHostile", allowHostile);
        tag.m_128379_("allowPassive", allowPassive);
        tag.m_128379_("allowPlayers", allowPlayers);
        tag.m_128405_("fieldColor", fieldColor);
        super.m_183515_(tag);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energyStorage.deserializeNBT(tag.m_128423_("energy"));
        fieldWidth = tag.m_128451_("fieldWidth"); fieldLength = tag.m_128451_("fieldLength"); isHorizontal = tag.m_128471_("isHorizontal");
        isActive = tag.m_128471_("isActive");
        offsetX = tag.m_128451_("offsetX"); offsetY = tag.m_128451_("offsetY"); offsetZ = tag.m_128451_("offsetZ");
        allowHostile = tag.m_128471_("allowHostile"); allowPassive = tag.m_128471_("allowPassive"); allowPlayers = tag.m_128471_("allowPlayers");
        // fieldColor is replaced only when the key passes the m_128441_ check, so it otherwise
        // keeps 0xFFFF. The other keys are read without such a check.
        if (tag.m_128441_("fieldColor")) fieldColor = tag.m_128451_("fieldColor");
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Sends the same keys as the save, energy included, so clients see the full configuration.
        m_183515_(tag);
        return tag;
    }
}

/*
 * Runs a powered gravity and oxygen field around its block position and keeps the field's state in
 * sync with nearby entities, the block above and the menu. On every twentieth call, tick spends
 * stored energy on gravity, on oxygen when an OxygenGeneratorBlock sits directly above, or on
 * both. It then flood-fills outward to decide whether the surrounding space is sealed. The result
 * sets the SEALED property above, is registered with OxygenAreaManager, and is stamped as
 * short-lived timeouts into the persistent data of entities inside the field, with sync packets
 * sent to players. The ContainerData gives GravityGeneratorMenu seven live values, and index 6 can
 * also be written back to change the gravity. setCustomGravity pushes a new value to nearby
 * entities at once instead of waiting for the next pass.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.block.custom.AirlockFieldBlock;
import net.jalsanex.corewithstuff.block.custom.OxygenGeneratorBlock;
import net.jalsanex.corewithstuff.common.OxygenAreaManager;
import net.jalsanex.corewithstuff.network.GravitySyncPacket;
import net.jalsanex.corewithstuff.network.OxygenSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.screen.GravityGeneratorMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GravityGeneratorBlockEntity extends BlockEntity implements MenuProvider {

    // Enerji Depolayıcı (50.000 FE kapasite)
    public final ModEnergyStorage energyStorage = new ModEnergyStorage(50000, 1000, 1000);
    /**
     * Exposed only for ForgeCapabilities.ENERGY in getCapability and invalidated in
     * invalidateCaps.
     */
    private LazyOptional<EnergyStorage> energy = LazyOptional.of(() -> energyStorage);

    /**
     * Built in the constructor because its anonymous class reads this entity's fields live on
     * every call.
     */
    protected final ContainerData data;
    /**
     * Counts every call to tick and is never reset; only multiples of 20 let a pass run.
     */
    private int tickCounter = 0;
    /**
     * Recomputed at the start of each pass from the block directly above, so it stays stale
     * between passes.
     */
    private boolean hasOxygenTop = false;

    private boolean isGravityEnabled = true;
    /**
     * Kept within 0 to maxOxygen: each pass adds at most 1000 (capped at the max) and takes 200.
     */
    public int oxygenStored = 0;


    public final int maxOxygen = 10000;

    /**
     * True when gravity or oxygen ran in the last pass; it reaches clients through the update tag.
     */
    public boolean isActive = false;

    /**
     * Multiplier kept between 0 and 10 with two decimals when set through setCustomGravity.
     */
    private double customGravity = 1.0;

    public GravityGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAVITY_GENERATOR_BE.get(), pos, state);

        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                // Indices 0 to 5 map energy, capacity, the two flags as 0 or 1, and oxygen;
                // gravity 9.81 at index 6 reads as 981.
                return switch (pIndex) {
                    case 0 -> energyStorage.getEnergyStored();
                    case 1 -> energyStorage.getMaxEnergyStored();
                    case 2 -> hasOxygenTop ? 1 : 0;
                    case 3 -> isGravityEnabled ? 1 : 0;
                    case 4 -> oxygenStored;
                    case 5 -> maxOxygen;

                    // gravity is sent to the screen as a hundredth-scaled int
                    case 6 -> (int) Math.round(customGravity * 100);
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {

                // Only index 6 is writable: 250 becomes 2.5. Unlike setCustomGravity, this path
                // neither clamps the value nor refreshes entities.
                if (pIndex == 6) customGravity = pValue / 100.0;
            }

            @Override
            public int m_6499_() {
                // Must equal the number of indices handled above, 0 to 6.
                return 7;
            }
        };
    }

    /**
     * Only flips the flag; tick uses it on its next pass, and entities keep their old stamps until
     * the 30-tick timeout runs out.
     */
    public void toggleGravity() {
        this.isGravityEnabled = !this.isGravityEnabled;
        m_6596_();


    }


    /**
     * Clamps to 0 to 10 and rounds to hundredths: 12.345 becomes 10.0, and 1.234 becomes 123.4,
     * which rounds to 123 and gives 1.23. It then stamps every entity in the 15-block box with the
     * new value, skipping the flood fill.
     */
    public void setCustomGravity(double g) {

        this.customGravity = Math.round(Math.max(0.0, Math.min(10.0, g)) * 100.0) / 100.0;
        m_6596_();


        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (!isGravityEnabled) return;
        // Requires the 2000 FE that a gravity pass charges but does not consume it.
        if (energyStorage.getEnergyStored() < 2000) return;


        int maxDist = 15;
        // The 30-tick lifetime outlasts the 20-call gap between tick passes, so the stamps persist
        // while passes keep renewing them.
        long timeout = f_58857_.m_46467_() + 30L;

        // Grows the block's box by 15 on every side, so entities outside a sealed room within that
        // cube also get the value.
        AABB bounds = new AABB(this.m_58899_()).m_82400_(maxDist);


        for (Entity entity : f_58857_.m_45976_(Entity.class, bounds)) {
            entity.getPersistentData().m_128356_("GravityTimeout", timeout);
            entity.getPersistentData().m_128347_("GravityFieldValue", customGravity);


            if (entity instanceof ServerPlayer serverPlayer) {
                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new GravitySyncPacket(timeout, customGravity)
                );
            }
        }
    }

    public double getCustomGravity() {
        return customGravity;
    }


    /**
     * The order matters: energy is charged first, then oxygen is produced and consumed, then the
     * active state is published. Only after that does the flood fill run and entities get stamped
     * from its result.
     */
    public void tick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        BlockPos pos = this.m_58899_();


        tickCounter++;
        // The body runs only on counts that are multiples of 20.
        if (tickCounter % 20 != 0) return;


        BlockPos abovePos = pos.m_7494_();
        BlockState aboveState = f_58857_.m_8055_(abovePos);
        hasOxygenTop = aboveState.m_60734_() instanceof OxygenGeneratorBlock;


        // Per-pass costs and amounts, applied once per twentieth call.
        final int GRAVITY_FE_COST = 2000;
        final int OXYGEN_GEN_FE_COST = 3000;
        final int OXYGEN_GEN_AMOUNT = 1000;
        final int OXYGEN_CONSUME_AMOUNT = 200;


        boolean gravityActive = false;
        // Gravity is charged before oxygen generation. With 4000 FE, gravity takes 2000 and the
        // remaining 2000 is below 3000, so no oxygen is made; 5000 FE covers both.
        if (isGravityEnabled && energyStorage.getEnergyStored() >= GRAVITY_FE_COST) {
            energyStorage.consumeEnergy(GRAVITY_FE_COST);
            gravityActive = true;
        }


        if (hasOxygenTop && energyStorage.getEnergyStored() >= OXYGEN_GEN_FE_COST) {
            // Generation stops when the tank is full, but consumption below still happens.
            if (oxygenStored < maxOxygen) {
                energyStorage.consumeEnergy(OXYGEN_GEN_FE_COST);
                oxygenStored = Math.min(oxygenStored + OXYGEN_GEN_AMOUNT, maxOxygen);
            }
        }


        boolean oxygenActive = false;
        // Consumption needs no energy, so a full 10000 tank keeps oxygen active for 50 passes at
        // 200 each without power.
        if (hasOxygenTop && oxygenStored >= OXYGEN_CONSUME_AMOUNT) {
            oxygenStored -= OXYGEN_CONSUME_AMOUNT;
            oxygenActive = true;
        }


        boolean currentlyActive = gravityActive || oxygenActive;
        if (currentlyActive) m_6596_();
        // A block update is sent only on a change of state, so clients are not flooded every pass.
        if (currentlyActive != this.isActive) {
            this.isActive = currentlyActive;
            f_58857_.m_7260_(pos, this.m_58900_(), this.m_58900_(), 3);
        }


        // With nothing running, the area is unregistered and SEALED is cleared, and the flood fill
        // is skipped.
        if (!gravityActive && !oxygenActive) {
            OxygenAreaManager.removeGenerator(f_58857_, pos);


            if (hasOxygenTop && aboveState.m_61143_(OxygenGeneratorBlock.SEALED)) {
                f_58857_.m_7731_(abovePos, aboveState.m_61124_(OxygenGeneratorBlock.SEALED, false), 3);
            }
            return;
        }


        // flood fill from the generator; the room is sealed if the fill stays within range and volume
        Queue<BlockPos> queue = new LinkedList<>();
        // Holds every queued position, including wall positions added as neighbours. This set is
        // handed to OxygenAreaManager and used for the inside test below.
        Set<BlockPos> visited = new HashSet<>();
        queue.add(pos);
        visited.add(pos);

        boolean isSealed = true;
        int maxDist = 15;
        int maxVolume = 2500;

        while (!queue.isEmpty()) {
            BlockPos curr = queue.poll();

            // visited.size() also counts queued walls. Passing 2500, or moving more than 15 from
            // the generator on any axis, marks the space unsealed and stops the fill: under open
            // sky the fill reaches a y-offset of 16 and fails.
            if (visited.size() > maxVolume ||
                    Math.abs(curr.m_123341_() - pos.m_123341_()) > maxDist ||
                    Math.abs(curr.m_123342_() - pos.m_123342_()) > maxDist ||
                    Math.abs(curr.m_123343_() - pos.m_123343_()) > maxDist) {
                isSealed = false;
                break;
            }

            BlockState currState = f_58857_.m_8055_(curr);
            boolean isAirlock = currState.m_60734_() instanceof AirlockFieldBlock;


            // solid blocks and airlock fields act as walls
            if (curr.equals(pos) || (!currState.m_60838_(f_58857_, curr) && !isAirlock)) {
                for (Direction dir : Direction.values()) {
                    BlockPos neighbor = curr.m_121945_(dir);
                    if (!visited.contains(neighbor)) {
                        visited.add(neighbor);
                        queue.add(neighbor);
                    }
                }
            }
        }


        // SEALED is written only when it differs, which avoids a block update on every pass.
        if (hasOxygenTop && aboveState.m_61143_(OxygenGeneratorBlock.SEALED) != isSealed) {
            f_58857_.m_7731_(abovePos, aboveState.m_61124_(OxygenGeneratorBlock.SEALED, isSealed), 3);
        }
        // The area is registered only when oxygen ran; a pass with gravity only removes it.
        if (oxygenActive) {
            OxygenAreaManager.updateGenerator(f_58857_, pos, isSealed, visited);
        } else {
            OxygenAreaManager.removeGenerator(f_58857_, pos);
        }


        // Reuses the flood fill's maxDist of 15 for the entity search box.
        AABB bounds = new AABB(pos).m_82400_(maxDist);
        List<Entity> entities = f_58857_.m_45976_(Entity.class, bounds);
        long timeout = f_58857_.m_46467_() + 30L;

        for (Entity entity : entities) {
            BlockPos entPos = entity.m_20183_().m_7494_();
            // When sealed, the entity's block or the block above it must be in the filled set.
            // When unsealed, m_203193_ of the entity position is compared with 56.25, which is 7.5
            // squared.
            boolean insideField = isSealed ? (visited.contains(entPos) || visited.contains(entity.m_20183_())) : (pos.m_203193_(entity.m_20182_()) <= 56.25);

            if (insideField) {

                if (gravityActive) {
                    // Stamps are renewed on each pass and expire 30 ticks after this one unless
                    // renewed again.
                    entity.getPersistentData().m_128356_("GravityTimeout", timeout);
                    entity.getPersistentData().m_128347_("GravityFieldValue", customGravity);

                    if (entity instanceof ServerPlayer serverPlayer) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                                new GravitySyncPacket(timeout, customGravity));
                    }
                }


                if (oxygenActive) {
                    // Records the generator's coordinates beside the timeout, so readers of the
                    // data can locate the source.
                    entity.getPersistentData().m_128356_("OxygenTimeout", timeout);
                    entity.getPersistentData().m_128405_("OxygenGenX", pos.m_123341_());
                    entity.getPersistentData().m_128405_("OxygenGenY", pos.m_123342_());
                    entity.getPersistentData().m_128405_("OxygenGenZ", pos.m_123343_());

                    if (entity instanceof ServerPlayer serverPlayer) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                                new OxygenSyncPacket(true, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                    }
                }
            }
        }
    }

    @Override
    public void m_7651_() {
        // On removal, unregisters this position from OxygenAreaManager when a level is present and
        // m_5776_ is false.
        super.m_7651_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            OxygenAreaManager.removeGenerator(f_58857_, this.m_58899_());
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.corewithstuff.gravity_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // Passes the shared data so the menu reads and writes live values, not a snapshot.
        return new GravityGeneratorMenu(id, inv, this, this.data);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is the only capability added here; every other request goes to the base class.
        if (cap == ForgeCapabilities.ENERGY) {
            return energy.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the optional stops holders of it from reaching energyStorage afterward.
        energy.invalidate();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Besides the base data, the update tag carries only isActive; the saved tag below does
        // not include it.
        CompoundTag tag = super.m_5995_();
        tag.m_128379_("isActive", isActive);
        return tag;
    }

    @Override


    public void m_183515_(CompoundTag pTag) {
        // isActive is not saved, so after a reload it starts false until tick recomputes it.
        super.m_183515_(pTag);
        pTag.m_128379_("isGravityEnabled", isGravityEnabled);
        pTag.m_128347_("customGravity", customGravity);
        pTag.m_128405_("oxygenStored", oxygenStored);
        pTag.m_128405_("energy", energyStorage.getEnergyStored());
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        // Each key is read only if present, so a partial tag such as the update tag leaves the
        // other fields unchanged.
        if (pTag.m_128441_("isActive")) this.isActive = pTag.m_128471_("isActive");
        if (pTag.m_128441_("isGravityEnabled")) this.isGravityEnabled = pTag.m_128471_("isGravityEnabled");
        if (pTag.m_128441_("customGravity")) this.customGravity = pTag.m_128459_("customGravity");
        if (pTag.m_128441_("oxygenStored")) this.oxygenStored = pTag.m_128451_("oxygenStored");
        if (pTag.m_128441_("energy")) {
            // the default energy storage only deserializes from an int tag
            energyStorage.deserializeNBT(IntTag.m_128679_(pTag.m_128451_("energy")));
        }
    }

    /**
     * Energy still arrives and leaves through the capability within the base limits, 1000 FE each
     * as constructed above.
     */
    public class ModEnergyStorage extends EnergyStorage {
        public ModEnergyStorage(int capacity, int maxReceive, int maxExtract) { super(capacity, maxReceive, maxExtract); }

        /**
         * Removes energy directly, past the 1000 FE extract limit; callers check the stored energy first.
         */
        public void consumeEnergy(int energy) { this.energy -= energy; }
    }
}

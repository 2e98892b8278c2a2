/*
 * Runs a display stand whose six-slot inventory is shown on a HologramDummyEntity that the block
 * entity spawns and then pins to its own position. Each server tick resolves or spawns that dummy,
 * copies the slots onto its equipment, derives a trail entry from the chest item, and applies the
 * stored rotation. The dummy's UUID is saved with the inventory so a reload finds the same entity
 * instead of spawning another. Inventory and rotation changes send block updates whose update tag
 * is the full saved data, and onDataPacket loads that tag on the receiving side.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.jalsanex.corewithstuff.entity.HologramDummyEntity;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.registry.ModEntities;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HologramStandBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * No controllers are registered, so this cache only satisfies the GeckoLib interface.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Slot order as tick maps it: 0 head, 1 chest, 2 legs, 3 feet, 4 main hand, 5 off hand.
     */
    public final ItemStackHandler armorInventory = new ItemStackHandler(6) {
        @Override
        @SuppressWarnings("removal")
        protected void onContentsChanged(int slot) {
            // Every slot change sends a block update with flag 3, so the change reaches clients
            // through the full update tag.
            HologramStandBlockEntity.this.m_6596_();
            if (HologramStandBlockEntity.this.f_58857_ != null && !HologramStandBlockEntity.this.f_58857_.m_5776_()) {
                HologramStandBlockEntity.this.f_58857_.m_7260_(
                        HologramStandBlockEntity.this.m_58899_(),
                        HologramStandBlockEntity.this.m_58900_(),
                        HologramStandBlockEntity.this.m_58900_(),
                        3
                );
            }
        }
    };

    public ArmorStand renderingProxy = null;

    /**
     * Saved and loaded alongside the inventory.
     */
    public boolean playIdleAnimation = false;
    private float hologramRotation = 0.0F;

    /**
     * The UUID is persisted but the entity reference is not, so after a load tick rebuilds
     * dummyEntity from the UUID.
     */
    public UUID dummyEntityUUID = null;
    public HologramDummyEntity dummyEntity = null;

    /**
     * Stays empty until onLoad fills it, so the item handler capability is unavailable before
     * then.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();


    public HologramStandBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.HOLOGRAM_STAND_BE.get(), pos, blockState);
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public float getHologramRotation() {
        return this.hologramRotation;
    }






    /**
     * The value is applied to the dummy on the next tick; the block update pushes it to clients.
     */
    public void setHologramRotation(float rotation) {
        this.hologramRotation = rotation;
        m_6596_();

        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }


    @SuppressWarnings("removal")
    public static void tick(Level level, BlockPos pos, BlockState state, HologramStandBlockEntity blockEntity) {
        if (level.f_46443_) return;

        if (blockEntity.dummyEntity == null) {
            // Looks up by UUID only on a ServerLevel. An entity found that is not a
            // HologramDummyEntity is ignored, and a new dummy is spawned.
            if (blockEntity.dummyEntityUUID != null && level instanceof ServerLevel serverLevel) {
                Entity foundEntity = serverLevel.m_8791_(blockEntity.dummyEntityUUID);
                if (foundEntity instanceof HologramDummyEntity) {
                    blockEntity.dummyEntity = (HologramDummyEntity) foundEntity;
                }
            }

            if (blockEntity.dummyEntity == null) {
                // A stand at (10, 64, -3) places its dummy at (10.5, 64.0625, -2.5). The new UUID
                // is stored and saved so later loads find this entity again.
                blockEntity.dummyEntity = new HologramDummyEntity(ModEntities.HOLOGRAM_DUMMY.get(), level);

                blockEntity.dummyEntity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.0625, pos.m_123343_() + 0.5);
                level.m_7967_(blockEntity.dummyEntity);

                blockEntity.dummyEntityUUID = blockEntity.dummyEntity.m_20148_();
                blockEntity.m_6596_();
            }
        }

        if (blockEntity.dummyEntity != null) {
            // The equipment is copied from the slots on every tick, so the dummy follows the
            // inventory without any change listener.
            var chestStack = blockEntity.armorInventory.getStackInSlot(1);

            blockEntity.dummyEntity.m_8061_(EquipmentSlot.HEAD, blockEntity.armorInventory.getStackInSlot(0));
            blockEntity.dummyEntity.m_8061_(EquipmentSlot.CHEST, chestStack);
            blockEntity.dummyEntity.m_8061_(EquipmentSlot.LEGS, blockEntity.armorInventory.getStackInSlot(2));
            blockEntity.dummyEntity.m_8061_(EquipmentSlot.FEET, blockEntity.armorInventory.getStackInSlot(3));
            blockEntity.dummyEntity.m_8061_(EquipmentSlot.MAINHAND, blockEntity.armorInventory.getStackInSlot(4));
            blockEntity.dummyEntity.m_8061_(EquipmentSlot.OFFHAND, blockEntity.armorInventory.getStackInSlot(5));

            if (!chestStack.m_41619_()) {
                // A trail named in the chest item's tag takes priority. Otherwise the item's
                // registry id selects a fixed trail. Any other chest item, or an empty slot,
                // removes the key.
                if (chestStack.m_41782_() && chestStack.m_41783_().m_128441_("cws_active_trail")) {
                    blockEntity.dummyEntity.getPersistentData().m_128359_("cws_active_trail", chestStack.m_41783_().m_128461_("cws_active_trail"));
                    if (blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()) != null) {
                        blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()).m_22100_(1.0);
                    }
                }

                else {
                    // The id reads as namespace and path. contains matches anywhere in it, so any
                    // id with "flash" in it selects the flash trail.
                    String chestId = BuiltInRegistries.f_257033_.m_7981_(chestStack.m_41720_()).toString();

                    if (chestId.contains("flash")) {
                        blockEntity.dummyEntity.getPersistentData().m_128359_("cws_active_trail", "corewithstuff:flash_trail");
                        if (blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()) != null) {
                            blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()).m_22100_(1.0);
                        }
                    }
                    else if (chestId.contains("superman")) {
                        blockEntity.dummyEntity.getPersistentData().m_128359_("cws_active_trail", "corewithstuff:superman_trail");
                        if (blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()) != null) {
                            blockEntity.dummyEntity.m_21051_(ModAttributes.TRAILS.get()).m_22100_(1.0);
                        }
                    }
                    else {
                        blockEntity.dummyEntity.getPersistentData().m_128473_("cws_active_trail");
                    }
                }
            } else {
                blockEntity.dummyEntity.getPersistentData().m_128473_("cws_active_trail");
            }

            float rot = blockEntity.getHologramRotation();

            blockEntity.dummyEntity.m_146922_(rot);
            blockEntity.dummyEntity.f_20883_ = rot;
            blockEntity.dummyEntity.f_20885_ = rot;

            // The dummy is moved back to the block centre on every tick, so it cannot drift away
            // from the stand.
            blockEntity.dummyEntity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.0625, pos.m_123343_() + 0.5);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();

        // Acts only on a resolved dummyEntity; a dummy known only by dummyEntityUUID is not
        // touched here.
        if (dummyEntity != null && f_58857_ != null && !f_58857_.m_5776_()) {
            dummyEntity.m_146870_();
        }
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        CompoundTag armorTag = nbt.m_128469_("ArmorInventory").m_6426_();
        // A Size below 6 is raised before deserializing, and setSize repeats the check afterward,
        // so tick's slots 0 to 5 exist after a load.
        if (armorTag.m_128451_("Size") < 6) {
            armorTag.m_128405_("Size", 6);
        }
        armorInventory.deserializeNBT(armorTag);

        if (armorInventory.getSlots() < 6) {
            armorInventory.setSize(6);
        }

        playIdleAnimation = nbt.m_128471_("PlayIdleAnimation");
        hologramRotation = nbt.m_128457_("HologramRotation");

        // When the key is absent, the previous UUID is kept instead of being cleared.
        if (nbt.m_128403_("DummyEntityUUID")) {
            dummyEntityUUID = nbt.m_128342_("DummyEntityUUID");
        }
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        nbt.m_128365_("ArmorInventory", armorInventory.serializeNBT());
        nbt.m_128379_("PlayIdleAnimation", playIdleAnimation);
        nbt.m_128350_("HologramRotation", hologramRotation);

        if (dummyEntityUUID != null) {
            nbt.m_128362_("DummyEntityUUID", dummyEntityUUID);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients receive the inventory, rotation, idle
        // flag and UUID.
        return this.m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The item handler capability is created here, not in the constructor.
        this.lazyItemHandler = LazyOptional.of(() -> armorInventory);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.lazyItemHandler.invalidate();
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // The packet's tag is applied through the same load path as saved data.
        if (pkt.m_131708_() != null) {
            this.m_142466_(pkt.m_131708_());
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItemHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}

/*
 * A thin block backed by a HologramStandBlockEntity whose armorInventory holds four slots. On the
 * side where f_46443_ is false, using it either opens a HologramMenu bound to that entity or, when
 * player.m_6144_ is false, trades the player's head, chest, legs and feet items with stand slots 0
 * to 3. Replacing it with a different block spills every armorInventory slot into the world.
 * Ticking goes to the static HologramStandBlockEntity.tick only where m_5776_ is false.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.screen.HologramMenu;

import org.jetbrains.annotations.Nullable;

public class HologramStandBlock extends BaseEntityBlock {

    /**
     * The box spans 1 to 15 on the first and third axes and 0 to 1 on the second; m_5940_ returns
     * it for every state.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 1.0D, 15.0D);

    public HologramStandBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }


    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HologramStandBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With f_46443_ true, the method returns SUCCESS without reading the entity, so the menu,
        // the swaps and the ServerPlayer cast below run only on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof HologramStandBlockEntity stand) {
            if (player.m_6144_()) {
                // A new MenuProvider is built on each open and captures stand, so the HologramMenu
                // is tied to this block's entity.
                NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
                    @Override
                    public Component m_5446_() { return Component.m_237113_("Hologram Stand"); }

                    @Nullable
                    @Override
                    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player p) {
                        return new HologramMenu(id, inventory, stand);
                    }
                }, pos);
            } else {
                // The slot mapping is fixed: HEAD 0, CHEST 1, LEGS 2, FEET 3. A pair with one
                // empty side simply moves the other item across, for example an empty player head
                // and a stand helmet leave the player wearing the helmet.
                swapArmor(player, stand, EquipmentSlot.HEAD, 0);
                swapArmor(player, stand, EquipmentSlot.CHEST, 1);
                swapArmor(player, stand, EquipmentSlot.LEGS, 2);
                swapArmor(player, stand, EquipmentSlot.FEET, 3);
            }
        }

        // CONSUME is returned here even when the entity at pos is not a HologramStandBlockEntity.
        return InteractionResult.CONSUME;
    }

    // Yardımcı metod: Swap işlemini tek yerden yönetmek için kod tekrarını önler
    private void swapArmor(Player player, HologramStandBlockEntity stand, EquipmentSlot slot, int index) {
        // Both stacks are read before either write, so the player receives the stand's old item
        // even though setStackInSlot runs first.
        ItemStack playerItem = player.m_6844_(slot);
        ItemStack standItem = stand.armorInventory.getStackInSlot(index);

        // Stand'daki item'i oyuncuya ver, oyuncudaki item'i stand'a koy
        stand.armorInventory.setStackInSlot(index, playerItem.m_41777_());
        player.m_8061_(slot, standItem.m_41777_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_60734_() != newState.m_60734_()) {
            if (level.m_7702_(pos) instanceof HologramStandBlockEntity stand) {

                // Every index from 0 to getSlots() minus one is passed to m_18992_, empty slots
                // included.
                for (int i = 0; i < stand.armorInventory.getSlots(); i++) {
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stand.armorInventory.getStackInSlot(i));
                }
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.m_5776_()) return null;
        // The lambda casts blockEntity to the type the static tick takes; HOLOGRAM_STAND_BE and
        // type are both handed to m_152132_.
        return m_152132_(type, ModBlockEntities.HOLOGRAM_STAND_BE.get(), (l, p, s, blockEntity) ->
                HologramStandBlockEntity.tick(l, p, s, (HologramStandBlockEntity) blockEntity));
    }
}

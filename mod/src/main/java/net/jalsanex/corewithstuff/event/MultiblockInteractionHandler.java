/*
 * Handles player interaction with multiblock controllers registered in MultiblockManager. A
 * main-hand right-click on a controller block is always cancelled. If pattern.checkMultiblock
 * confirms the structure, CwsMenuOpener opens the pattern's GUI, or a default one, for that
 * position; otherwise the player gets a chat message. Breaking a block at a position that has an
 * inventory in MultiblockSavedData drops each slot's stack and removes that inventory from the
 * saved data.
 */
package net.jalsanex.corewithstuff.event;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.gui.CwsMenuOpener;
import net.jalsanex.corewithstuff.multiblock.MultiblockManager;
import net.jalsanex.corewithstuff.multiblock.MultiblockPattern;
import net.jalsanex.corewithstuff.multiblock.MultiblockSavedData;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MultiblockInteractionHandler {

    @SubscribeEvent
    public static void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.f_46443_)
            return;
        // The right-click event fires once per hand, and limiting it to MAIN_HAND keeps one click
        // from opening the menu or sending the message twice.
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        // If this block is a controller for a registered multiblock
        MultiblockPattern pattern = MultiblockManager.getPatternForController(block);
        if (pattern != null) {
            // The event is cancelled before the structure check, so a controller never does its
            // normal block interaction, whether or not the structure is complete.
            event.setCanceled(true);

            // Check if multiblock structure is built around this controller
            if (pattern.checkMultiblock(level, pos)) {
                BlockEntity be = level.m_7702_(pos);
                // Patterns without a GUI ID fall back to corewithstuff:default_gui. The block
                // entity is passed on unchecked.
                ResourceLocation guiId = pattern.getGuiId() != null ? pattern.getGuiId()
                        : new ResourceLocation("corewithstuff", "default_gui");

                // CwsMenuOpener writes the wire format the menu reads on the client.
                CwsMenuOpener.open((ServerPlayer) event.getEntity(), guiId, be, pos, true, Component.m_237113_("Multiblock"));
            } else {
                // §c is a Minecraft formatting code that shows the message in red.
                event.getEntity().m_213846_(Component.m_237113_("§cMultiblock is incomplete. Check the structure!"));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The saved data is fetched from a ServerLevel, so the event does nothing on any other
        // kind of level.
        if (event.getLevel() instanceof ServerLevel sl) {
            MultiblockSavedData data = MultiblockSavedData.get(sl);
            
            // Check if it was a controller of a multiblock and drop its inventory if destroyed
            ItemStackHandler handler = data.getIfExists(event.getPos());
            // The lookup is by position alone, not by block type. A null handler means nothing was
            // stored at that position, and the block breaks normally.
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    Containers.m_18992_(sl, event.getPos().m_123341_(), event.getPos().m_123342_(), event.getPos().m_123343_(), handler.getStackInSlot(i));
                }
                // The stacks are dropped but not cleared from the handler, so removing the handler
                // is what stops a later break at the same position from dropping them again.
                data.removeHandler(event.getPos());
            }
        }
    }
}

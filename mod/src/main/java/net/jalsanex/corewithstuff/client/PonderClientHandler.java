/*
 * Opens a multiblock preview screen when the ponder key is held for MAX_PONDER_TICKS ticks while
 * the mouse is over a controller block item in a container screen. The tick handler raises the
 * shared ponderTicks counter while both conditions hold. At the limit it opens the screen and
 * resets the counter, and otherwise the counter drains by two per tick. The tooltip handler reads
 * the same counter to show either a progress bar or a hint naming the bound key.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.screen.MultiblockPonderScreen;
import net.jalsanex.corewithstuff.multiblock.MultiblockManager;
import net.jalsanex.corewithstuff.multiblock.MultiblockPattern;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class PonderClientHandler {

    /**
     * This static counter is shared by both handlers and stays between 0 and MAX_PONDER_TICKS.
     */
    private static int ponderTicks = 0;
    private static final int MAX_PONDER_TICKS = 20; // 1 saniye (20 Tick * 50ms)

    // 1. Tooltip Enjeksiyonu
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().m_41720_() instanceof BlockItem blockItem) {

            // Bu blok bir multiblock yapısının kontrolcüsü mü?
            MultiblockPattern pattern = MultiblockManager.getPatternForController(blockItem.m_40614_());

            if (pattern != null) {
                // The counter is not tied to one item, so any controller's tooltip shows the
                // current progress.
                if (ponderTicks > 0) {
                    // At 7 ticks, 7/20 times 10 is 3.5, which truncates to 3 green bars and 7 grey
                    // ones.
                    int progress = (int) ((ponderTicks / (float)MAX_PONDER_TICKS) * 10);
                    // The section-sign codes colour each bar green for filled and grey for empty.
                    String bar = "§a|".repeat(progress) + "§7|".repeat(10 - progress);
                    event.getToolTip().add(Component.m_237113_("§ePondering: [" + bar + "§e]"));
                } else {
                    // The key's current display name is read each time, so a rebound key shows its
                    // new name.
                    String keyName = PonderKeybind.PONDER_KEY.m_90863_().getString().toUpperCase();
                    event.getToolTip().add(Component.m_237113_("Hold [").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_(keyName).m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_("] to Ponder").m_130940_(ChatFormatting.GRAY)));
                }
            }
        }
    }

    // 2. Pondering Mantığı
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase makes the counter move once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        boolean looking = false;
        MultiblockPattern targetPattern = null;

        // Envanterdeyiz ve fare bir slotun üstünde
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> containerScreen) {
            Slot hoveredSlot = containerScreen.getSlotUnderMouse();
            // The slot must hold an item, and that item must be a block item, before any
            // controller lookup is tried.
            if (hoveredSlot != null && hoveredSlot.m_6657_() && hoveredSlot.m_7993_().m_41720_() instanceof BlockItem blockItem) {
                targetPattern = MultiblockManager.getPatternForController(blockItem.m_40614_());
                if (targetPattern != null) {
                    looking = true;
                }
            }
        }

        // KEYBIND KONTROLÜ:
        boolean isKeyDown = InputConstants.m_84830_(mc.m_91268_().m_85439_(), PonderKeybind.PONDER_KEY.getKey().m_84873_());

        if (looking && isKeyDown) {
            ponderTicks++;
            if (ponderTicks >= MAX_PONDER_TICKS) {
                // The new screen replaces the container screen, and resetting the counter stops it
                // from reopening on the next tick.
                mc.m_91152_(new MultiblockPonderScreen(targetPattern));
                ponderTicks = 0;
            }
        } else{
            // Draining two per tick means a release at 19 empties the counter in 10 ticks, and
            // Math.max keeps it from going below zero.
            ponderTicks = Math.max(0, ponderTicks - 2);
        }
    }
}

/*
 * Builds the mixer's container screen: a grey panel with three slot frames drawn behind the menu,
 * plus one slider that starts from the block entity's current ratio. Moving the slider relabels it
 * locally; the value is sent to the server along with the mixer's position.
 */
package net.jalsanex.corewithstuff.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.jalsanex.corewithstuff.inventory.BlockMixerMenu;
import net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

/**
 * The Block Mixer's screen: the two input slots, the output slot and a slider for the mix ratio
 * (0 = all of the first block, 1 = all of the second); each move of the slider is sent to the
 * server, which rebuilds the output.
 */
public class BlockMixerScreen extends AbstractContainerScreen<BlockMixerMenu> {

    public BlockMixerScreen(BlockMixerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Top-left corner of the panel, centred from f_97726_ and f_97727_; the background below
        // repeats this sum so the slider and the frames line up.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        // The slider's label and starting value both come from getMixRatio, so the screen opens
        // showing the stored mix.
        this.m_142416_(new AbstractSliderButton(x + 38, y + 45, 100, 12, label(f_97732_.blockEntity.getMixRatio()),
                f_97732_.blockEntity.getMixRatio()) {
            @Override
            protected void m_5695_() {
                this.m_93666_(label((float) this.f_93577_));
            }

            @Override
            protected void m_5697_() {
                PacketHandler.INSTANCE.sendToServer(new C2SBlockMixerSliderPacket(f_97732_.getBlockPos(), (float) this.f_93577_));
            }
        });
    }

    /**
     * The two percentages always add up to 100: a ratio of 0.25 gives percentB 25 and "75% / 25%",
     * and 0.333 gives "67% / 33%".
     */
    private static Component label(float ratio) {
        int percentB = Math.round(ratio * 100);
        return Component.m_237113_((100 - percentB) + "% / " + percentB + "%");
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFFC6C6C6);
        for (int[] slot : new int[][]{{44, 25}, {116, 25}, {80, 62}}) {
            // Each frame is 18 × 18 and starts one pixel before the slot's coordinate, which
            // leaves a one-pixel border around a 16-pixel item.
            graphics.m_280509_(x + slot[0] - 1, y + slot[1] - 1, x + slot[0] + 17, y + slot[1] + 17, 0xFF8B8B8B);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Called after super, so what it draws sits on top of the slots and the slider.
        this.m_280072_(graphics, mouseX, mouseY);
    }
}

/*
 * Editor for the four nameplate lines of a BlockMixerBlockEntity. It fills four one-line boxes
 * from the block entity's text and colour, and re-centres each box on every tick to fit its text.
 * The arrow and Enter keys move between lines, while currentLine follows focus. Closing through
 * m_7379_ sends all four lines to the server in one C2SUpdateMixerTextPacket.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;
import net.jalsanex.corewithstuff.network.C2SUpdateMixerTextPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class MixerTextEditScreen extends Screen {

    private static final ResourceLocation GUI_TEXTURE = new ResourceLocation("corewithstuff", "textures/gui/mixertextbg.png");
    private final BlockMixerBlockEntity blockEntity;
    private final EditBox[] textFields = new EditBox[4];
    /**
     * Index, from 0 to 3, of the focused box; the key handler and m_7522_ keep it in that range.
     */
    private int currentLine = 0;

    private final int imageWidth = 200;
    private final int imageHeight = 60;

    public MixerTextEditScreen(BlockMixerBlockEntity blockEntity) {
        super(Component.m_237113_("Edit Mixer Label"));
        this.blockEntity = blockEntity;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int y = (this.f_96544_ - imageHeight) / 2;
        // getNameplateText must supply at least four entries, because each box reads its own
        // index.
        String[] existingText = blockEntity.getNameplateText();
        int currentTextColor = blockEntity.getTextColor();

        for (int i = 0; i < 4; i++) {
            // The boxes stack 10 pixels apart, starting 10 below the panel top. The x position and
            // width set here are replaced by updateBoxCenter.
            textFields[i] = new EditBox(this.f_96547_, 0, y + 10 + (i * 10), 10, 10, Component.m_237119_());
            textFields[i].m_94199_(15);
            textFields[i].m_94182_(false);
            textFields[i].m_94202_(currentTextColor);
            textFields[i].m_94144_(existingText[i]);

            updateBoxCenter(textFields[i]);

            textFields[i].m_94198_();
            textFields[i].m_94201_();
            // The first line starts focused, so typing goes there until focus moves.
            if (i == 0) this.m_7522_(textFields[i]);
            this.m_142416_(textFields[i]);
        }
    }

    @Override
    public void m_7522_(GuiEventListener listener) {
        super.m_7522_(listener);
        // A line clicked with the mouse becomes the current one.
        int line = Arrays.asList(textFields).indexOf(listener);
        // Focus on anything other than the four boxes gives -1 and leaves currentLine unchanged.
        if (line >= 0) currentLine = line;
    }

    private void updateBoxCenter(EditBox box) {
        int textWidth = this.f_96547_.m_92895_(box.m_94155_());
        // Width is the text width (at least 10) plus 10. Text 30 pixels wide on a 400-pixel screen
        // gives width 40 at x 180, and empty text gives width 20.
        if (textWidth < 10) textWidth = 10;

        // Extra 10 pixels of padding so the text isn't clipped
        box.m_93674_(textWidth + 10);

        // Center it based on the new width
        box.m_252865_((this.f_96543_ - box.m_5711_()) / 2);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Re-centring on every tick lets the boxes grow and shrink as the text changes.
        for (EditBox box : textFields) {
            updateBoxCenter(box);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);

        int x = (this.f_96543_ - imageWidth) / 2;
        int y = (this.f_96544_ - imageHeight) / 2;

        gfx.m_280163_(GUI_TEXTURE, x, y, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y - 20, 0xFFFFFF);

        // The superclass draws the boxes after the panel texture and title, so they appear over
        // them.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 265) { // UP ARROW
            textFields[currentLine].m_93692_(false);
            currentLine = Math.max(0, currentLine - 1);
            this.m_7522_(textFields[currentLine]);
            return true;
        } else if (keyCode == 264 || keyCode == 257) { // DOWN ARROW or ENTER
            if (currentLine < 3) {
                textFields[currentLine].m_93692_(false);
                currentLine++;
                this.m_7522_(textFields[currentLine]);
                return true;
            } else if (keyCode == 257) {
                this.m_7379_();
                return true;
            }
        } else if (keyCode == 256) { // ESCAPE
            // Escape also goes through m_7379_, so it sends the lines rather than discarding them.
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // All four lines are sent together, including unchanged ones, before the superclass closes
        // the screen.
        String[] updatedText = new String[]{
                textFields[0].m_94155_(),
                textFields[1].m_94155_(),
                textFields[2].m_94155_(),
                textFields[3].m_94155_()
        };
        PacketHandler.INSTANCE.sendToServer(new C2SUpdateMixerTextPacket(blockEntity.m_58899_(), updatedText));
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

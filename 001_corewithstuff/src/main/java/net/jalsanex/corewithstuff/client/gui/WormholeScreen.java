/*
 * Builds a client form that turns a target dimension, exit coordinates, an opening height and a
 * permanent or temporary flag into a cws-wormhole command sent through the local player. m_7856_
 * lays out the widgets, prefills the coordinates from the player's position and collects the known
 * dimension ids. updateSuggestion and the m_7933_ key handler share currentSuggestion to offer Tab
 * completion in the dimension field. m_88315_ paints the framed panel and labels before the
 * superclass draws the widgets, and SciFiButton gives every button the same flat look.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class WormholeScreen extends Screen {

    /**
     * All five fields are read back only as raw text when the spawn command is built, so whatever
     * is typed reaches the command unchanged, with no parsing here.
     */
    private EditBox dimField, xField, yField, zField, spawnYField;
    private boolean isPermanent = false;

    /**
     * Tab-completion candidates are searched in insertion order, so the three vanilla ids added
     * first win over later ids that share a prefix.
     */
    private List<String> knownDimensions = new ArrayList<>();
    private String currentSuggestion = "";

    public WormholeScreen() {
        super(Component.m_237113_("Wormhole Interface"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        knownDimensions.add("minecraft:overworld");
        knownDimensions.add("minecraft:the_nether");
        knownDimensions.add("minecraft:the_end");
        // Further ids come from m_105151_ when m_91403_ is present; the contains check skips ids
        // already listed, such as the three added above.
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_105151_().forEach(key -> {
                String dim = key.m_135782_().toString();
                if (!knownDimensions.contains(dim)) knownDimensions.add(dim);
            });
        }

        dimField = new EditBox(this.f_96547_, centerX - 100, centerY - 80, 200, 20, Component.m_237113_("Dimension"));
        // This value is set before the m_94151_ callback is attached, so the initial value does
        // not run updateSuggestion.
        dimField.m_94144_("minecraft:overworld");

        dimField.m_94202_(0x00FFFF);

        dimField.m_94151_(text -> updateSuggestion());

        this.m_142416_(dimField);

        xField = new EditBox(this.f_96547_, centerX - 100, centerY - 42, 60, 20, Component.m_237113_("X"));
        yField = new EditBox(this.f_96547_, centerX - 30, centerY - 42, 60, 20, Component.m_237113_("Y"));
        zField = new EditBox(this.f_96547_, centerX + 40, centerY - 42, 60, 20, Component.m_237113_("Z"));

        xField.m_94202_(0x00FFFF);
        yField.m_94202_(0x00FFFF);
        zField.m_94202_(0x00FFFF);

        spawnYField = new EditBox(this.f_96547_, centerX - 100, centerY - 4, 60, 20, Component.m_237113_("Spawn Y"));
        spawnYField.m_94202_(0x00FFFF);

        // With a player present, each coordinate is rounded with Math.round, so 12.5 becomes 13
        // and -3.5 becomes -3, and spawnYField copies the same Y. Without a player all four fields
        // start empty.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            xField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20185_())));
            yField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20186_())));
            zField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20189_())));
            spawnYField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20186_())));
        }

        this.m_142416_(xField);
        this.m_142416_(yField);
        this.m_142416_(zField);
        this.m_142416_(spawnYField);

        this.m_142416_(new SciFiButton(centerX - 100, centerY + 25, 200, 20,
                Component.m_237113_("STATUS: TEMPORARY"), (button) -> {
            isPermanent = !isPermanent;
            button.m_93666_(Component.m_237113_(isPermanent ? "STATUS: PERMANENT" : "STATUS: TEMPORARY"));
        }, Tooltip.m_257550_(Component.m_237113_("Toggle whether the anomaly collapses after 20 seconds or remains open permanently."))));

        this.m_142416_(new SciFiButton(centerX - 100, centerY + 50, 200, 20,
                Component.m_237113_("INITIALIZE SEQUENCE"), (button) -> {
            String dim = dimField.m_94155_();
            String x = xField.m_94155_();
            String y = yField.m_94155_();
            String z = zField.m_94155_();
            String spawnY = spawnYField.m_94155_();

            // Example: minecraft:the_nether, coordinates 10, 64 and -20, opening height 70 and a
            // temporary status give "cws-wormhole spawn minecraft:the_nether 10 64 -20 70 false";
            // %b writes the flag as true or false.
            String command = String.format("cws-wormhole spawn %s %s %s %s %s %b", dim, x, y, z, spawnY, isPermanent);

            // The command goes out only when the client and its player exist, but m_7379_ runs in
            // either case.
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.f_108617_.m_246623_(command);
            }
            this.m_7379_();
        }, Tooltip.m_257550_(Component.m_237113_("Execute spatial tear at calculated coordinates."))));

        this.m_142416_(new SciFiButton(centerX - 100, centerY + 75, 200, 20,
                Component.m_237113_("COLLAPSE NEAREST ANOMALY"), (button) -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.f_108617_.m_246623_("cws-wormhole close");
            }
            this.m_7379_();
        }, Tooltip.m_257550_(Component.m_237113_("Forcibly close the closest permanent wormhole within 30 blocks."))));
    }

    /**
     * The typed text is lowercased and matched against the first known id that starts with it;
     * only the missing tail is stored and shown. Example: minecraft:the matches
     * minecraft:the_nether before minecraft:the_end, giving _nether. An exact full match leaves an
     * empty tail, and empty input or no match clears it.
     */
    private void updateSuggestion() {
        String current = dimField.m_94155_().toLowerCase();
        if (current.isEmpty()) {
            currentSuggestion = "";
            dimField.m_94167_("");
            return;
        }

        String match = knownDimensions.stream()
                .filter(d -> d.startsWith(current))
                .findFirst()
                .orElse("");

        if (!match.isEmpty()) {
            currentSuggestion = match.substring(current.length());
            dimField.m_94167_(currentSuggestion);
        } else {
            currentSuggestion = "";
            dimField.m_94167_("");
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab completes only while dimField reports m_93696_ and a tail is pending; returning true
        // consumes the key. Any other key, or a Tab with nothing to complete, goes to the
        // superclass.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            if (dimField.m_93696_() && !currentSuggestion.isEmpty()) {
                dimField.m_94144_(dimField.m_94155_() + currentSuggestion);
                currentSuggestion = "";
                dimField.m_94167_("");
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        guiGraphics.m_280024_(centerX - 130, centerY - 120, centerX + 130, centerY + 120, 0xF0020A14, 0xF0000000);

        // The top and bottom bars span the full 260-pixel width at 2 pixels thick, while the four
        // side bars each run only 30 pixels from a corner, giving bracket corners instead of a
        // closed frame.
        guiGraphics.m_280509_(centerX - 130, centerY - 120, centerX + 130, centerY - 118, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX - 130, centerY + 118, centerX + 130, centerY + 120, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX - 130, centerY - 120, centerX - 128, centerY - 90, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX + 128, centerY - 120, centerX + 130, centerY - 90, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX - 130, centerY + 90, centerX - 128, centerY + 120, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX + 128, centerY + 90, centerX + 130, centerY + 120, 0xFF00FFFF);

        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(">> WORMHOLE CALIBRATION MATRIX <<"), centerX, centerY - 110, 0x00FFFF);

        // Each label sits 13 pixels above the row it names: the dimension field at centerY - 80,
        // the coordinate row at centerY - 42 and the spawn field at centerY - 4.
        guiGraphics.m_280488_(this.f_96547_, "Target Dimension (Press TAB to complete):", centerX - 100, centerY - 93, 0x55AAAA);
        guiGraphics.m_280488_(this.f_96547_, "Exit Coordinates (X, Y, Z):", centerX - 100, centerY - 55, 0x55AAAA);
        guiGraphics.m_280488_(this.f_96547_, "Opening Y-Level:", centerX - 100, centerY - 17, 0x55AAAA);

        // This call comes last so the fields and buttons draw over the panel rather than under it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    private static class SciFiButton extends Button {
        public SciFiButton(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
            super(x, y, width, height, message, onPress, f_252438_);
            if (tooltip != null) {
                this.m_257544_(tooltip);
            }
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_198029_();
            int borderColor = hovered ? 0xFF00FFFF : 0xFF006666;
            int bgColor = hovered ? 0xAA003333 : 0x88001111;
            int textColor = hovered ? 0xFFFFFF : 0x00FFFF;

            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);

            guiGraphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, borderColor);

            Minecraft mc = Minecraft.m_91087_();
            int stringWidth = mc.f_91062_.m_92852_(this.m_6035_());
            // Example: a 200-wide button with an 80-wide label starts the text 60 pixels in, and a
            // height of 20 places it (20 - 8) / 2 = 6 from the top.
            guiGraphics.m_280614_(mc.f_91062_, this.m_6035_(), this.m_252754_() + (this.f_93618_ - stringWidth) / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, false);
        }
    }
}

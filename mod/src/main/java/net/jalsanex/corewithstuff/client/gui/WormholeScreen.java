/*
 * Builds a form for spawning a wormhole. It has text fields for a dimension, exit coordinates, an
 * opening Y level and a size, plus a button that toggles permanence. Two more buttons build a
 * command string and pass it to m_246623_ on the player's f_108617_. The coordinate and opening-Y
 * fields start at the player's rounded position when a player is present. Typing in the dimension
 * field recomputes a completion suffix from known dimension ids, which the key handler appends on
 * Tab. Rendering draws a framed panel and labels first, and the superclass then draws the widgets
 * over them.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class WormholeScreen extends Screen {
    private EditBox dimField, xField, yField, zField, spawnYField, sizeField;
    /**
     * Starts false to match the toggle button's initial TEMPORARY label. The toggle flips it, and
     * the spawn button writes it into the command.
     */
    private boolean isPermanent = false;

    /**
     * Searched in insertion order for completion, so the three vanilla ids win over added ids that
     * share a prefix.
     */
    private List<String> knownDimensions = new ArrayList<>();
    /**
     * Suffix still missing from the typed dimension. An empty value means there is nothing to
     * complete, which the Tab handler checks.
     */
    private String currentSuggestion = "";

    public WormholeScreen() {
        super(Component.m_237113_("Wormhole Interface"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // The three vanilla ids come first. Then each key from m_105151_ is added as a string
        // unless the list already contains it.
        knownDimensions.add("minecraft:overworld");
        knownDimensions.add("minecraft:the_nether");
        knownDimensions.add("minecraft:the_end");
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_105151_().forEach(key -> {
                String dim = key.m_135782_().toString();
                if (!knownDimensions.contains(dim)) knownDimensions.add(dim);
            });
        }

        // --- DIMENSION FIELD ---
        dimField = new EditBox(this.f_96547_, centerX - 100, centerY - 80, 200, 20, Component.m_237113_("Dimension"));
        dimField.m_94144_("minecraft:overworld");
        dimField.m_94202_(0x00FFFF); // Terminal Mavisi
        // Every text change reruns updateSuggestion, keeping currentSuggestion in step with the
        // input.
        dimField.m_94151_(text -> updateSuggestion());
        this.m_142416_(dimField);

        // --- COORDINATE FIELDS (X, Y, Z) ---
        xField = new EditBox(this.f_96547_, centerX - 100, centerY - 42, 60, 20, Component.m_237113_("X")); yField = new EditBox(this.f_96547_, centerX - 30, centerY - 42, 60, 20, Component.m_237113_("Y")); zField = new EditBox(this.f_96547_, centerX + 40, centerY - 42, 60, 20, Component.m_237113_("Z"));
        xField.m_94202_(0x00FFFF); yField.m_94202_(0x00FFFF); zField.m_94202_(0x00FFFF);
        
        // --- SPAWN Y FIELD ---
        spawnYField = new EditBox(this.f_96547_, centerX - 100, centerY - 4, 60, 20, Component.m_237113_("Spawn Y"));
        spawnYField.m_94202_(0x00FFFF);
        
        // --- SIZE FIELD ---
        sizeField = new EditBox(this.f_96547_, centerX + 40, centerY - 4, 60, 20, Component.m_237113_("Size"));
        sizeField.m_94202_(0x00FFFF);
        // The same 1.0 default the spawn button uses when parsing fails.
        sizeField.m_94144_("1.0");

        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // Rounding produces integer text, so 12.6 becomes "13". Without a player these fields
            // keep empty text, which goes into the command unchanged.
            xField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20185_())));
            yField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20186_())));
            zField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20189_())));
            // Spawn Y varsayılan olarak oyuncunun bulunduğu Y ile başlar
            spawnYField.m_94144_(String.valueOf(Math.round(this.f_96541_.f_91074_.m_20186_())));
        }

        this.m_142416_(xField);
        this.m_142416_(yField);
        this.m_142416_(zField);
        this.m_142416_(spawnYField); // Widget'a ekle
        this.m_142416_(sizeField);

        // --- PERMANENCE TOGGLE ---
        this.m_142416_(new SciFiButton(centerX - 100, centerY + 25, 200, 20, Component.m_237113_("STATUS: TEMPORARY"), (b) -> {
            // The label is rebuilt from the flipped value, so the text and isPermanent stay in
            // agreement.
            isPermanent = !isPermanent;
            b.m_93666_(Component.m_237113_(isPermanent ? "STATUS: PERMANENT" : "STATUS: TEMPORARY"));
        }, Tooltip.m_257550_(Component.m_237113_("Toggle whether the anomaly collapses after 20 seconds or remains open permanently."))));

        // --- SPAWN BUTTON ---
        this.m_142416_(new SciFiButton(centerX - 100, centerY + 50, 200, 20, Component.m_237113_("INITIALIZE SEQUENCE"), (b) -> {
            // Field text is inserted as typed. Only the size is parsed, and it falls back to 1.0
            // on a NumberFormatException.
            String dim = dimField.m_94155_();
            String x = xField.m_94155_();
            String y = yField.m_94155_();
            String z = zField.m_94155_();
            String spawnY = spawnYField.m_94155_(); // Veriyi al
            float sizeVal = 1.0f;
            try { sizeVal = Float.parseFloat(sizeField.m_94155_()); } catch(NumberFormatException ignored) {}
            
            // Locale.ROOT keeps a dot as the decimal separator, and %.2f rounds the size to two
            // places. For example, minecraft:overworld, coordinates 10 64 -5, opening Y 64,
            // temporary and size 1.234 give "cws-wormhole spawn minecraft:overworld 10 64 -5 64
            // false 1.23".
            final String command = String.format(Locale.ROOT, "cws-wormhole spawn %s %s %s %s %s %b %.2f", dim, x, y, z, spawnY, isPermanent, sizeVal);
            
            // The command is sent only when a player exists, but m_7379_ runs either way.
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.f_108617_.m_246623_(command);
            }
            this.m_7379_();
        }, Tooltip.m_257550_(Component.m_237113_("Execute spatial tear at calculated coordinates."))));

        // --- COLLAPSE BUTTON ---
        this.m_142416_(new SciFiButton(centerX - 100, centerY + 75, 200, 20, Component.m_237113_("COLLAPSE NEAREST ANOMALY"), (b) -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                // Sends a fixed command with no arguments, then calls m_7379_ as the spawn button
                // does.
                this.f_96541_.f_91074_.f_108617_.m_246623_("cws-wormhole close");
            }
            this.m_7379_();
        }, Tooltip.m_257550_(Component.m_237113_("Forcibly close the closest permanent wormhole within 30 blocks."))));
    }

    /**
     * Matches the lowercased text by prefix against known ids in list order. For example,
     * "minecraft:the_" picks "minecraft:the_nether" and stores "nether". An exact match leaves an
     * empty suffix. Empty input or no match clears both the stored suggestion and the one set on
     * the field.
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
            // Kalan kısmı EditBox içinde sönük öneri olarak göster
            dimField.m_94167_(currentSuggestion);
        } else {
            currentSuggestion = "";
            dimField.m_94167_("");
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Completes only while the m_93696_ check on dimField passes and a suffix exists.
        // Returning true consumes the key, so the superclass handler does not also receive it. The
        // suffix is appended to the text as typed, not to its lowercased form.
        if (keyCode == GLFW.GLFW_KEY_TAB && dimField.m_93696_() && !currentSuggestion.isEmpty()) {
            dimField.m_94144_(dimField.m_94155_() + currentSuggestion);
            currentSuggestion = "";
            dimField.m_94167_("");
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, panel and labels are drawn first, and widgets last through
        // the superclass call so they appear above the panel.
        this.m_280273_(guiGraphics);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // --- PRO TERMINAL BACKGROUND ---
        guiGraphics.m_280024_(centerX - 130, centerY - 120, centerX + 130, centerY + 120, 0xF0020A14, 0xF0000000);
        guiGraphics.m_280509_(centerX - 130, centerY - 120, centerX + 130, centerY - 118, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX - 130, centerY + 118, centerX + 130, centerY + 120, 0xFF00FFFF);
        guiGraphics.m_280509_(centerX - 130, centerY - 120, centerX - 128, centerY - 90, 0xFF00FFFF); 
        guiGraphics.m_280509_(centerX + 128, centerY - 120, centerX + 130, centerY - 90, 0xFF00FFFF); 
        guiGraphics.m_280509_(centerX - 130, centerY + 90, centerX - 128, centerY + 120, 0xFF00FFFF);  
        guiGraphics.m_280509_(centerX + 128, centerY + 90, centerX + 130, centerY + 120, 0xFF00FFFF);

        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(">> WORMHOLE CALIBRATION MATRIX <<"), centerX, centerY - 110, 0xFFFF);

        // Labels
        guiGraphics.m_280488_(this.f_96547_, "Target Dimension (Press TAB to complete):", centerX - 100, centerY - 93, 0x55AAAA);
        guiGraphics.m_280488_(this.f_96547_, "Exit Coordinates (X, Y, Z):", centerX - 100, centerY - 55, 0x55AAAA);
        guiGraphics.m_280488_(this.f_96547_, "Opening Y-Level:", centerX - 100, centerY - 17, 0x55AAAA); 
        guiGraphics.m_280488_(this.f_96547_, "Scale Size:", centerX + 40, centerY - 17, 0x55AAAA); 
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a flat fill, a border and centered text, switching all three colors when m_198029_
     * returns true. The tooltip is attached only when one is given.
     */
    private static class SciFiButton extends Button {
        public SciFiButton(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
            super(x, y, width, height, message, onPress, f_252438_);
            if (tooltip != null) this.m_257544_(tooltip);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean isHovered = m_198029_();
            int borderColor = isHovered ? 0xFF00FFFF : 0xFF006666;
            int fillColor = isHovered ? 0xAA003333 : 0x88001111;
            int textColor = isHovered ? 0xFFFFFF : 0x00FFFF;

            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, fillColor);
            guiGraphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, borderColor);
            var mc = Minecraft.m_91087_();
            int strWidth = mc.f_91062_.m_92852_(this.m_6035_());
            // Centers the text from its measured width and an 8-pixel height. For example, width
            // 200 with text 120 wide starts 40 pixels in, and height 20 starts it 6 pixels down.
            guiGraphics.m_280614_(mc.f_91062_, this.m_6035_(), this.m_252754_() + (this.f_93618_ - strWidth) / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, false);
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}

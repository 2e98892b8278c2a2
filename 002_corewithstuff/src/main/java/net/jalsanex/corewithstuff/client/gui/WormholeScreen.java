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

/**
 * Client-only form that builds a cws-wormhole chat command from the field values and sends it; the
 * values are not validated here.
 */
public class WormholeScreen extends Screen {
    private EditBox dimField, xField, yField, zField, spawnYField, sizeField;
    private boolean isPermanent = false;

    private List<String> knownDimensions = new ArrayList<>();
    private String currentSuggestion = "";

    public WormholeScreen() {
        super(Component.literal("Wormhole Interface"));
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // The three vanilla dimensions are always offered, and any further ones the connection
        // reports are added without duplicates.
        knownDimensions.add("minecraft:overworld");
        knownDimensions.add("minecraft:the_nether");
        knownDimensions.add("minecraft:the_end");
        if (this.minecraft != null && this.minecraft.getConnection() != null) {
            this.minecraft.getConnection().levels().forEach(key -> {
                String dim = key.location().toString();
                if (!knownDimensions.contains(dim)) knownDimensions.add(dim);
            });
        }

        // --- DIMENSION FIELD ---
        dimField = new EditBox(this.font, centerX - 100, centerY - 80, 200, 20, Component.literal("Dimension"));
        // Values set before the responder is attached do not trigger a suggestion.
        dimField.setValue("minecraft:overworld");
        dimField.setTextColor(0x00FFFF); // Terminal Mavisi
        // The suggestion is recomputed on every edit of the dimension text.
        dimField.setResponder(text -> updateSuggestion());
        this.addRenderableWidget(dimField);

        // --- COORDINATE FIELDS (X, Y, Z) ---
        xField = new EditBox(this.font, centerX - 100, centerY - 42, 60, 20, Component.literal("X")); yField = new EditBox(this.font, centerX - 30, centerY - 42, 60, 20, Component.literal("Y")); zField = new EditBox(this.font, centerX + 40, centerY - 42, 60, 20, Component.literal("Z"));
        xField.setTextColor(0x00FFFF); yField.setTextColor(0x00FFFF); zField.setTextColor(0x00FFFF);
        
        // --- SPAWN Y FIELD ---
        spawnYField = new EditBox(this.font, centerX - 100, centerY - 4, 60, 20, Component.literal("Spawn Y"));
        spawnYField.setTextColor(0x00FFFF);
        
        // --- SIZE FIELD ---
        sizeField = new EditBox(this.font, centerX + 40, centerY - 4, 60, 20, Component.literal("Size"));
        sizeField.setTextColor(0x00FFFF);
        // If the size text does not parse, the spawn handler falls back to 1.0.
        sizeField.setValue("1.0");

        if (this.minecraft != null && this.minecraft.player != null) {
            // Coordinates start at the player's position, rounded to whole blocks.
            xField.setValue(String.valueOf(Math.round(this.minecraft.player.getX())));
            yField.setValue(String.valueOf(Math.round(this.minecraft.player.getY())));
            zField.setValue(String.valueOf(Math.round(this.minecraft.player.getZ())));
            // Spawn Y varsayılan olarak oyuncunun bulunduğu Y ile başlar
            spawnYField.setValue(String.valueOf(Math.round(this.minecraft.player.getY())));
        }

        this.addRenderableWidget(xField);
        this.addRenderableWidget(yField);
        this.addRenderableWidget(zField);
        this.addRenderableWidget(spawnYField); // Widget'a ekle
        this.addRenderableWidget(sizeField);

        // --- PERMANENCE TOGGLE ---
        this.addRenderableWidget(new SciFiButton(centerX - 100, centerY + 25, 200, 20, Component.literal("STATUS: TEMPORARY"), (b) -> {
            // The button label is updated to match the new state on each press.
            isPermanent = !isPermanent;
            b.setMessage(Component.literal(isPermanent ? "STATUS: PERMANENT" : "STATUS: TEMPORARY"));
        }, Tooltip.create(Component.literal("Toggle whether the anomaly collapses after 20 seconds or remains open permanently."))));

        // --- SPAWN BUTTON ---
        this.addRenderableWidget(new SciFiButton(centerX - 100, centerY + 50, 200, 20, Component.literal("INITIALIZE SEQUENCE"), (b) -> {
            String dim = dimField.getValue();
            String x = xField.getValue();
            String y = yField.getValue();
            String z = zField.getValue();
            String spawnY = spawnYField.getValue(); // Veriyi al
            float sizeVal = 1.0f;
            // Bad size input falls back silently to 1.0 instead of blocking the send.
            try { sizeVal = Float.parseFloat(sizeField.getValue()); } catch(NumberFormatException ignored) {}
            
            // Locale.ROOT keeps '.' as the decimal separator, so 1.5 is always sent as "1.50". The
            // other fields are inserted as raw text.
            final String command = String.format(Locale.ROOT, "cws-wormhole spawn %s %s %s %s %s %b %.2f", dim, x, y, z, spawnY, isPermanent, sizeVal);
            
            if (this.minecraft != null && this.minecraft.player != null) {
                // sendCommand takes the command without its leading slash.
                this.minecraft.player.connection.sendCommand(command);
            }
            // The screen closes whether or not a command was sent.
            this.onClose();
        }, Tooltip.create(Component.literal("Execute spatial tear at calculated coordinates."))));

        // --- COLLAPSE BUTTON ---
        this.addRenderableWidget(new SciFiButton(centerX - 100, centerY + 75, 200, 20, Component.literal("COLLAPSE NEAREST ANOMALY"), (b) -> {
            if (this.minecraft != null && this.minecraft.player != null) {
                this.minecraft.player.connection.sendCommand("cws-wormhole close");
            }
            this.onClose();
        }, Tooltip.create(Component.literal("Forcibly close the closest permanent wormhole within 30 blocks."))));
    }

    /**
     * Finds the first known dimension starting with the lower-cased input and keeps only its
     * untyped remainder. Example: "minecraft:the_n" leaves "ether".
     */
    private void updateSuggestion() {
        String current = dimField.getValue().toLowerCase();
        if (current.isEmpty()) {
            currentSuggestion = "";
            dimField.setSuggestion("");
            return;
        }

        String match = knownDimensions.stream()
            .filter(d -> d.startsWith(current))
            .findFirst()
            .orElse("");

        if (!match.isEmpty()) {
            currentSuggestion = match.substring(current.length());
            // Kalan kısmı EditBox içinde sönük öneri olarak göster
            dimField.setSuggestion(currentSuggestion);
        } else {
            currentSuggestion = "";
            dimField.setSuggestion("");
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab accepts the pending suggestion only while the dimension field has focus; otherwise
        // the key goes through normal focus handling.
        if (keyCode == GLFW.GLFW_KEY_TAB && dimField.isFocused() && !currentSuggestion.isEmpty()) {
            // Appending the remainder fires the responder again, which then finds a full match
            // with an empty remainder.
            dimField.setValue(dimField.getValue() + currentSuggestion);
            currentSuggestion = "";
            dimField.setSuggestion("");
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics);
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // --- PRO TERMINAL BACKGROUND ---
        guiGraphics.fillGradient(centerX - 130, centerY - 120, centerX + 130, centerY + 120, 0xF0020A14, 0xF0000000);
        guiGraphics.fill(centerX - 130, centerY - 120, centerX + 130, centerY - 118, 0xFF00FFFF);
        guiGraphics.fill(centerX - 130, centerY + 118, centerX + 130, centerY + 120, 0xFF00FFFF);
        guiGraphics.fill(centerX - 130, centerY - 120, centerX - 128, centerY - 90, 0xFF00FFFF); 
        guiGraphics.fill(centerX + 128, centerY - 120, centerX + 130, centerY - 90, 0xFF00FFFF); 
        guiGraphics.fill(centerX - 130, centerY + 90, centerX - 128, centerY + 120, 0xFF00FFFF);  
        guiGraphics.fill(centerX + 128, centerY + 90, centerX + 130, centerY + 120, 0xFF00FFFF);

        guiGraphics.drawCenteredString(this.font, Component.literal(">> WORMHOLE CALIBRATION MATRIX <<"), centerX, centerY - 110, 0xFFFF);

        // Labels
        guiGraphics.drawString(this.font, "Target Dimension (Press TAB to complete):", centerX - 100, centerY - 93, 0x55AAAA);
        guiGraphics.drawString(this.font, "Exit Coordinates (X, Y, Z):", centerX - 100, centerY - 55, 0x55AAAA);
        guiGraphics.drawString(this.font, "Opening Y-Level:", centerX - 100, centerY - 17, 0x55AAAA); 
        guiGraphics.drawString(this.font, "Scale Size:", centerX + 40, centerY - 17, 0x55AAAA); 
        
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws its own fill, outline and centred text instead of the vanilla button texture.
     */
    private static class SciFiButton extends Button {
        public SciFiButton(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
            super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
            if (tooltip != null) this.setTooltip(tooltip);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean isHovered = this.isHoveredOrFocused();
            int borderColor = isHovered ? 0xFF00FFFF : 0xFF006666;
            int fillColor = isHovered ? 0xAA003333 : 0x88001111;
            int textColor = isHovered ? 0xFFFFFF : 0x00FFFF;

            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, fillColor);
            guiGraphics.renderOutline(this.getX(), this.getY(), this.width, this.height, borderColor);
            var mc = Minecraft.getInstance();
            int strWidth = mc.font.width(this.getMessage());
            // The text is drawn without a shadow and centred by assuming a glyph height of 8.
            guiGraphics.drawString(mc.font, this.getMessage(), this.getX() + (this.width - strWidth) / 2, this.getY() + (this.height - 8) / 2, textColor, false);
        }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

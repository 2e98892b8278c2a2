// Stand-in for Minecraft's EditBox: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    private java.util.function.Predicate<String> filter = s -> true;

    /** Only text the filter accepts may be set or typed. */
    public void m_94153_(java.util.function.Predicate<String> filter) { this.filter = filter; }

    /** Cursor blink tick; nothing to draw here. */
    public void m_94120_() { }
    public void m_94167_(String suggestion) { this.suggestion = suggestion; }
    public void m_94194_(boolean visible) { f_93624_ = visible; }
    public boolean m_94213_() { return f_93624_; }

    /** Typing goes in while the box is focused and visible, up to the length limit. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || !f_93624_ || value.length() >= maxLength) return false;
        // Here a typed character always goes at the end, and any character is taken. Minecraft
        // inserts at the cursor and drops characters not allowed in chat.
        m_94144_(value + codePoint);
        return true;
    }

    /** Backspace (259) removes the last character while focused. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93624_ || keyCode != 259 || value.isEmpty()) return false;
        m_94144_(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    private int textColor = 0xE0E0E0;

    public void m_94202_(int color) { this.textColor = color; }

    private Component hint;
    private boolean bordered = true;
    private int textColorUneditable = 0x707070;

    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94205_(int color) { this.textColorUneditable = color; }

    private int cursor;

    /** Cursor to the end of the text. */
    public void m_94198_() { cursor = m_94155_().length(); }

    /** Selection end to the cursor: nothing selected. */
    public void m_94201_() { }

    private boolean canLoseFocus = true;

    public void m_94190_(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
}

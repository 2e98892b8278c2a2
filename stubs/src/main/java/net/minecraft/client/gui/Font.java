// Stand-in for Minecraft's Font: only the members corewithstuff calls.
package net.minecraft.client.gui;

public class Font {
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    /** Draws text into the buffers (nothing is drawn here); returns the x after the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
                         net.minecraft.client.renderer.MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text);
    }

    public int m_272077_(net.minecraft.network.chat.Component text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
                         net.minecraft.client.renderer.MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text);
    }
    /** Width in pixels at 6 pixels a character (no glyph data here). */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
    public final int f_92710_ = 9;
    /** Lines of at most maxWidth pixels, split at spaces. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> m_92923_(net.minecraft.network.chat.Component text, int maxWidth) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > maxWidth) { lines.add(sequence(line.toString())); line.setLength(0); }
            if (line.length() > 0) line.append(' ');
            // A word wider than maxWidth stays whole here; the game breaks it.
            line.append(word);
        }
        lines.add(sequence(line.toString()));
        return lines;
    }

    private static net.minecraft.util.FormattedCharSequence sequence(String text) {
        return new net.minecraft.util.FormattedCharSequence() { @Override public String toString() { return text; } };
    }
    public int m_92724_(net.minecraft.util.FormattedCharSequence text) { return m_92895_(text == null ? null : text.toString()); }

    public int m_92852_(net.minecraft.network.chat.Component text) { return text == null ? 0 : m_92895_(text.getString()); }
    /** The longest start of text that fits in maxWidth pixels. */
    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }
}

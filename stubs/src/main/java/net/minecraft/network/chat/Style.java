// Stand-in for Minecraft's Style: only the members corewithstuff calls (kept as plain data).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    public Integer getColorValue() { return color; }

    public Style m_178520_(int rgb) { return new Style(rgb, formats); }

    public Style m_131157_(ChatFormatting f) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(formats);
        if (f.m_126661_()) return new Style(f.m_126665_(), s);
        // RESET is just added to the set here, whereas Minecraft's applyFormat returns the empty
        // style for it.
        s.add(f);
        return new Style(color, s);
    }

    public boolean m_131154_() { return formats.contains(ChatFormatting.BOLD); }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats); }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, formats); }
}

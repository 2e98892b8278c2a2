// Stand-in for Minecraft's ChatFormatting: only the members corewithstuff calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA('b', 0x55FFFF), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), GREEN('a', 0x55FF55), LIGHT_PURPLE('d', 0xFF55FF),
    RED('c', 0xFF5555), WHITE('f', 0xFFFFFF), YELLOW('e', 0xFFFF55), BOLD('l', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public boolean m_126661_() { return color != null; }

    public Integer m_126665_() { return color; }

    @Override
    public String toString() { return "\u00a7" + code; }
}

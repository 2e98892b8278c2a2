// Stand-in for Minecraft's SectionPos: only the members corewithstuff calls.
package net.minecraft.core;

public class SectionPos {
    /** Section coordinates packed into a long, as BlockPos packs them: x 22 bits, z 22 bits, y 20 bits. */
    public static int m_123213_(long packed) { return (int) (packed >> 42); }
    public static int m_123225_(long packed) { return (int) (packed << 44 >> 44); }
    public static int m_123230_(long packed) { return (int) (packed << 22 >> 42); }
    public static int m_235865_(double blockCoord) { return (int) Math.floor(blockCoord) >> 4; }
}

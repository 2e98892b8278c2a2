package net.jalsanex.corewithstuff.common.distant;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The visible blocks of one 16x16x16 section of a far structure, as sent to clients.
 * Each block is one int code: local x (bits 0-3), y (4-7), z (8-11), the mask of its exposed
 * faces (bits 12-17: down, up, north, south, west, east) and its palette index (bits 18-31).
 * A section with no blocks is a summary: a box over its bounds in the dominant block state.
 */
public final class DistantStructureSection {
    /** Packed SectionPos of the section. */
    public final long key;
    /**
     * Example: x 3, y 5, z 7, faces down and up (mask 3), palette index 2 packs to 3 + 80 + 1792 +
     * 12288 + 524288 = 538451.
     */
    public final int[] blocks;
    /** Block-state ids (Block.stateById) the codes index into. */
    public final int[] palette;
    public final int dominantState;
    /** Local bounds, min x, y, z then max x, y, z (0..15). */
    private final byte[] bounds;

    public DistantStructureSection(long key, int[] blocks, int[] palette, int dominantState, byte[] bounds) {
        this.key = key;
        this.blocks = blocks;
        this.palette = palette;
        this.dominantState = dominantState;
        this.bounds = bounds;
    }

    /**
     * axis is 0, 1 or 2 for x, y, z.
     */
    public int boundsMin(int axis) {
        return bounds[axis];
    }

    public int boundsMax(int axis) {
        return bounds[3 + axis];
    }

    public boolean summaryOnly() {
        return blocks.length == 0;
    }

    /**
     * Unsigned shift, so all 14 high bits count and the index stays non-negative, at most 16383.
     */
    public static int paletteIndex(int code) {
        return code >>> 18;
    }

    public static int localX(int code) {
        return code & 15;
    }

    public static int localY(int code) {
        return (code >> 4) & 15;
    }

    public static int localZ(int code) {
        return (code >> 8) & 15;
    }

    public static int faceMask(int code) {
        return (code >> 12) & 63;
    }

    /**
     * Reads fields in exactly the order write sends them, so any change must be made on both
     * sides.
     */
    public static DistantStructureSection read(FriendlyByteBuf buffer) {
        long key = buffer.readLong();
        int dominantState = buffer.m_130242_();
        byte[] bounds = new byte[6];
        // Only the low 4 bits of each bound are kept, so every bound lands in 0..15.
        for (int i = 0; i < 6; i++) bounds[i] = (byte) (buffer.readByte() & 15);
        int[] palette = new int[buffer.m_130242_()];
        for (int i = 0; i < palette.length; i++) palette[i] = buffer.m_130242_();
        int[] blocks = new int[buffer.m_130242_()];
        for (int i = 0; i < blocks.length; i++) blocks[i] = buffer.readInt();
        return new DistantStructureSection(key, blocks, palette, dominantState, bounds);
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeLong(key);
        buffer.m_130130_(dominantState);
        for (byte b : bounds) buffer.writeByte(b);
        buffer.m_130130_(palette.length);
        for (int state : palette) buffer.m_130130_(state);
        buffer.m_130130_(blocks.length);
        for (int code : blocks) buffer.writeInt(code);
    }
}

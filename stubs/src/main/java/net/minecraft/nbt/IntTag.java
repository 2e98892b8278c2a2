// Stand-in for Minecraft's IntTag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int v) { super((byte) TAG_INT, v); }

    /**
     * Always allocates a new tag, while Minecraft reuses cached tags for small values.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }

    public int m_7047_() { return m_7741_().intValue(); }
}

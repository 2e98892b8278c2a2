// Stand-in for Minecraft's Tag: only the members corewithstuff calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    /** The type id (TAG_*). */
    byte m_7060_();

    Tag m_6426_();

    /** The value as text (SNBT for compounds and lists). */
    String m_7916_();

    /** Writes the payload in NBT's binary form (used by FriendlyByteBuf). */
    void write(DataOutput out) throws IOException;
}

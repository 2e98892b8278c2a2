// Stand-in for Minecraft's StringTag: only the members corewithstuff calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return value; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return quote(value); }

    /**
     * Always uses double quotes, whereas Minecraft switches to single quotes when the first quote
     * inside the text is a double one.
     */
    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}

// Stand-in for Minecraft's NumericTag (and its byte, short, long, float, double kinds): a number tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public Number m_7741_() { return value; }

    @Override
    public byte m_7060_() { return id; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return String.valueOf(value); }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode() * 31 + id; }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b"; case TAG_SHORT -> value + "s"; case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f"; case TAG_DOUBLE -> value + "d"; default -> String.valueOf(value);
        };
    }
}

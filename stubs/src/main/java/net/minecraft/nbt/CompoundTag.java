// Stand-in for Minecraft's CompoundTag: only the members corewithstuff calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    public void m_128344_(String key, byte v) { tags.put(key, new NumericTag((byte) TAG_BYTE, v)); }

    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }

    public void m_128356_(String key, long v) { tags.put(key, new NumericTag((byte) TAG_LONG, v)); }

    public void m_128350_(String key, float v) { tags.put(key, new NumericTag((byte) TAG_FLOAT, v)); }

    public void m_128347_(String key, double v) { tags.put(key, new NumericTag((byte) TAG_DOUBLE, v)); }

    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    /**
     * Stores the UUID as a two-long array, unlike Minecraft, which stores four ints in an int
     * array, so both the binary and the text forms differ from Minecraft's.
     */
    public void m_128362_(String key, UUID id) {
        tags.put(key, new LongArray(new long[] { id.getMostSignificantBits(), id.getLeastSignificantBits() }));
    }

    /**
     * Checks for that two-long form, whereas Minecraft's check wants a four-int array.
     */
    public boolean m_128403_(String key) { return tags.get(key) instanceof LongArray a && a.values.length == 2; }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof LongArray a) || a.values.length != 2) throw new IllegalArgumentException("Expected UUID-Array to be of length 2");
        return new UUID(a.values[0], a.values[1]);
    }

    public Tag m_128423_(String key) { return tags.get(key); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** Whether the key holds a tag of the type (TAG_ANY_NUMERIC matches any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || (type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.m_7741_() : 0; }

    public byte m_128445_(String key) { return number(key).byteValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under the key when its elements have the type, else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    public Set<String> m_128431_() { return tags.keySet(); }

    public boolean m_128456_() { return tags.isEmpty(); }

    /** Copies the other tag's entries in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    /** Reads a compound payload written by write. */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            tag.tags.put(key, readPayload(type, in));
        }
        return tag;
    }

    static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case TAG_BYTE: return new NumericTag(type, in.readByte());
            case TAG_SHORT: return new NumericTag(type, in.readShort());
            case TAG_INT: return IntTag.m_128679_(in.readInt());
            case TAG_LONG: return new NumericTag(type, in.readLong());
            case TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_COMPOUND: return read(in);
            case TAG_LONG_ARRAY: {
                long[] v = new long[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readLong();
                return new LongArray(v);
            }
            case TAG_LIST: {
                byte et = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(et, in));
                return l;
            }
            // Byte arrays and int arrays land here and throw, unlike Minecraft, which reads both.
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    /** A long array (holds UUIDs). */
    static final class LongArray implements Tag {
        final long[] values;

        LongArray(long[] values) { this.values = values; }

        public byte m_7060_() { return TAG_LONG_ARRAY; }

        public Tag m_6426_() { return new LongArray(values.clone()); }

        public String m_7916_() { return toString(); }

        public void write(DataOutput out) throws IOException {
            out.writeInt(values.length);
            for (long v : values) out.writeLong(v);
        }

        @Override
        public boolean equals(Object o) { return o instanceof LongArray a && java.util.Arrays.equals(a.values, values); }

        @Override
        public int hashCode() { return java.util.Arrays.hashCode(values); }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[L;");
            for (int i = 0; i < values.length; i++) sb.append(i > 0 ? "," : "").append(values[i]).append('L');
            return sb.append(']').toString();
        }
    }
}

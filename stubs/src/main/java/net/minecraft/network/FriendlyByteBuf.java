// Stand-in for Minecraft's FriendlyByteBuf: only the members corewithstuff calls (over a real Netty ByteBuf).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps a Netty ByteBuf rather than extending it as Minecraft's class does, so only the methods
 * written here exist on it.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }

    public long readLong() { return source.readLong(); }

    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }

    public byte readByte() { return source.readByte(); }

    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }

    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws Netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // This check and the one below throw IllegalStateException here; Minecraft throws Netty's
        // DecoderException.
        if (len > maxLength * 3 || len < 0) throw new IllegalStateException("The received encoded string buffer length is not allowed (" + len + ")");
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public String m_130277_() { return m_130136_(32767); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    public FriendlyByteBuf m_130064_(BlockPos pos) { source.writeLong(pos.m_121878_()); return this; }

    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] m_130101_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength) throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return bytes;
    }

    public byte[] m_130052_() { return m_130101_(source.readableBytes()); }

    public FriendlyByteBuf m_130091_(long[] values) {
        m_130130_(values.length);
        for (long v : values) source.writeLong(v);
        return this;
    }

    /**
     * The length is not bounded here; Minecraft rejects a length above readableBytes()/8.
     */
    public long[] m_178381_() {
        long[] v = new long[m_130242_()];
        for (int i = 0; i < v.length; i++) v[i] = source.readLong();
        return v;
    }

    /** Writes a compound (or the "no tag" marker for null). */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        source.writeByte(10);
        try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
            tag.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** An item stack: present flag, then its saved form (id, Count, tag). */
    public FriendlyByteBuf writeItemStack(net.minecraft.world.item.ItemStack stack, boolean limitedTag) {
        // limitedTag is ignored. Minecraft writes the item's registry id as a VarInt, then a count
        // byte, then the tag, so these bytes do not match its format.
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) m_130079_(stack.m_41739_(new CompoundTag()));
        return this;
    }

    public FriendlyByteBuf m_130055_(net.minecraft.world.item.ItemStack stack) { return writeItemStack(stack, false); }

    public net.minecraft.world.item.ItemStack m_130267_() {
        return readBoolean() ? net.minecraft.world.item.ItemStack.m_41712_(m_130260_()) : net.minecraft.world.item.ItemStack.f_41583_;
    }

    public CompoundTag m_130260_() {
        // No size accounting is done here; Minecraft's readNbt caps a tag at 2 MiB.
        if (source.readByte() == 0) return null;
        try (ByteBufInputStream in = new ByteBufInputStream(source)) {
            return CompoundTag.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> void m_236828_(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(values.size());
        for (T v : values) writer.accept(this, v);
    }

    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) {
        int n = m_130242_();
        C out = factory.apply(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }

    public <K, V> void m_236831_(Map<K, V> map, BiConsumer<FriendlyByteBuf, K> keyWriter, BiConsumer<FriendlyByteBuf, V> valueWriter) {
        m_130130_(map.size());
        map.forEach((k, v) -> {
            keyWriter.accept(this, k);
            valueWriter.accept(this, v);
        });
    }

    public <K, V> Map<K, V> m_236847_(Function<FriendlyByteBuf, K> keyReader, Function<FriendlyByteBuf, V> valueReader) {
        int n = m_130242_();
        // A LinkedHashMap keeps the written order here; Minecraft builds a HashMap.
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            K k = keyReader.apply(this);
            map.put(k, valueReader.apply(this));
        }
        return map;
    }

    public boolean release() { return source.release(); }
}

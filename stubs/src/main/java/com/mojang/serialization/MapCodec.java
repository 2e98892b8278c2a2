// Stand-in for DataFixerUpper's MapCodec: only the members corewithstuff calls.
package com.mojang.serialization;

/**
 * Keeps only the field name and codec; unlike DataFixerUpper's MapCodec, it cannot encode or
 * decode.
 */
public class MapCodec<T> {
    private final String name;
    private final Codec<T> codec;

    public MapCodec(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public <O> com.mojang.serialization.codecs.RecordCodecBuilder<O, T> forGetter(java.util.function.Function<O, T> getter) {
        return new com.mojang.serialization.codecs.RecordCodecBuilder<>(name, codec, getter);
    }
}

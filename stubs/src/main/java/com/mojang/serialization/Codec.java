// Stand-in for DataFixerUpper's Codec: only the members corewithstuff calls.
package com.mojang.serialization;

public interface Codec<T> {
    /**
     * These neither encode nor decode, unlike DataFixerUpper's.
     */
    Codec<String> STRING = new Codec<>() { };
    Codec<Integer> INT = new Codec<>() { };
    Codec<Float> FLOAT = new Codec<>() { };

    /** A named field of this codec's type inside a record. */
    default MapCodec<T> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}

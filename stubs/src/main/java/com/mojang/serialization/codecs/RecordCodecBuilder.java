// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members corewithstuff calls.
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
    final String name;
    final com.mojang.serialization.Codec<F> codec;
    final java.util.function.Function<O, F> getter;

    public RecordCodecBuilder(String name, com.mojang.serialization.Codec<F> codec, java.util.function.Function<O, F> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    /** The record codec: the fields the builder lists, and the constructor that joins them. */
    public static <O> com.mojang.serialization.Codec<O> create(java.util.function.Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        // The built record is dropped and the returned codec has no members, unlike
        // DataFixerUpper's, which encodes and decodes through the listed getters and constructor.
        return new com.mojang.serialization.Codec<>() { };
    }

    public static final class Instance<O> {
        public <T1> com.mojang.datafixers.Products.P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new com.mojang.datafixers.Products.P1<>(f1);
        }

        public <T1, T2, T3, T4, T5> com.mojang.datafixers.Products.P5<O, T1, T2, T3, T4, T5> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new com.mojang.datafixers.Products.P5<>(f1, f2, f3, f4, f5);
        }
    }
}

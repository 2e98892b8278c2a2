// Stand-in for DataFixerUpper's Products: only the members corewithstuff calls.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> f1;

        public P1(RecordCodecBuilder<O, T1> f1) { this.f1 = f1; }

        public <T2> P2<O, T1, T2> and(RecordCodecBuilder<O, T2> f2) { return new P2<>(f1, f2); }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        public P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        /** Joins the two fields with the record's constructor. */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.BiFunction<T1, T2, O> constructor) {
            // This stub ignores the instance, the constructor and both fields. In DataFixerUpper,
            // apply builds the record from the fields through the instance.
            return new RecordCodecBuilder<>("", null, o -> o);
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;

        public P5(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                  RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
        }

        /** Joins the five fields with the record's constructor. */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance,
                                              com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, O> constructor) {
            // As in P2.apply, all five fields and the constructor are ignored.
            return new RecordCodecBuilder<>("", null, o -> o);
        }
    }
}

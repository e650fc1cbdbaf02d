// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder (host API): records of the field counts the mod uses.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One field of a record {@code O}: how to read the field's value {@code F} off the record, and its
 * map codec. {@code group(...).apply(instance, constructor)} joins the fields into the record's codec.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /**
     * The record's map codec. Decoding reads every field and joins all their errors; when every field
     * has a value or a partial, the record built from them is the partial.
     */
    private static <O> RecordCodecBuilder<O, O> build(Function<Object[], O> constructor,
                                                       List<RecordCodecBuilder<O, ?>> fields) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                DataResult<Object[]> values = DataResult.success(new Object[fields.size()]);
                for (int i = 0; i < fields.size(); i++) {
                    final int index = i;
                    values = values.apply2((array, value) -> {
                        array[index] = value;
                        return array;
                    }, fields.get(i).codec.decode(ops, input));
                }
                return values.map(constructor);
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                fields.forEach(field -> field.encodeField(input, ops, prefix));
                return prefix;
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return fields.stream().flatMap(field -> field.codec.keys(ops));
            }
        });
    }

    private <T> void encodeField(O record, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        codec.encode(getter.apply(record), ops, prefix);
    }

    /** The {@code i} in {@code RecordCodecBuilder.create(i -> i.group(...).apply(i, ...))}. */
    public static final class Instance<O> {
        /**
         * Only groups of 2 to 10, 12, 14 and 16 fields exist here. DFU's group takes any count
         * from 1 to 16, so a record of 1, 11, 13 or 15 fields builds with the library but not
         * against this stub.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(List.of(t1, t2, t3));
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4) {
            return new P4<>(List.of(t1, t2, t3, t4));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new P5<>(List.of(t1, t2, t3, t4, t5));
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7) {
            return new P7<>(List.of(t1, t2, t3, t4, t5, t6, t7));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            return new P8<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9) {
            return new P9<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10) {
            return new P10<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>
            P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12) {
            return new P12<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>
            P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12,
                RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14) {
            return new P14<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>
            P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12,
                RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15,
                RecordCodecBuilder<O, T16> t16) {
            return new P16<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16));
        }
    }

    /** The fields given to {@code group}, waiting for the record's constructor. */
    private abstract static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            return RecordCodecBuilder.build(constructor, fields);
        }
    }

    /**
     * DFU defines P1 to P16 in com.mojang.datafixers.Products. Here they are nested in
     * RecordCodecBuilder, and only the sizes that group returns exist.
     */
    public static final class P2<O, T1, T2> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored in every apply here. In DFU it is the applicative
         * through which the fields are combined into the record's codec.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<T1, T2, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1]));
        }
    }

    public static final class P3<O, T1, T2, T3> extends Product<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<T1, T2, T3, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    public static final class P4<O, T1, T2, T3, T4> extends Product<O> {
        P4(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<T1, T2, T3, T4, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> extends Product<O> {
        P5(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<T1, T2, T3, T4, T5, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> extends Product<O> {
        P6(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<T1, T2, T3, T4, T5, T6, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> extends Product<O> {
        P7(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function7<T1, T2, T3, T4, T5, T6, T7, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> extends Product<O> {
        P8(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7]));
        }
    }

    public static final class P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Product<O> {
        P9(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7], (T9) a[8]));
        }
    }

    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends Product<O> {
        P10(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(
                Instance<O> i, Function10<T1, T2, T3, T4, T5, T6, T7,
                T8, T9, T10, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7], (T9) a[8], (T10) a[9]));
        }
    }

    public static final class P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> extends Product<O> {
        P12(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(
                Instance<O> i, Function12<T1, T2, T3, T4, T5, T6, T7,
                T8, T9, T10, T11, T12, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11]));
        }
    }

    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> extends Product<O> {
        P14(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(
                Instance<O> i, Function14<T1, T2, T3, T4, T5, T6, T7,
                T8, T9, T10, T11, T12, T13, T14, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13]));
        }
    }

    public static final class P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>
            extends Product<O> {
        P16(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(
                Instance<O> i, Function16<T1, T2, T3, T4, T5, T6, T7,
                T8, T9, T10, T11, T12, T13, T14, T15, T16, O> f) {
            return build(a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
                    (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13], (T15) a[14],
                    (T16) a[15]));
        }
    }

    /**
     * DFU puts Function3 to Function16 in com.mojang.datafixers.util. These nested copies lack
     * Function11, Function13 and Function15.
     */
    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    @FunctionalInterface
    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    @FunctionalInterface
    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @FunctionalInterface
    public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9);
    }

    @FunctionalInterface
    public interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10);
    }

    @FunctionalInterface
    public interface Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12);
    }

    @FunctionalInterface
    public interface Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13,
                T14 t14);
    }

    @FunctionalInterface
    public interface Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13,
                T14 t14, T15 t15, T16 t16);
    }
}

// Stand-in for Mojang DataFixerUpper's MapCodec (host API): only the members the mod and the other stand-ins call.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** A codec for some of the entries of a map, so several can share one map. */
public abstract class MapCodec<A> {

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** The keys this codec reads and writes. */
    public abstract <T> Stream<T> keys(DynamicOps<T> ops);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, ops.mapBuilder()).build(ops.empty());
            }
        };
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }

            @Override
            public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends A> a = from.apply(input);
                prefix.withErrorsFrom(a);
                return a.resultOrPartial().map(value -> self.encode(value, ops, prefix)).orElse(prefix);
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return self.keys(ops);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** Reads nothing and writes nothing; decodes to a fresh {@code value.get()}. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }
        };
    }
}

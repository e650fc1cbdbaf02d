// Stand-in for Mojang DataFixerUpper's Codec (host API): only the members the mod and the other stand-ins call.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/** Decodes an {@code A} from, and encodes it to, any format a {@link DynamicOps} describes. */
public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Float> FLOAT = primitive((ops, t) -> ops.getNumberValue(t).map(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive((ops, t) -> ops.getNumberValue(t).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive(DynamicOps::getStringValue, DynamicOps::createString);

    /** A leaf codec written against untyped ops; the format's own value type is erased. */
    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, Object, DataResult<A>> decode,
                                          BiFunction<DynamicOps<Object>, A, Object> encode) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decode.apply((DynamicOps<Object>) ops, input);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success((T) encode.apply((DynamicOps<Object>) ops, input));
            }
        };
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.flatXmap(range(min, max), range(min, max));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.flatXmap(range(min, max), range(min, max));
    }

    /** Refuses values outside [min, max], both when read and when written. */
    private static <N extends Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    private static <R> DataResult<R> collected(R partial, List<String> errors) {
        return errors.isEmpty() ? DataResult.success(partial) : DataResult.error(() -> String.join("; ", errors), partial);
    }

    /** A list; elements that fail are left out of the partial result. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(e -> element.parse(ops, e).resultOrPartial(errors::add).ifPresent(out::add));
                    return collected(List.copyOf(out), errors);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                input.forEach(a -> element.encodeStart(ops, a).resultOrPartial(errors::add).ifPresent(out::add));
                return collected(ops.createList(out.stream()), errors);
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** The value under key {@code name}; a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : self.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input));
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }
        };
    }

    /** Empty when the key is missing; a present value that does not decode is an error. Empty writes no key. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, self.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }
        };
    }

    /**
     * A flat map whose {@code typeKey} entry (read with this codec) picks the map codec that reads the
     * other entries of the same map.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input);
                }
                return self.parse(ops, key).flatMap(a -> codec.apply(a).decode(ops, input).map(e -> (E) e));
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A a = type.apply(input);
                prefix.add(typeKey, self.encodeStart(ops, a));
                return ((MapCodec<E>) codec.apply(a)).encode(input, ops, prefix);
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(typeKey));
            }
        }.codec();
    }
}

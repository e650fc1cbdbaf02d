// Stand-in for Minecraft's NbtOps (host API): DynamicOps over the NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

/** Booleans are byte tags; a number of another class than byte, int, long or float becomes a double tag. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // The tag follows the number's class, but Minecraft's createNumeric always makes a double
        // tag and leaves other types to their own create methods.
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        // This always builds a list tag, but Minecraft's NbtOps can build an array tag for a
        // stream holding only int or only long tags.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number
                ? DataResult.success(number.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream());
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
            case LongArrayTag array -> DataResult.success(Arrays.stream(array.getAsLongArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(String key) {
                return tag.get(key);
            }

            @Override
            public Stream<Map.Entry<String, Tag>> entries() {
                return tag.getAllKeys().stream().map(key -> Map.entry(key, tag.get(key)));
            }

            @Override
            public String toString() {
                return "MapLike[" + tag + "]";
            }
        });
    }

    @Override
    public String toString() {
        return "NBT";
    }
}

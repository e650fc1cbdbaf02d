// Stand-in for Minecraft's ByteBufCodecs (host API): only the members the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Codecs for the basic values; ints go as 7-bit varints, strings as a length and UTF-8 bytes. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, v) -> writeVar(buf, v & 0xFFFFFFFFL), buf -> (int) readVar(buf, 5));

    /** A string of at most {@code maxLength} characters; longer ones are refused both ways. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength)
                throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVar(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int bytes = (int) readVar(buf, 5);
            if (bytes > maxLength * 3)
                throw new IllegalStateException("String too big (was " + bytes + " bytes, max " + maxLength * 3 + ")");
            String s = buf.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
            if (s.length() > maxLength)
                throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            return s;
        });
    }

    /** A list of at most {@code maxSize} elements: its size, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize)
                throw new IllegalArgumentException(list.size() + " elements exceed the maximum of " + maxSize);
            writeVar(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = (int) readVar(buf, 5);
            if (size > maxSize) throw new IllegalStateException(size + " elements exceed the maximum of " + maxSize);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }

    /** A compound tag as binary NBT: each entry's type byte, name and payload, then an end byte. */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(ByteBufCodecs::writeTag,
            buf -> (CompoundTag) readTag(buf, Tag.TAG_COMPOUND));

    /**
     * Unlike Minecraft's COMPOUND_TAG, no type byte comes before the root compound, and reading
     * keeps no size or depth quota where Minecraft limits it through an NbtAccounter.
     */
    private static void writeTag(ByteBuf buf, Tag tag) {
        switch (tag) {
            case CompoundTag compound -> {
                for (String key : compound.getAllKeys()) {
                    buf.writeByte(compound.get(key).getId());
                    // Keys and string tags go as a varint length and plain UTF-8 here, where NBT
                    // writes an unsigned short length and modified UTF-8.
                    stringUtf8(32767).encode(buf, key);
                    writeTag(buf, compound.get(key));
                }
                buf.writeByte(Tag.TAG_END);
            }
            case ListTag list -> {
                buf.writeByte(list.isEmpty() ? Tag.TAG_END : list.get(0).getId());
                buf.writeInt(list.size());
                for (Tag element : list) writeTag(buf, element);
            }
            case IntArrayTag array -> {
                buf.writeInt(array.getAsIntArray().length);
                for (int v : array.getAsIntArray()) buf.writeInt(v);
            }
            case LongArrayTag array -> {
                buf.writeInt(array.getAsLongArray().length);
                for (long v : array.getAsLongArray()) buf.writeLong(v);
            }
            case StringTag string -> stringUtf8(32767).encode(buf, string.getAsString());
            case ByteTag number -> buf.writeByte(number.getAsByte());
            case IntTag number -> buf.writeInt(number.getAsInt());
            case LongTag number -> buf.writeLong(number.getAsLong());
            case FloatTag number -> buf.writeFloat(number.getAsFloat());
            case DoubleTag number -> buf.writeDouble(number.getAsDouble());
            // Short and byte-array tags reach this throw, and their type ids the one in readTag,
            // though Minecraft reads and writes them.
            default -> throw new IllegalArgumentException("Cannot write tag " + tag);
        }
    }

    private static Tag readTag(ByteBuf buf, byte type) {
        return switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte t = buf.readByte(); t != Tag.TAG_END; t = buf.readByte())
                    compound.put(stringUtf8(32767).decode(buf), readTag(buf, t));
                yield compound;
            }
            case Tag.TAG_LIST -> {
                byte t = buf.readByte();
                ListTag list = new ListTag();
                for (int i = buf.readInt(); i > 0; i--) list.add(readTag(buf, t));
                yield list;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[buf.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = buf.readInt();
                yield new IntArrayTag(values);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] values = new long[buf.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = buf.readLong();
                yield new LongArrayTag(values);
            }
            case Tag.TAG_STRING -> StringTag.valueOf(stringUtf8(32767).decode(buf));
            case Tag.TAG_BYTE -> ByteTag.valueOf(buf.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(buf.readDouble());
            default -> throw new IllegalStateException("Unknown tag type " + type);
        };
    }

    private static void writeVar(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVar(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big (more than " + maxBytes + " bytes)");
    }
}

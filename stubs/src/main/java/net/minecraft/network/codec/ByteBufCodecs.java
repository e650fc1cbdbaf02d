// Stand-in for Minecraft's ByteBufCodecs (host API): only the members the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Codecs for the basic values; ints and longs go as 7-bit varints, strings as a length and UTF-8 bytes. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, v) -> writeVar(buf, v & 0xFFFFFFFFL), buf -> (int) readVar(buf, 5));

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVar, buf -> readVar(buf, 10));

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

// Stand-in for Minecraft's ComponentSerialization (host API): only the members the mod calls.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Components on the wire: a literal flag, then the text, or the key and its args (each a flagged
 * component or a string), then the siblings.
 */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    private static final StreamCodec<ByteBuf, String> STRING = ByteBufCodecs.stringUtf8(262144);

    /**
     * This codec writes its own binary layout, but Minecraft's writes the component as NBT through
     * its codec. Non-component args come back as strings here, but Minecraft keeps number and
     * boolean args.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            ComponentSerialization::write, ComponentSerialization::read);

    private static void write(ByteBuf buf, Component component) {
        MutableComponent c = (MutableComponent) component;
        buf.writeBoolean(c.text != null);
        if (c.text != null) {
            STRING.encode(buf, c.text);
        } else {
            STRING.encode(buf, c.key);
            ByteBufCodecs.VAR_INT.encode(buf, c.args.length);
            for (Object arg : c.args) {
                buf.writeBoolean(arg instanceof Component);
                if (arg instanceof Component a) write(buf, a);
                else STRING.encode(buf, String.valueOf(arg));
            }
        }
        ByteBufCodecs.VAR_INT.encode(buf, c.siblings.size());
        for (Component sibling : c.siblings) write(buf, sibling);
    }

    private static MutableComponent read(ByteBuf buf) {
        MutableComponent c;
        if (buf.readBoolean()) {
            c = Component.literal(STRING.decode(buf));
        } else {
            String key = STRING.decode(buf);
            Object[] args = new Object[ByteBufCodecs.VAR_INT.decode(buf)];
            for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : STRING.decode(buf);
            c = Component.translatable(key, args);
        }
        for (int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--) c.append(read(buf));
        return c;
    }
}

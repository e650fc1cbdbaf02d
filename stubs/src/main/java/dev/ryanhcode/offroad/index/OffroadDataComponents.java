// Stand-in for Create Offroad's OffroadDataComponents (host API): only the component the mod uses.
package dev.ryanhcode.offroad.index;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ryanhcode.offroad.content.components.TireLike;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class OffroadDataComponents {
    private static final Codec<TireLike> TIRE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("radius").forGetter(TireLike::radius),
            Vec3.CODEC.fieldOf("rotation").forGetter(TireLike::rotation),
            Vec3.CODEC.fieldOf("offset").forGetter(TireLike::offset),
            ResourceLocation.CODEC.optionalFieldOf("model").forGetter(TireLike::model),
            Codec.FLOAT.fieldOf("minimum_friction").forGetter(TireLike::minimumFriction)
    ).apply(i, TireLike::new));

    /** The tire a stack is: Offroad's wheels read it to size and draw the tire. Registered by Offroad itself. */
    public static final DataComponentType<TireLike> TIRE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath("offroad", "tire"), DataComponentType.<TireLike>builder().persistent(TIRE_CODEC).build());

    private OffroadDataComponents() {
    }
}

// Stand-in for Create Offroad's TireLike (host API): only the members the mod calls.
package dev.ryanhcode.offroad.content.components;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** How a tire item renders and rolls: its radius, model pose and optional model, and its least friction. */
public record TireLike(float radius, Vec3 rotation, Vec3 offset, Optional<ResourceLocation> model,
        float minimumFriction) {

    public TireLike(float radius, Vec3 rotation, Vec3 offset, @Nullable ResourceLocation model, float minimumFriction) {
        this(radius, rotation, offset, Optional.ofNullable(model), minimumFriction);
    }
}

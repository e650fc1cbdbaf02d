// Stand-in for Minecraft's Vec3 (host API): only the members the mod calls.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class Vec3 {
    /** Encoded as a list of three doubles. */
    public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vec3(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Input is not a list of 3 elements: " + list),
            v -> List.of(v.x, v.y, v.z));
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

// Stand-in for Create Offroad's OffroadDataComponents (host API): only the component the mod uses.
package dev.ryanhcode.offroad.index;

import dev.ryanhcode.offroad.content.components.TireLike;

import net.minecraft.core.component.DataComponentType;

public final class OffroadDataComponents {
    /** The tire a stack is: Offroad's wheels read it to size and draw the tire. */
    public static final DataComponentType<TireLike> TIRE = DataComponentType.<TireLike>builder().build();

    private OffroadDataComponents() {
    }
}

// Stand-in for Minecraft's BlockPlaceContext (host API): only the members the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;

/** A player placing a block; nothing here places blocks through a context, so none is made. */
public abstract class BlockPlaceContext {

    public abstract Direction getHorizontalDirection();
}

// Stand-in for Minecraft's CollisionContext (host API): who a collision test is for; here nobody in particular.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() {
        return EMPTY;
    }
}

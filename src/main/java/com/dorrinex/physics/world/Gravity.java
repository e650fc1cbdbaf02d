package com.dorrinex.physics.world;

import net.minecraft.world.level.Level;

/**
 * The gravity the car physics runs under, in blocks/s². A block is a metre, so this is standard
 * gravity in every dimension.
 */
public final class Gravity {

    /** Standard gravity, blocks/s². */
    public static final double STANDARD = 9.81;

    private Gravity() {
    }

    public static double of(Level level) {
        return STANDARD;
    }
}

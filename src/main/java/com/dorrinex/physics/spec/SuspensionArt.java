package com.dorrinex.physics.spec;

/** Suspension assembly client model/texture/animation. */
public record SuspensionArt(String model, String texture, String animation) {

    /**
     * Resource locations in namespace:path form, all under the dorrinex namespace.
     */
    public static final SuspensionArt DEFAULT = new SuspensionArt(
            "dorrinex:geo/suspension.geo.json",
            "dorrinex:textures/block/suspension.png",
            "dorrinex:animations/suspension.animation.json");
}

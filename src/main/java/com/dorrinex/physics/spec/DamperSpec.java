package com.dorrinex.physics.spec;

/**
 * Digressive damper curve: the full damping rate up to {@code kneeVelocity} (blocks/s), then
 * {@code blowOffSlope} times that rate for the velocity past the knee. Slope 1 is a linear damper.
 */
public record DamperSpec(double kneeVelocity, double blowOffSlope) {

    /** F1 racing damper: stiff at low shaft speed for platform control, blowing off over kerbs. */
    public static final DamperSpec F1_DIGRESSIVE = new DamperSpec(0.08, 0.3);

    /** Road car damper: a gentle knee for ride comfort. */
    public static final DamperSpec ROAD = new DamperSpec(0.25, 0.55);

    /** Truck damper: a high knee and a steep high-speed slope for the heavy unsprung axle. */
    public static final DamperSpec TRUCK = new DamperSpec(0.35, 0.7);
}

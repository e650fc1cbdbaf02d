package com.dorrinex.physics.vehicle;

import java.util.List;

/**
 * What the tick loop iterates: the car's axles.
 */
public record CarSpec(List<CarSpec.Axle> axles) {

    /**
     * @param key       stable axle key; per-axle state such as the drive
     *                  ramp is stored under it
     * @param front     front axle
     * @param driven    receives drivetrain torque
     * @param tires     tires attached to the axle
     * @param along     longitudinal coordinate on the frame axis
     */
    public record Axle(long key, boolean front, boolean driven, int tires, double along) {}

    public int size()
    {
        return axles.size();
    }

    /**
     * Index order is the list's order; an index outside 0..size()-1 throws.
     */
    public Axle axle(int i)
    {
        return axles.get(i);
    }
}

package com.dorrinex.physics.vehicle;

/**
 * The chassis' longitudinal frame, reassembled from hardpoint positions.
 * The wheelbase is the distance between the averaged axle groups.
 */
public final class CarGeometry {

    private CarGeometry() {}

    /** Longitudinal frame: origin on the rear axle, x = forward. */
    public record Axis(double rearX, double rearZ, double dirX, double dirZ, double wheelbase) {
        /** Longitudinal coordinate of a horizontal world point. */
        public double along(double wx, double wz)
        {
            // Projection onto the unit forward direction: 0 on the rear axle centre and the
            // wheelbase on the front one.
            return (wx - rearX) * dirX + (wz - rearZ) * dirZ;
        }
    }

    /** Accumulates hardpoint positions; {@link #build} derives the frame. */
    public static final class Builder {
        private double frontX, frontZ, rearX, rearZ;
        private int front, rear;

        public void add(double x, double z, boolean isFront)
        {
            if (isFront) { frontX += x; frontZ += z; front++; }
            else { rearX += x; rearZ += z; rear++; }
        }

        /** The frame, or null unless both axle groups have points. */
        public Axis build()
        {
            if (front == 0 || rear == 0) return null;
            // Each axle is the mean of its hardpoints. Rear (0,0) and (2,0) with front (1,3) give
            // rear (1,0), direction (0,1) and wheelbase 3.
            double rx = rearX / rear, rz = rearZ / rear;
            double dx = frontX / front - rx, dz = frontZ / front - rz;
            double wb = Math.hypot(dx, dz);
            // Coincident axle centres give a zero direction, so along() returns 0 everywhere
            // instead of dividing by zero.
            if (wb < 1e-9) return new Axis(rx, rz, 0, 0, 0);
            return new Axis(rx, rz, dx / wb, dz / wb, wb);
        }
    }
}

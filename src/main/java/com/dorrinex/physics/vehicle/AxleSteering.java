package com.dorrinex.physics.vehicle;

import net.minecraft.util.Mth;

/**
 * One controlled axle's steering. The wheel angle chases a target derived
 * from the signal, the full-lock angle and, while steering assist is on,
 * the {@code lock} multiplier.
 */
public final class AxleSteering {

    private double signal;
    private double angle;
    private double lastAngle;
    private double lock = 1.0;
    private boolean assistOff;

    /** -15..+15 from the steering wheel; returns false if it didn't move enough to count. */
    public boolean setSignal(double signal)
    {
        // Changes of 0.05 or less leave the stored signal untouched, so small jitter never counts
        // as a move.
        if (Math.abs(signal - this.signal) > 0.05) {
            this.signal = signal;
            return true;
        }
        return false;
    }

    /** Chase the target for this frame. The angle smooths toward it so a lock or
     *  assist change can't snap the wheels. */
    public void chase(double fullLockDeg)
    {
        // Kept so lerpedAngle can blend between the previous and the current chase result.
        lastAngle = angle;
        // Each call closes 40% of the remaining gap. From 0 toward 0.3 rad the angle goes 0.12,
        // then 0.192.
        angle = Mth.lerp(0.4, angle, target(fullLockDeg));
    }

    /**
     * Signal 7.5 at a 30° full lock gives 0.5 × 0.524 ≈ 0.262 rad before the lock multiplier.
     */
    private double target(double fullLockDeg)
    {
        // Steering assist on (the default) scales the commanded angle by the
        // lock multiplier; assist off is true 1:1, unscaled.
        return signal / 15.0 * Math.toRadians(fullLockDeg) * (assistOff ? 1.0 : lock);
    }

    public double signal()
    {
        return signal;
    }

    public double angle()
    {
        return angle;
    }

    public double lerpedAngle(float partialTicks)
    {
        return Mth.lerp(partialTicks, lastAngle, angle);
    }

    public double lock()
    {
        return lock;
    }

    public void setLock(double lock)
    {
        this.lock = lock;
    }

    public boolean assistOff()
    {
        return assistOff;
    }

    /** True when the assist state changed, so the caller knows to resend it. */
    public boolean setAssistOff(boolean off)
    {
        var changed = off != assistOff;
        assistOff = off;
        return changed;
    }

    /** Adopt a synced signal/lock/assist state wholesale. */
    public void readSynced(double signal, double lock, boolean assistOff)
    {
        // Skips the 0.05 threshold in setSignal, so a synced value is taken even when it barely
        // differs.
        this.signal = signal;
        this.lock = lock;
        this.assistOff = assistOff;
    }
}

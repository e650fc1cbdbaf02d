/*
 * Limits steering lock so that grounded tires do not go far past their peak slip angle. frontLock
 * averages the slip and peak angles of the wheels it is given, and lockFraction turns those into a
 * fraction of maximum lock.
 */
package com.dorrinex.physics.control;

import com.dorrinex.physics.vehicle.CornerState;

import java.util.List;

import net.minecraft.util.Mth;

public final class SteerAssist {

    private SteerAssist() {
    }

    public static double lockFraction(double steerDeg, double slipDeg,
                                      double peakDeg, double maxAngleDeg) {
        if (!Double.isFinite(peakDeg) || maxAngleDeg <= 0.0) return 1.0;
        // For example, steer 10, peak 6 and slip 4 give 12 degrees allowed; with a maximum of 30,
        // the fraction is 0.4.
        double allowed = Math.abs(steerDeg) + peakDeg - slipDeg;
        return Mth.clamp(allowed / maxAngleDeg, 0.0, 1.0);
    }

    public static double frontLock(double steerRad, List<? extends CornerState> wheels,
                                   double maxAngleDeg) {
        double sign = Math.signum(steerRad);
        double slipSum = 0.0;
        double peakSum = 0.0;
        int front = 0;
        for (CornerState w : wheels) {
            // Wheels in the air or with no finite peak are skipped. If none are left, the full
            // lock of 1.0 is kept.
            if (!w.grounded || !Double.isFinite(w.peakSlipAngleRad)) continue;
            // Multiplying by the steer sign makes slip in the steering direction lower the average
            // slip.
            slipSum += -w.slipAngleRad * sign;
            peakSum += w.peakSlipAngleRad;
            front++;
        }
        if (front == 0) return 1.0;
        return lockFraction(Math.toDegrees(steerRad),
                Math.toDegrees(slipSum / front), Math.toDegrees(peakSum / front), maxAngleDeg);
    }
}

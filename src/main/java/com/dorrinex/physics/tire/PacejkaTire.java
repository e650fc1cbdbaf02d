package com.dorrinex.physics.tire;

import com.dorrinex.Config;
import com.dorrinex.physics.Tire;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.TireSpec;

import net.minecraft.util.Mth;

/**
 * Pacejka Magic Formula on one combined slip magnitude: the longitudinal slip ratio and the
 * lateral slip (divided by the lateral grip setting) share {@code s = sqrt(σx² + σy²)}, and the
 * curve's force is split by each slip component over {@code s}.
 *
 * <p>The spec's friction scale enters as {@code D = Fz · μ · grip}.
 */
public final class PacejkaTire implements Tire {

    public static final PacejkaTire INSTANCE = new PacejkaTire();

    private PacejkaTire() {
    }

    /**
     * The Magic Formula force pair {Fx, Fy} at the contact's current ω, before relaxation,
     * rolling resistance and the low-speed blend. Zero below s ≈ 0, where the split would
     * divide by nothing.
     */
    private static double[] curve(Input in, Contact c) {
        double vLon = in.vLon();
        double vLat = in.vLat();
        double wheelSpeed = c.omega * in.radius();
        // The longitudinal slip has its own fixed 2 m/s floor. Example: at rest with a tread speed
        // of 1 it gives 0.5.
        double sigmaXV = (wheelSpeed - vLon) / Math.max(Math.abs(vLon), 2.0);
        // Lateral slip against the absolute forward speed, floored at the low-speed reference.
        double sigmaYV = vLat / Math.max(Math.abs(vLon), Config.SIM_LOWSPEED_REF.getAsDouble());
        // The combined magnitude sees the lateral slip scaled by the lateral grip setting.
        double latGrip = Config.SIM_LATERAL_GRIP.getAsDouble();
        // A larger lateral grip setting makes lateral slip count less toward the shared magnitude.
        double sigmaYUnified = sigmaYV / latGrip;

        double sigma = Math.sqrt(sigmaXV * sigmaXV + sigmaYUnified * sigmaYUnified);
        double fx = 0.0;
        double fy = 0.0;
        if (sigma > 1.0e-5) {
            // The curve is read at the capped slip, but the split divides by the uncapped σ.
            double fMag = in.normalForce() * in.effectiveMu() * in.spec().grip()
                    * TireModel.slipCurve(
                    Math.min(sigma, Config.SIM_SLIP_LIMIT.getAsDouble()), in.spec().pacejkaB(), in.spec().pacejkaC(), in.spec().pacejkaE());
            // fx uses σx and fy uses the unscaled σy. With a lateral grip other than 1, the pair's
            // length is not exactly fMag.
            fx = fMag * sigmaXV / sigma;
            // The lateral force opposes the lateral slip.
            fy = -fMag * sigmaYV / sigma;
        }
        return new double[]{fx, fy};
    }

    /** The slip angle at which the Magic Formula curve peaks, below the slip limit. */
    @Override
    public double peakSlipAngle(TireSpec spec, double load, double designLoad,
                                SurfaceSpec surface, double mu) {
        // The sine peaks where C·atan(φ) = π/2, i.e. φ(x) = Bx(1 − E) + E·atan(Bx) = tan(π / 2C);
        // solved by bisection below the slip limit, then mapped back to a slip angle.
        double limit = Config.SIM_SLIP_LIMIT.getAsDouble();
        double b = spec.pacejkaB();
        double c = spec.pacejkaC();
        double e = spec.pacejkaE();
        // With C ≤ 1 or a non-positive B the search is skipped and the slip limit stands as the
        // peak.
        double x = limit; // C ≤ 1: the curve never peaks below the cap
        if (c > 1.0 && b > 0.0) {
            double target = Math.tan(Math.PI / (2.0 * c));
            double lo = 0.0;
            double hi = limit;
            // 40 halvings narrow the bracket to limit/2^40. The test assumes φ increases over [0,
            // limit].
            for (int i = 0; i < 40; i++) { // bisection on φ(x), increasing
                double mid = 0.5 * (lo + hi);
                double bx = b * mid;
                if (bx * (1.0 - e) + e * Math.atan(bx) < target) lo = mid; else hi = mid;
            }
            x = 0.5 * (lo + hi);
        }
        // Undoes the lateral-grip division: a unified slip x corresponds to a lateral slip of
        // x·latGrip, and atan turns that into an angle.
        return Math.atan(x * Config.SIM_LATERAL_GRIP.getAsDouble());
    }

    @Override
    public Forces solve(Input in, Contact c) {
        double vLon = in.vLon();
        double vLat = in.vLat();
        double dt = in.dt();

        // Advance the wheel spin; each candidate ω is written to the contact so the curve is
        // re-evaluated at it.
        c.omega = TireModel.stepSpin(
                c.omega,
                in.radius(),
                in.wheelInertia(),
                in.driveTorque(),
                in.driveStiffness(),
                in.driveMin(),
                in.driveMax(),
                in.brakeTorque(),
                in.absOmega(),
                vLon,
                dt,
                w -> {
                    // curve() reads ω from the contact, so each candidate is written here. The
                    // outer assignment keeps stepSpin's result.
                    c.omega = w;
                    return curve(in, c)[0];
                });

        double[] curve = curve(in, c);
        double fx = curve[0];
        double fy = curve[1];

        c.curveLongForce = fx;
        // Smooth abrupt brake-force changes to emulate tire flex/sidewalls (see ArcadeTire).
        fx = c.prevLongForce + (fx - c.prevLongForce) * Config.TIRE_FORCE_RELAXATION.getAsDouble();
        c.prevLongForce = fx;

        // Rolling resistance on unpowered wheels, scaled by the ground's drag factor like the ArcadeTire path.
        if (!in.powered()) {
            fx -= TireModel.rollingResistance(in.spec().rollingResistance(), in.normalForce(), vLon)
                    * in.surface().rollingResistanceScale();
        }

        // At low speed, blend the lateral force toward the force that cancels the side
        // velocity this tick.
        // At rest w is 0 and the cancelling force replaces the slip force entirely.
        double w = Mth.clamp(Math.abs(vLon) / Config.SIM_LOWSPEED_BLEND_MS.getAsDouble(), 0.0, 1.0);
        double fyCancel = in.invSideMass() > 1.0e-9
                ? -vLat / in.invSideMass() * Config.LATERAL_GRIP_FRACTION.getAsDouble() / dt
                : 0.0;
        fy = Mth.lerp(w, fyCancel, fy);
        // Camber thrust on top of the slip force (see Camber).
        fy += Camber.thrust(in.camberDeg(), in.camberStiffness(), in.gripForce(), /*lateralForce=*/ fy, vLon, in.camberFadeSpeed(), in.sideSign());
        // Forces leave as impulses over the tick, matching the other contact models.
        return new Forces(fx * dt, fy * dt);
    }
}

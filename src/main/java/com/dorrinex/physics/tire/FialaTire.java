package com.dorrinex.physics.tire;

import com.dorrinex.Config;
import com.dorrinex.physics.Tire;
import com.dorrinex.physics.spec.ModelParams;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.TireSpec;

import net.minecraft.util.Mth;

/**
 * Fiala brush tire with combined slip and a lateral relaxation lag. Parameters come from
 * {@link ModelParams.Fiala}; the lagged slip angle is carried in {@link Contact#deflAlpha}.
 * μ scales linearly between {@code muMax} (grip) and {@code muMin} (slide) with the slip
 * saturation {@code ssa}, which is clamped to ≤ 1.
 */
public final class FialaTire implements Tire {

    public static final FialaTire INSTANCE = new FialaTire();

    private FialaTire() {
    }

    /**
     * Fiala brush force pair, written to {@code out} as {Fx, Fy}. Fx is linear until the slip
     * ratio reaches {@code |μFz / (2Cκ)|}, then approaches {@code μFz·sign(κ)}. Fy follows the
     * cubic brush curve up to {@code atan(3μFz / Cα)}, then holds full slide. Both are zero
     * when the load, either stiffness or the available friction vanishes.
     */
    private static void fialaForces(double[] out,
                                    double kappa,
                                    double alpha,
                                    double fz,
                                    double cKappa,
                                    double cAlpha,
                                    double muMax,
                                    double muMin,
                                    double frictionScale) {
        // The stiffness checks guard the divisions by cKappa and cAlpha below.
        if (fz <= 0.0 || cKappa <= 0.0 || cAlpha <= 0.0) {
            out[0] = 0.0;
            out[1] = 0.0;
            return;
        }
        double tanA = Math.tan(alpha);
        // Capped at 1, so the friction never falls below muMin times the scale. Example: κ 0.1 and
        // tanα 0.2 give ssa ≈ 0.224. With muMax 1.2 and muMin 0.8 that makes u ≈ 1.11.
        double ssa = Math.min(1.0, Math.sqrt(kappa * kappa + tanA * tanA));
        // A negative friction scale counts as zero grip.
        double u = (muMax - (muMax - muMin) * ssa) * Math.max(0.0, frictionScale);
        double uFz = u * fz;
        // Also guards the divisions by uFz in both branches.
        if (uFz <= 1.0e-9) {
            out[0] = 0.0;
            out[1] = 0.0;
            return;
        }

        // Longitudinal: linear below the critical slip, hyperbolic to full slide beyond.
        double sCritical = Math.abs(uFz / (2.0 * cKappa));
        double fx;
        if (Math.abs(kappa) < sCritical) {
            fx = cKappa * kappa; // meets the sliding branch at sCritical
        } else {
            // At |κ| = uFz/(2Cκ) this gives fxPrime = uFz/2, matching the linear branch. As |κ|
            // grows, fx approaches uFz.
            double fxPrime = uFz * uFz / (4.0 * Math.abs(kappa) * cKappa);
            fx = Math.signum(kappa) * (uFz - fxPrime);
        }

        // Lateral: cubic up to αsl = atan(3·μFz / Cα), then full slide.
        double alphaCritical = Math.atan(3.0 * uFz / cAlpha);
        double fy;
        if (Math.abs(alpha) <= alphaCritical) {
            double h = 1.0 - (cAlpha * Math.abs(tanA)) / (3.0 * uFz);
            // The lateral force opposes the slip angle.
            fy = -uFz * (1.0 - h * h * h) * Math.signum(alpha);
        } else {
            fy = -uFz * Math.signum(alpha);
        }

        out[0] = fx;
        out[1] = fy;
    }

    /** The combined-slip Fiala force pair at this contact's current ω. */
    private static double[] forces(Input in, Contact c, ModelParams.Fiala p, double vRef, double alpha) {
        double wheelSpeed = c.omega * in.radius();
        // Positive when the tread moves faster than the ground, that is, under drive.
        double kappa = (wheelSpeed - in.vLon()) / vRef;
        double[] fiala = new double[2];
        fialaForces(fiala, kappa, alpha, in.normalForce(), p.slipStiffness(), p.corneringStiffness(),
                p.muMax(), p.muMin(), in.effectiveMu() * in.spec().grip());
        return fiala;
    }

    /**
     * The pure-lateral slip angle at which this tire's cornering force peaks, in closed form:
     * {@code atan(min(1, 3·muMax·s·Fz / (Cα + 3·(muMax − muMin)·s·Fz)))} with {@code s = μ·grip}.
     * NaN when the denominator is not positive.
     */
    @Override
    public double peakSlipAngle(TireSpec spec, double load, double designLoad,
                                SurfaceSpec surface, double mu) {
        ModelParams.Fiala p = spec.params(ModelParams.Fiala.class);
        double s = mu * spec.grip();
        double denom = p.corneringStiffness() + 3.0 * (p.muMax() - p.muMin()) * s * load;
        // The min(1) caps the result at 45°.
        return denom > 0.0 ? Math.atan(Math.min(1.0, 3.0 * p.muMax() * s * load / denom)) : Double.NaN;
    }

    @Override
    public Forces solve(Input in, Contact c) {
        double vLon = in.vLon();
        double vLat = in.vLat();
        double dt = in.dt();

        double vRef = Math.max(Math.abs(vLon), Config.SIM_LOWSPEED_REF.getAsDouble());
        // Lateral relaxation: the carcass deflection decays over the relaxation length and is
        // integrated exactly over the tick with the side velocity held constant:
        // τ₁ = ρ·τ₀ + v·t_eff, ρ = e^(−(v/L)·dt), t_eff = (1 − ρ)/(v/L), t_eff → dt as v → 0.
        // Longitudinal slip stays instantaneous.
        ModelParams.Fiala p = in.spec().params(ModelParams.Fiala.class);
        // Floored at 1 mm so the decay rate and atan2 stay finite.
        double relaxLen = Math.max(p.relaxLength(), 0.001);
        double decayRate = vRef / relaxLen;
        double decay = Math.exp(-decayRate * dt);
        // Example: vRef 20 over 0.5 m gives a rate of 40/s. With dt 0.05, decay is e^−2 ≈ 0.135
        // and t_eff ≈ 0.0216.
        double tauEff = decayRate > 1.0e-9 ? (1.0 - decay) / decayRate : dt;
        c.deflAlpha = c.deflAlpha * decay + vLat * tauEff;
        // At steady state the deflection settles at vLat·L/vRef, so α tends to atan(vLat/vRef).
        double alpha = Math.atan2(c.deflAlpha, relaxLen);

        // Advance the wheel spin; each candidate ω is written to the contact so the slip
        // ratio is re-derived from it.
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
                    // forces() reads ω from the contact, so each candidate must be written here.
                    // The outer assignment then replaces the last candidate with stepSpin's
                    // result.
                    c.omega = w;
                    return forces(in, c, p, vRef, alpha)[0];
                });

        // Evaluated at the settled ω, reusing the same lagged α as the spin step.
        double[] fiala = forces(in, c, p, vRef, alpha);
        double fx = fiala[0];
        double fy = fiala[1];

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
        double blendWidth = Config.SIM_LOWSPEED_BLEND_MS.getAsDouble();
        // A blend width near zero skips the blend and keeps the pure slip force.
        if (blendWidth > 1.0e-6) {
            // Example: a width of 2 at 0.5 m/s keeps a quarter of the slip force and three
            // quarters of the cancelling force.
            double w = Mth.clamp(Math.abs(vLon) / blendWidth, 0.0, 1.0);
            double fyCancel = in.invSideMass() > 1.0e-9
                    ? -vLat / in.invSideMass() * Config.LATERAL_GRIP_FRACTION.getAsDouble() / dt
                    : 0.0;
            fy = Mth.lerp(w, fyCancel, fy);
        }
        // Camber thrust on top of the slip force (see Camber).
        fy += Camber.thrust(in.camberDeg(), in.camberStiffness(), in.gripForce(), /*lateralForce=*/ fy, vLon, in.camberFadeSpeed(), in.sideSign());
        // Forces leave as impulses over the tick, matching the arcade path.
        return new Forces(fx * dt, fy * dt);
    }
}

package com.dorrinex.physics.tire;

import com.dorrinex.Config;
import com.dorrinex.physics.Tire;
import com.dorrinex.physics.spec.ModelParams;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.TireSpec;

import net.minecraft.util.Mth;

/**
 * TMeasy tire model.
 *
 * <p>Longitudinal and lateral slip are rescaled onto a common combined slip,
 * and a single force curve (initial stiffness, peak, sliding level) is
 * evaluated along the slip direction. Near standstill the curve is blended
 * with bristle (spring-damper) models so the tire can hold the car still
 * instead of relying on slip, which is ill-defined at zero speed.
 */
public final class TMeasyTire implements Tire {

    public static final TMeasyTire INSTANCE = new TMeasyTire();

    private TMeasyTire() {}

    /**
     * Evaluates the TMeasy force curve at combined slip {@code s}.
     * {@code out} receives {@code {force, forceOverSlip}}. Returns
     * {@code {0, 0}} when the slip, the effective initial stiffness or the
     * peak force is not positive.
     */
    private static void tmeasyCombined(double[] out, double s, double df0, double sm, double fm, double ss, double fs) {
        // The initial stiffness is raised to at least 2·fm/sm so the main branch stays monotone up to the peak.
        double df0loc = sm > 0.0 ? Math.max(2.0 * fm / sm, df0) : 0.0;
        // Zero or negative combined slip has no direction, so no force is produced; steady() also
        // zeroes its output below 1e-9.
        if (s <= 0.0 || df0loc <= 0.0 || fm <= 0.0) {
            out[0] = 0.0;
            out[1] = 0.0;
            return;
        }
        double f;
        double fos;
        if (s > ss) {
            // Full sliding
            f = fs;
            // Beyond full-sliding slip the force stays at fs, so force-over-slip is just the
            // secant.
            fos = f / s;
        } else if (s < sm) {
            // Rational rise from zero up to the peak
            double p = df0loc * sm / fm - 2.0;
            double sn = s / sm;
            double dn = 1.0 + (sn + p) * sn;
            f = df0loc * sm * sn / dn;
            fos = df0loc / dn;
        } else {
            // Between peak and sliding: two joined parabolas
            double a = (fm / sm * (fm / sm)) / (df0loc * sm);
            // sstar is where the falling parabola meets the one rising from fs. It comes from
            // requiring equal value and equal slope there: fm−fs = a·(sstar−sm)·(ss−sm).
            double sstar = sm + (fm - fs) / (a * (ss - sm));
            if (sstar <= ss) {
                if (s <= sstar) {
                    f = fm - a * (s - sm) * (s - sm);
                } else {
                    // b matches the slope of the first parabola at sstar; the second parabola has
                    // zero slope at ss, so it joins the sliding level smoothly.
                    double b = a * (sstar - sm) / (ss - sstar);
                    f = fs + b * (ss - s) * (ss - s);
                }
            } else { // parabolas don't meet in range: smoothstep from peak to sliding
                // Smoothstep gives fm at sn=0 and fs at sn=1, with zero slope at both ends.
                double sn = (s - sm) / (ss - sm);
                f = fm - (fm - fs) * sn * sn * (3.0 - 2.0 * sn);
            }
            fos = f / s;
        }
        out[0] = f;
        out[1] = fos;
    }

    /**
     * Deflection length of the longitudinal bristle; its stiffness is the
     * longitudinal peak force divided by this length.
     */
    private static final double LON_BRISTLE_LENGTH = 0.078;

    /**
     * Result of one steady-state evaluation of the combined-slip curve, plus
     * the intermediate values {@link #solve} needs afterwards.
     */
    private record Steady(double forward, double lateral, double fym,
                          double dfy0, double sy, double vta, double fxm) {}

    private static Steady steady(Input in, Contact c) {
        double vLon = in.vLon(), vLat = in.vLat();
        double wheelSpeed = c.omega * in.radius();
        // Reference speed for slip, floored so slip stays finite at low speed.
        double vta = Math.max(Math.abs(wheelSpeed), Config.SIM_LOWSPEED_REF.getAsDouble());
        // Positive sx means the wheel surface outruns the ground. Wheel 11 m/s over ground at 10
        // m/s gives vta=11 and sx≈0.09.
        double sx = (wheelSpeed - vLon) / vta;
        // The minus sign makes the lateral force oppose lateral velocity, because sphi carries the
        // sign of sy.
        double sy = -vLat / vta;

        double peakForce = in.normalForce() * in.effectiveMu() * in.spec().grip();
        TireSpec.Axis lon = in.spec().longitudinal();
        TireSpec.Axis lat = in.spec().lateral();
        // Peak forces per axis
        double fxm = peakForce * lon.peakRatio();
        double fym = peakForce * lat.peakRatio();
        // Sliding forces, never above the peak
        double fxs = fxm * Math.min(1.0, lon.slideGrip() * in.surface().slideGripScale());
        double fys = fym * Math.min(1.0, lat.slideGrip() * in.surface().slideGripScale());
        // Slip at peak; the lateral one depends on load
        double sxm = lon.slipAtPeak() * in.surface().slipAtPeakScale();
        // A designLoad that is not positive is treated as running at design load.
        double q = in.designLoad() > 0.0 ? in.normalForce() / in.designLoad() : 1.0;
        double sym = in.spec().latPeakAtLoad(q) * in.surface().slipAtPeakScale();
        // Slip at which full sliding is reached
        double sxs = sxm * lon.slideSlipFactor();
        double sys = sym * lat.slideSlipFactor();
        // Initial slopes, authored relative to the peak secant fm/sm
        double dfx0 = lon.initialStiffness() * fxm / sxm;
        double dfy0 = lat.initialStiffness() * fym / sym;

        // Normalization factors that map both axes onto a common combined slip.
        double fOverDf0X = fxm / dfx0, fOverDf0Y = fym / dfy0;
        // shatX + shatY always equals 2; with identical axes each is 1 and the slips pass through
        // unscaled.
        double shatX = sxm / (sxm + sym) + fOverDf0X / (fOverDf0X + fOverDf0Y);
        double shatY = sym / (sxm + sym) + fOverDf0Y / (fOverDf0X + fOverDf0Y);
        // Combined slip and its direction; curve parameters are interpolated along that direction.
        double sNx = sx / shatX, sNy = sy / shatY;
        double sc = Math.hypot(sNx, sNy);
        // At zero slip a 45° direction keeps the interpolated parameters defined; the force itself
        // is zeroed below.
        double cphi = sc > 1e-9 ? sNx / sc : Math.sqrt(0.5);
        double sphi = sc > 1e-9 ? sNy / sc : Math.sqrt(0.5);
        double df0 = Math.hypot(dfx0 * shatX * cphi, dfy0 * shatY * sphi);
        double fm = Math.hypot(fxm * cphi, fym * sphi);
        double sm = Math.hypot((sxm / shatX) * cphi, (sym / shatY) * sphi);
        double fs = Math.hypot(fxs * cphi, fys * sphi);
        double ss = Math.hypot((sxs / shatX) * cphi, (sys / shatY) * sphi);

        double[] tm = new double[2];
        tmeasyCombined(tm, sc, df0, sm, fm, ss, fs);
        double f = tm[0];
        // Telemetry is overwritten on every call, including each candidate spin tried by stepSpin.
        c.telemPeakForce = peakForce;
        c.telemSlipCombined = sc;
        c.telemSlipAtPeak = sm;
        c.telemCurveForce = f;
        c.telemSlipRatio = sx;
        c.telemSlipAngleRad = Math.atan(sy);
        c.telemModelSlip = true;

        double forward = sc > 1e-9 ? f * cphi : 0.0;
        double lateral = sc > 1e-9 ? f * sphi : 0.0;
        return new Steady(forward, lateral, fym, dfy0, sy, vta, fxm);
    }

    /**
     * Longitudinal bristle force for wheel spin {@code omega}: a damped
     * spring on the stored deflection {@code c.lonBristle}, clamped to
     * {@code ±fc}.
     */
    private static double lonBristle(Input in, Contact c, double omega, double fc) {
        if (fc <= 1e-6) return 0.0;
        ModelParams.TMeasy p = in.spec().params(ModelParams.TMeasy.class);
        double vsx = in.vLon() - omega * in.radius();
        double sigma0 = fc / LON_BRISTLE_LENGTH;
        // With no usable inverse side mass, damping is sized for a 1 kg mass.
        double effMass = in.invSideMass() > 1e-9 ? 1.0 / in.invSideMass() : 1.0;
        // Damping as a fraction of critical damping for the effective mass.
        double sigma1 = p.bristleDamping() * 2.0 * Math.sqrt(sigma0 * effMass);
        double vWash = Math.abs(vsx);
        // At zDot=0 the deflection settles at ±LON_BRISTLE_LENGTH, where the spring force equals
        // fc.
        double zDot = vsx - sigma0 * c.lonBristle * vWash / fc;
        // c.lonBristle is only read here; solve() advances it.
        return Mth.clamp(-(sigma0 * c.lonBristle + sigma1 * zDot), -fc, fc);
    }

    /**
     * Slip angle of the lateral force peak for the given load and surface.
     */
    @Override
    public double peakSlipAngle(TireSpec spec, double load, double designLoad, SurfaceSpec surface, double mu) {
        double q = designLoad > 0.0 ? load / designLoad : 1.0;
        // Slip at peak is a tangent, so atan turns it into an angle; mu does not enter.
        return Math.atan(spec.latPeakAtLoad(q) * surface.slipAtPeakScale());
    }

    @Override
    public Forces solve(Input in, Contact c) {
        double vLon = in.vLon(), vLat = in.vLat();
        double dt = in.dt();
        // Smoothstep weight: 0 at standstill (bristles only), 1 at standstillSpeed and above (curve only).
        double frT = Mth.clamp(Math.abs(vLon) / in.spec().params(ModelParams.TMeasy.class).standstillSpeed(), 0.0, 1.0);
        double frBlend = frT * frT * (3.0 - 2 * frT);
        // The longitudinal bristle only takes part while braking.
        double lonBlend = in.brakeTorque() > 1e-3 ? frBlend : 1.0;

        c.omega = TireModel.stepSpin(c.omega, in.radius(), in.wheelInertia(), in.driveTorque(),
                in.driveStiffness(), in.driveMin(), in.driveMax(), in.brakeTorque(), in.absOmega(), vLon, dt,
                // Ground force depends on the spin being solved, so it is re-evaluated for each candidate omega.
                w -> { c.omega = w; var at = steady(in, c);
                    return lonBlend >= 1.0 ? at.forward() : Mth.lerp(lonBlend, lonBristle(in, c, w, at.fxm()), at.forward()); });

        // Re-evaluated at the settled spin so forces and telemetry match c.omega.
        var st = steady(in, c);
        double forward = st.forward(), lateral = st.lateral();
        double fym = st.fym(), dfy0 = st.dfy0(), sy = st.sy(), vta = st.vta(), fxm = st.fxm();

        // First-order lag of the longitudinal force toward the curve value.
        c.curveLongForce = forward;
        // A factor of 1 applies the curve force at once; 0.25 moves from 0 toward 1000 by 250 per
        // tick.
        forward = c.prevLongForce + (forward - c.prevLongForce) * Config.TIRE_FORCE_RELAXATION.getAsDouble();
        c.prevLongForce = forward;

        if (!in.powered()) {
            forward -= TireModel.rollingResistance(in.spec().rollingResistance(), in.normalForce(), vLon)
                    * in.surface().rollingResistanceScale();
        }

        // Low-speed longitudinal bristle; its state is reset whenever it is not in use.
        if (in.powered() && lonBlend < 1.0 && fxm > 1e-6) {
            // The force uses the deflection from before this tick's update.
            double fxBristle = lonBristle(in, c, c.omega, fxm);
            // Implicit Euler update of the bristle deflection.
            double vsx = vLon - c.omega * in.radius();
            double sigma0 = fxm / LON_BRISTLE_LENGTH;
            double vWash = Math.abs(vsx);
            // Implicit Euler of zDot: the denominator stays positive, so any dt is stable.
            c.lonBristle = (fxm * c.lonBristle + fxm * dt * vsx) / (fxm + dt * sigma0 * vWash);
            forward = Mth.lerp(lonBlend, fxBristle, forward);
        } else {
            c.lonBristle = 0.0;
        }

        // Lateral relaxation: implicit first-order filter over the relaxation length.
        double relaxLenLat = in.spec().relaxLengthLat();
        if (relaxLenLat > 1e-6 && dfy0 > 1e-9) {
            // Secant stiffness of the curve, capped at the initial stiffness
            double fSec = Math.abs(sy) > 1e-6 ? Math.min(Math.abs(lateral / sy), dfy0) : dfy0;
            double cy = dfy0 / relaxLenLat;
            // Implicit update. At steady state lateral = fSec·sy, which recovers the curve force
            // unless fSec was capped at dfy0.
            double yNew = (fSec * c.latRelax - dt * fSec * vLat) / (fSec + dt * vta * cy);
            c.latRelax = yNew;
            lateral = cy * yNew;
        }

        // Lateral bristle: damped spring on the stored deflection, force clamped to the lateral peak.
        double relaxLen = Math.max(in.spec().relaxLengthLat(), 1e-3);
        double fyBristle;
        if (fym > 1e-6) {
            double sigma0 = fym / relaxLen;
            double effMass = in.invSideMass() > 1e-9 ? (1.0 / in.invSideMass()) : 1.0;
            double sigma1 = in.spec().params(ModelParams.TMeasy.class).bristleDamping() * 2.0 * Math.sqrt(sigma0 * effMass);
            // A minimum leak keeps the deflection from being held indefinitely at rest.
            double vWash = Math.max(Math.abs(vLat), in.spec().params(ModelParams.TMeasy.class).standstillLeak());
            double bry = c.latBristle, bryDot = vLat - sigma0 * bry * vWash / fym;
            // Uses the deflection from before this tick's update.
            fyBristle = -(sigma0 * bry + sigma1 * bryDot);
            c.latBristle = (fym * bry + fym * dt * vLat) / (fym + dt * sigma0 * vWash);
            fyBristle = Mth.clamp(fyBristle, -fym, fym);
        } else {
            c.latBristle = 0.0;
            fyBristle = 0.0;
        }

        // Unlike the longitudinal bristle, the lateral blend applies whether or not the car is
        // braking.
        lateral = Mth.lerp(frBlend, fyBristle, lateral);

        lateral += Camber.thrust(in.camberDeg(), in.camberStiffness(),
                in.gripForce(), lateral, vLon,
                in.camberFadeSpeed(), in.sideSign());

        // Returned values are force times dt, not forces.
        return new Forces(forward * dt, lateral * dt);
    }
}

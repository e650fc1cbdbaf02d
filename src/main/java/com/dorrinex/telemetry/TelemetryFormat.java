package com.dorrinex.telemetry;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.physics.control.TractionControl;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Builds the CSV telemetry text. Pure formatting — owns no state. The
 * {@link TelemetryLog} ticks the recording and sends the built lines.
 *
 * The per-wheel half of every row is a COLUMN TABLE: one ordered list of
 * typed columns drives header and rows from the same source, so they can
 * never drift apart.
 */
public final class TelemetryFormat {

    /** One wheel/sample pair handed to the column reads. */
    private record Sample(WheelTelemetry t, double steerDeg) {}

    /**
     * Every column value is widened to double, including the boolean grounded flag and the int
     * reason code. Column formats therefore must be floating conversions such as %.0f, because %d
     * on a Double throws IllegalFormatConversionException.
     */
    @FunctionalInterface
    private interface Read {
        double of(Sample s);
    }

    /** {@code core} columns are shown in BOTH the basic and extra
     *  profiles; non-core ones are reserved for the extra profile. */
    private record WheelCol(String name, boolean core, String format, Read read) {}

    /**
     * A core column, written under both profiles.
     */
    private static WheelCol col(String name, String format, Read read) {
        return new WheelCol(name, true, format, read);
    }

    /**
     * A column written only when the extra profile is chosen.
     */
    private static WheelCol extra(String name, String format, Read read) {
        return new WheelCol(name, false, format, read);
    }

    /** Per-wheel columns (each prefixed with {@code s<axle><side>_}). The
     *  order here is the CSV column order. */
    private static final WheelCol[] WHEEL_COLS = {
        col("grounded", "%.0f", s -> s.t().grounded() ? 1.0 : 0.0),
        col("load_N", "%.1f", s -> s.t().loadN()),
        col("slip_ratio", "%.4f", s -> s.t().slipRatio()),
        col("slip_angle_deg", "%.3f", s -> s.t().slipAngleDeg()),
        col("vlon_ms", "%.3f", s -> s.t().vLonMs()),
        col("vlat_ms", "%.3f", s -> s.t().vLatMs()),
        col("Fx_N", "%.1f", s -> s.t().longForceN()),
        col("Fy_N", "%.1f", s -> s.t().latForceN()),
        col("omega", "%.2f", s -> s.t().omega()),
        col("wheelspeed_ms", "%.3f", s -> s.t().wheelSpeedMs()),
        col("spring_m", "%.4f", s -> s.t().springLenM()),
        col("compress_m", "%.4f", s -> s.t().compressionM()),
        col("eff_mu",     "%.3f", s -> s.t().effMu()),
        col("peak_mu",    "%.3f", s -> s.t().peakMu()),
        col("steer_deg", "%.2f", s -> s.steerDeg()),
        col("brake_Nm", "%.1f", s -> s.t().brakeTorqueNm()),
        col("grip_mult", "%.3f", s -> s.t().gripMult()),
        col("drive_Nm", "%.2f", s -> s.t().driveTorqueNm()),
        extra("tire_temp_C",   "%.1f",  s -> s.t().tireTempC()),
        col("rigid_m",     "%.4f",  s -> s.t().rigidLenM()),
        col("defl_m",      "%.5f",  s -> s.t().tireDeflM()),       // tire contact patch squash
        col("unsprung_v",  "%.4f",  s -> s.t().unsprungVMs()),     // unsprung mass vel along tire axis
        col("eff_mass_kg", "%.2f",  s -> s.t().effMassKg()),       // effective mass at the contact face
        col("surface_mu",  "%.4f",  s -> s.t().surfaceMu()),       // surface friction coefficient
        col("hardpoint_v", "%.4f",  s -> s.t().hardpointVMs()),    // base hardpoint vel along tire axis
        col("hpv_span",    "%.4f",  s -> s.t().hpvSpanMs()),       // full-path vel along tire axis (compliance)
        col("spring_N",    "%.1f",  s -> s.t().springForceN()),
        col("tire_rate_N", "%.0f",  s -> s.t().tireRateN()),            // tire-surface contact rate (N per unit deflection) — the tire spring
        extra("hpv_world", "%.4f",  s -> s.t().velWorld()),        // hpv split: world component
        extra("hpv_body",  "%.4f",  s -> s.t().velBody()),         //   ... body component
        col("hpv_diff",    "%.4f",  s -> s.t().velDiff()),         // world minus body component
        extra("hpv_normal","%.4f",  s -> s.t().velNormal()),       // vel along the tire-surface normal
        col("cast_lift", "%.5f",  s -> s.t().castLift()),             // steered caster-upright lift, tire-axis metres
        col("damp_frac",  "%.4f", s -> s.t().dampFraction()),
        col("assist_m", "%.5f", s -> s.t().assistLift()),
        col("grip_use",   "%.4f", s -> s.t().gripUse()),            // |(Fx,Fy)| vs the grip circle budget
        col("peak_N", "%.1f", s -> s.t().peakForceN()),
        col("slip_comb",  "%.5f", s -> s.t().slipCombined()),       // combined slip feeding the tire curve
        col("slip_peak",  "%.5f", s -> s.t().slipAtPeak()),         // that curve's peak slip
        col("curve_N",    "%.1f", s -> s.t().curveForceN()),        // tire curve force
        extra("hp_y",      "%.4f",  s -> s.t().hardpointY()),      // hardpoint height
        extra("rigid_raw", "%.5f",  s -> s.t().rigidRawM()),       // raw rigid length
        col("assist_tgt", "%.5f", s -> s.t().assistTargetM()),
        extra("assist_rise", "%.5f", s -> s.t().assistRiseM()),
        extra("assist_probe", "%.3f", s -> s.t().assistProbeM()),
        col("assist_why", "%.0f", s -> s.t().assistWhy()),        // assist reason code
        col("abs_f",      "%.4f", s -> s.t().absFactor()),        // ABS brake factor this tick
        col("lock_slip",  "%.4f", s -> s.t().lockSlip()),         // lock-up slip magnitude
    };

    private TelemetryFormat() {}

    private static List<WheelCol> profile(boolean extra) {
        // Both branches keep table order, and header and row both call this with the same flag, so
        // a basic header lines up with basic rows only when they share the same extra value.
        return extra ? List.of(WHEEL_COLS) : Arrays.stream(WHEEL_COLS).filter(WheelCol::core).toList();
    }

    /** CSV header for this car's current rig (wheel count varies per build). */
    public static String header(CarActors car, boolean extra) {
        // The 49 fixed names here pair one-to-one, in order, with the 49 specifiers and arguments
        // of the format in row(); adding, removing or moving a field in one place without the
        // other shifts every later column.
        StringBuilder sb = new StringBuilder("t_s,tick,speed_ms,speed_kmh,mass_kg,gear,rpm,throttle,"
            + "clutch_locked,engine_torque_Nm,gear_ratio,wheel_torque_Nm,wheel_torque_applied,"
            + "avg_wheel_omega,driven_wheels,power_mode,tc_on,boost_reserve,torque_factor,"
            + "tc_slip_f,tc_cap_f,tc_slip_target,tc_slip,drag_thr,cruise_on,cruise_tgt_ms,"
            + "ignition,firing,starter_Nm,in_throttle,in_brake,in_steer,in_keys,"
            + "pos_x,pos_y,pos_z,vel_x,vel_y,vel_z,"
            + "bodypos_x,bodypos_y,bodypos_z,quat_x,quat_y,quat_z,quat_w,"
            + "com_x,com_y,com_z");
        // One L/R pair per suspension, indexed by list position. row() walks the same list in the
        // same order and emits the car's left wheel first, so L always means the car's left.
        for (int a = 0; a < car.suspensions().size(); a++) {
            for (String sideTag : new String[] { "L", "R" }) {
                for (WheelCol c : profile(extra)) {
                    // Produces names such as "s0L_load_N" for axle 0, left side.
                    sb.append(",s").append(a).append(sideTag).append('_').append(c.name());
                }
            }
        }
        return sb.toString();
    }

    /** One data row. {@code extra} must match the profile the header was
     *  built with. */
    public static String row(Level level, BlockPos controller, CarActors car, long startGameTime,
                             boolean cruiseOn, double cruiseTargetMs, boolean extra,
                             DriverInputs in) {
        // ROOT keeps '.' as the decimal mark. A locale that uses ',' would split each number
        // across two CSV fields.
        Locale L = Locale.ROOT;
        StringBuilder sb = new StringBuilder();
        // 20 server ticks per second, so 100 ticks after the start gives 5.00 s.
        double tS = (level.getGameTime() - startGameTime) / 20.0;
        Vec3 velocity = Sable.HELPER.getVelocity(level, Vec3.atCenterOf(controller));
        // Horizontal speed only; vertical velocity is left out. At 10 m/s the km/h column reads
        // 36.
        double speed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // Without a sub-level, positions fall back to the controller's block centre, the body
        // position to zero and the orientation to the identity quaternion.
        Vec3 worldPos = car.subLevel() != null ? car.subLevel().logicalPose().transformPosition(Vec3.atCenterOf(controller))
                : Vec3.atCenterOf(controller);
        Vector3dc bodyPos = car.subLevel() != null ? car.subLevel().logicalPose().position() : new Vector3d();
        Quaterniondc quat = car.subLevel() != null ? car.subLevel().logicalPose().orientation() : new Quaterniond();

        // -1 marks "no mass known", either because this is not a server sub-level or because there
        // is no mass tracker. Any mass read as -1 should not be used.
        double mass = car.subLevel() instanceof ServerSubLevel server && server.getMassTracker() != null
            ? server.getMassTracker().getMass() : -1.0;
        Vector3dc centerOfMass = car.subLevel() instanceof ServerSubLevel server
            && server.getMassTracker() != null && server.getMassTracker().getCenterOfMass() != null
            ? server.getMassTracker().getCenterOfMass()
            : new Vector3d();
        EngineBlockEntity engine = car.engine();
        // With no engine, gear prints "-" and the engine figures print 0, so the row keeps its
        // full column count.
        String gear = engine != null ? engine.getDrivetrain().gearDisplay() : "-";
        int rpm = engine != null ? engine.getDisplayRpm() : 0;
        double throttle = engine != null ? engine.getThrottle() : 0;
        boolean clutchLocked = engine != null && engine.getDrivetrain().lastClutchLocked();
        double engineTorque = engine != null ? engine.getDrivetrain().lastEngineTorque() : 0;
        double gearRatio = engine != null ? engine.getDrivetrain().lastRatio() : 0;
        double wheelTorque = engine != null ? engine.getDrivetrain().lastWheelTorque() : 0;
        // Traction control state, surfaced so its effect is readable in the
        // log: wheel_torque_Nm above is pre-TC (the transmission's gross
        // wheel torque); the applied figures below are what actually
        // reached the wheels after the slip controller throttled it.
        TractionControl.Result tc = car.state() == null ? TractionControl.Result.OFF : car.state().traction();
        // Worked example: 400 N·m total times an applied share of 0.75 logs 300.
        double wheelTorqueApplied = engine != null ? engine.getWheelTorqueTotal() * tc.applied() : 0;
        double avgOmega = engine != null ? engine.getAvgWheelOmega() : 0;
        int drivenWheels = engine != null ? engine.getDrivenWheelCount() : 0;
        int powerMode = engine != null ? engine.getPowerMode() : 0;
        boolean tcOn = car.state() != null && car.state().aids().tractionControl();
        double boostReserve = engine != null ? engine.getBoostReserve() : 0;
        // Scaled by the same traction-control share as the applied torque.
        double torqueFactor = engine != null ? engine.getPowerFactor() * tc.applied() : 0;
        double tcSlipF = tc.factor();
        double tcCapF = tc.capacityCap();
        double tcTarget = tc.slipTarget();
        double tcSlip = tc.slipRatio();
        double dragThrottle = car.state() == null ? 0 : car.state().dragThrottle();
        boolean ignitionOn = engine != null && engine.ignitionOn();
        boolean firing = engine != null && engine.getDrivetrain().firing();
        double starterTorque = engine != null ? engine.getDrivetrain().starterTorque() : 0;
        // Booleans go out as 1/0 through %d. The trailing comments name the header fields; keep
        // this list in the same order as the header.
        sb.append(String.format(L, "%.2f,%d,%.3f,%.2f,%.1f,%s,%d,%.3f,%d,%.2f,%.3f,%.2f,%.2f,%.3f,%d,%d,%d,%.3f,%.3f,%.4f,%.4f,%.4f,%.4f,%.3f,%d,%.3f,%d,%d,%.2f,%.3f,%.3f,%.3f,%s,%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,%.4f,%.4f,%.4f,%.6f,%.6f,%.6f,%.6f,%.4f,%.4f,%.4f",
            tS,                                                                                  // t_s
            level.getGameTime(),                                                                 // tick
            speed,                                                                               // speed_ms
            speed * 3.6,                                                                         // speed_kmh
            mass,                                                                                // mass_kg
            gear, rpm, throttle, clutchLocked ? 1 : 0, engineTorque, gearRatio, wheelTorque, wheelTorqueApplied,
            avgOmega, drivenWheels, powerMode, tcOn ? 1 : 0, boostReserve,
            torqueFactor, tcSlipF, tcCapF, tcTarget, tcSlip, dragThrottle,
            cruiseOn ? 1 : 0, cruiseTargetMs,
            ignitionOn ? 1 : 0, firing ? 1 : 0, starterTorque,
            in.throttle(), in.brake(), in.steer(), in.keys(),                               // raw driver state
            worldPos.x, worldPos.y, worldPos.z, velocity.x, velocity.y, velocity.z,    // pos_*, vel_*
            bodyPos.x(), bodyPos.y(), bodyPos.z(), quat.x(), quat.y(), quat.z(), quat.w(),     // bodypos_*, quat_*
            centerOfMass.x(), centerOfMass.y(), centerOfMass.z()));

        // Wheel pairs visit sides in CAR orientation (left then right as the
        // DRIVER sees them), not the axle's own orientation, so the columns
        // stay consistent across axles.
        Direction carRight = carRight(car);
        for (SuspensionBlockEntity s : car.suspensions()) {
            // The axle's base steer; each side's angle is derived from it per wheel.
            double base = s.getSteerAngleRad();
            for (SuspensionBlockEntity.WheelSide ws : carSideOrder(s, carRight)) {
                double steerDeg = Math.toDegrees(s.wheelSteerAngle(base, ws));
                Sample smp = new Sample(s.getTelemetry(ws), steerDeg);
                for (WheelCol c : profile(extra)) {
                    // Each value goes through its column's own format, using ROOT for the same
                    // reason as the fixed part.
                    sb.append(',').append(String.format(L, c.format(), c.read().of(smp)));
                }
            }
        }
        return sb.toString();
    }

    /** The two sides in CAR orientation — the car's left side first, the
     *  side whose {@code getSideDirection} equals {@code carRight} second. */
    private static SuspensionBlockEntity.WheelSide[] carSideOrder(SuspensionBlockEntity s, Direction carRight) {
        // If this axle's RIGHT points to the car's right, LEFT comes first. Otherwise the axle is
        // mirrored relative to the car, so its RIGHT side is the car's left and goes first.
        return s.getSideDirection(SuspensionBlockEntity.WheelSide.RIGHT) == carRight
            ? new SuspensionBlockEntity.WheelSide[]{ SuspensionBlockEntity.WheelSide.LEFT, SuspensionBlockEntity.WheelSide.RIGHT }
            : new SuspensionBlockEntity.WheelSide[]{ SuspensionBlockEntity.WheelSide.RIGHT, SuspensionBlockEntity.WheelSide.LEFT };
    }

    /** The car's right-hand horizontal axis, taken from the front axle
     *  (or the first axle when there is no front one). */
    private static Direction carRight(CarActors car) {
        // The first front axle found sets the reference for every axle.
        for (SuspensionBlockEntity s : car.suspensions()) {
            if (s.isFrontAxle()) return s.getSideDirection(SuspensionBlockEntity.WheelSide.RIGHT);
        }
        // EAST is returned only when there are no suspensions; the wheel loop then never runs, so
        // it is never used.
        return car.suspensions().isEmpty() ? Direction.EAST
            : car.suspensions().get(0).getSideDirection(SuspensionBlockEntity.WheelSide.RIGHT);
    }
}

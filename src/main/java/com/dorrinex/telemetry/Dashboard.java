/*
 * Builds one telemetry sample for the driven car and moves it between sides as a tag. gather
 * resolves the car through CarAssembler, reads the engine's gear, rpm, power mode, boost and
 * firing state, then walks every live suspension in a fixed order to build per-tyre temperatures,
 * slip bits, mean peak friction and the grip reading of the most loaded tyre. differs compares two
 * samples with small tolerances, so callers can skip samples that would look the same. write and
 * read use matching key strings, so a sample written by one reads back field for field.
 */
package com.dorrinex.telemetry;

import com.dorrinex.Config;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.vehicle.AssembledCar;
import com.dorrinex.vehicle.CarAssembler;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One sample of every number the cockpit overlay shows.
 *
 * @param tireTempsC tyre temperatures (°C), two per axle: per axle
 *                   (front axles first), per side. Empty when the
 *                   thermal model is off
 * @param slipMask   bit i = tyre i slipping (tyre order matches tireTempsC)
 * @param effMuX100  mean peak friction coefficient * 100 across this car's
 *                   grounded tyres
 * @param gripUsePct highest grip utilisation % among the grounded tyres
 * @param gripLonPct / gripLatPct that tyre's longitudinal/lateral
 *                   grip (%), signed - the traction-circle breakdown
 */
public record Dashboard(
        int speedKmh,
        int gearCode,
        int rpm,
        boolean braking,
        int steer,
        int powerMode,
        boolean tractionControl,
        boolean boosting,
        int throttlePct,
        int[] tireTempsC,
        int slipMask,
        int effMuX100,
        int gripUsePct,
        int gripLonPct,
        int gripLatPct,
        boolean engineOff
) {
    /**
     * Gear code 1 and power mode 8 match the defaults gather keeps when there is no engine; the
     * empty array means no tyre temperatures are shown.
     */
    public static final Dashboard EMPTY =
            new Dashboard(0, 1, 0, false, 0, 8, false, false, 0, new int[0], 0, 0, 0, 0, 0, false);

    /**
     * A grounded tyre counts as slipping only when its absolute slip ratio is above 0.2 or its
     * absolute slip angle is above 10 degrees; a value exactly at either limit does not count.
     */
    private static final double SLIP_RATIO = 0.2;
    private static final double SLIP_ANGLE = 10.0;

    /** Gathers the full telemetry snapshot. {@code subLevel} null = no car being driven. */
    public static Dashboard gather(
            final Level level,
            final BlockPos at,
            final @Nullable SubLevel subLevel,
            final boolean tractionControl,
            final float throttle01,
            final boolean braking,
            final float steer01
    ) {
        // These defaults stay in place when subLevel is null or the car has no engine, so an idle
        // sample still reports gear code 1 and power mode 8.
        int gearCode = 1, rpm = 0, speed = 0, powerMode = 8;
        boolean boosting = false, engineOff = false;
        final var suspensions = new ArrayList<SuspensionBlockEntity>();

        if (subLevel != null) {
            final AssembledCar car             = CarAssembler.of(level, subLevel);
            final EngineBlockEntity engineActor = car == null ? null : car.engine();

            if (engineActor != null) {
                gearCode = engineActor.getGearCode();
                rpm = engineActor.getDisplayRpm();
                powerMode = engineActor.getPowerMode();
                boosting = engineActor.isBoosting();
                // The engine is reported as off whenever its drivetrain is not firing, even if an
                // engine is present.
                engineOff = !engineActor.getDrivetrain().firing();
            }
            if (car != null) {
                for (final var s : car.suspensions()) {
                    // Removed suspension entities are left out, so their wheels get no tyre slots.
                    if (!s.isRemoved())
                        suspensions.add(s);
                }
            }

            // Velocity is sampled at the centre of the block at, not at the car's centre of mass.
            final var v = Sable.HELPER.getVelocity(level, Vec3.atCenterOf(at));
            // Only horizontal velocity counts. Multiplying by 3.6 turns metres per second into
            // km/h, e.g. 10 → 36.
            speed = (int) Math.round(Math.sqrt(v.x * v.x + v.z * v.z) * 3.6);
        }

        // false sorts before true, so front axles (negated flag false) come first, and ties fall
        // back to the packed block position. This order fixes the tyre index ti, so temps and
        // slipMask bits line up across samples.
        suspensions.sort(Comparator
                .comparing((SuspensionBlockEntity s) -> !s.isFrontAxle())
                .thenComparingLong(s -> s.getBlockPos().asLong()));

        final boolean thermal = Config.TIRE_THERMAL_MODEL.get();
        // With the thermal model on, two slots are made per suspension; with it off, the array is
        // empty and the loop writes nothing, yet ti still advances so the slip bits keep their
        // per-tyre positions.
        final int[] temps = new int[thermal ? suspensions.size() * 2 : 0];

        int slipMask = 0;
        double gripUseMax = 0, lonAtMax = 0, latAtMax = 0, muSum = 0;
        int muCount = 0;
        int ti = 0;
        for (final var s : suspensions) {
            for (final var side : SuspensionBlockEntity.WheelSide.values()) {
                final var t = s.getTelemetry(side);
                if (thermal)
                    temps[ti] = (int) Math.round(t.tireTempC());
                if (t.grounded()) {
                    if (Math.abs(t.slipRatio()) > SLIP_RATIO || Math.abs(t.slipAngleDeg()) > SLIP_ANGLE)
                        slipMask |= 1 << ti;
                    // Strictly greater keeps the first tyre on a tie, and lon/lat come from that
                    // same tyre. If no grounded tyre has grip use above zero, all three stay at
                    // zero.
                    if (t.gripUse() > gripUseMax) {
                        gripUseMax = t.gripUse();
                        lonAtMax   = t.gripLon();
                        latAtMax   = t.gripLat();
                    }
                    // Peak friction is averaged only over grounded tyres; airborne ones add
                    // neither to the sum nor to the count.
                    muSum += s.getPeakMu(side);
                    muCount++;
                }
                ti++;
            }
        }

        // Steer is negated, clamped to [-1, 1] and scaled, so steer01 0.5 becomes -50. Mean
        // friction of 1.2 and 1.4 gives 130, and 0 when nothing is grounded. Grip use is capped at
        // 150% and lon/lat are clamped to ±150.
        return new Dashboard(
                speed, gearCode, rpm, braking,
                Math.round(Mth.clamp(-steer01, -1F, 1F) * 100F),
                powerMode, tractionControl, boosting,
                Math.round(Mth.clamp(throttle01, 0F, 1F) * 100F),
                temps, slipMask,
                muCount > 0 ? (int) Math.round(muSum / muCount * 100.0) : 0,
                (int) Math.round(Math.min(gripUseMax, 1.5) * 100.0),
                (int) Math.round(Mth.clamp(lonAtMax, -1.5, 1.5) * 100.0),
                (int) Math.round(Mth.clamp(latAtMax, -1.5, 1.5) * 100.0),
                engineOff);
    }

    /** Visible diff - true only when something moved. RPM gates at 50 rpm,
     *  steer at 2, the grip breakdown at 2%; temps count on any change. */
    public boolean differs(final Dashboard other) {
        // rpm must move by more than 50 (51 counts), and steer by more than 2. The grip fields
        // need a change of 2 or more. Everything else must match exactly, and temperatures are
        // compared element by element.
        return this.speedKmh != other.speedKmh
                || this.gearCode != other.gearCode
                || Math.abs(this.rpm - other.rpm) > 50
                || this.braking != other.braking
                || Math.abs(this.steer - other.steer) > 2
                || this.powerMode != other.powerMode
                || this.tractionControl != other.tractionControl
                || this.boosting != other.boosting
                || this.throttlePct != other.throttlePct
                || this.slipMask != other.slipMask
                || this.effMuX100 != other.effMuX100
                || Math.abs(this.gripUsePct - other.gripUsePct) >= 2
                || Math.abs(this.gripLonPct - other.gripLonPct) >= 2
                || Math.abs(this.gripLatPct - other.gripLatPct) >= 2
                || !Arrays.equals(this.tireTempsC, other.tireTempsC)
                || this.engineOff != other.engineOff;
    }

    /**
     * Each key here must match the one read looks up; renaming one side alone silently zeroes that
     * field on the other.
     */
    public void write(final CompoundTag tag) {
        tag.putInt    ("SpeedKmh",        speedKmh);
        tag.putInt    ("GearCode",        gearCode);
        tag.putInt    ("Rpm",             rpm);
        tag.putBoolean("Brake",           braking);
        tag.putInt    ("Steer",           steer);
        tag.putInt    ("PowerMode",       powerMode);
        tag.putBoolean("Tc",              tractionControl);
        tag.putBoolean("Boost",           boosting);
        tag.putInt    ("Throttle",        throttlePct);
        tag.putIntArray("TireTemps",      tireTempsC);
        tag.putInt    ("SlipMask",        slipMask);
        tag.putInt    ("EffMu",           effMuX100);
        tag.putInt    ("GripUse",         gripUsePct);
        tag.putInt    ("GripLon",         gripLonPct);
        tag.putInt    ("GripLat",         gripLatPct);
        tag.putBoolean("EngineOff",       engineOff);
    }

    /**
     * Missing keys read as 0, false or an empty array, so a tag without them gives gear code 0 and
     * power mode 0, unlike EMPTY's 1 and 8.
     */
    public static Dashboard read(final CompoundTag tag) {
        return new Dashboard(
                tag.getInt    ("SpeedKmh"),
                tag.getInt    ("GearCode"),
                tag.getInt    ("Rpm"),
                tag.getBoolean("Brake"),
                tag.getInt    ("Steer"),
                tag.getInt    ("PowerMode"),
                tag.getBoolean("Tc"),
                tag.getBoolean("Boost"),
                tag.getInt    ("Throttle"),
                tag.getIntArray("TireTemps"),
                tag.getInt    ("SlipMask"),
                tag.getInt    ("EffMu"),
                tag.getInt    ("GripUse"),
                tag.getInt    ("GripLon"),
                tag.getInt    ("GripLat"),
                tag.getBoolean("EngineOff"));
    }
}

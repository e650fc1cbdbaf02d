/*
 * Defines the Mojang serialization codecs that turn vehicle physics data files into spec records
 * and back. Small leaf codecs, mostly built with the local field helper so that an absent key
 * decodes to a fixed fallback, are composed into larger ones for suspension, gearbox and engine.
 * Tires and differentials are dispatched: the model or type string is decoded first, an unknown id
 * is a DataResult error, and the chosen id selects a map codec whose fields sit flat beside that
 * key in the same object. The static codecs are built during class initialization in declaration
 * order, so each composite sits below the codecs it reads. The modelFields helper reports which
 * keys a tire model's params codec owns.
 */
package com.dorrinex.registry;

import com.dorrinex.physics.control.Abs;
import com.dorrinex.physics.spec.BrakeSpec;
import com.dorrinex.physics.spec.ClutchSpec;
import com.dorrinex.physics.spec.DamperSpec;
import com.dorrinex.physics.spec.DiffParams;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.spec.DriveInputSpec;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;
import com.dorrinex.physics.spec.ModelParams;
import com.dorrinex.physics.spec.StarterSpec;
import com.dorrinex.physics.spec.SurfaceResponse;
import com.dorrinex.physics.spec.SuspensionArt;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TerrainAssistSpec;
import com.dorrinex.physics.spec.ThermalSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.spec.TorqueSplitSpec;
import com.dorrinex.physics.spec.TractionControlSpec;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The codecs for the vehicle's physics specs — the leaf codecs plus the dispatch groups
 * (TireSpec / DifferentialSpec by model / type).
 *
 * <p>The dispatch groups lead with the model/type field (via comapFlatMap so an unknown value is
 * a codec error) and parse the remaining fields by that model — so a tire or differential
 * data file reads flat.
 */
public final class SpecCodecs {

    /**
     * Holds only static codecs and helpers, so the constructor is private and nothing creates an
     * instance.
     */
    private SpecCodecs() {
    }

    // ---- Leaf records (defaulted optional fields) -----------------------------------------

    public static final Codec<SurfaceResponse> SURFACE_RESPONSE = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "peak_mu_scale", 1.0).forGetter(SurfaceResponse::peakMuScale),
            field(Codec.DOUBLE, "slip_at_peak_scale", 1.0).forGetter(SurfaceResponse::slipAtPeakScale),
            field(Codec.DOUBLE, "slide_grip_scale", 1.0).forGetter(SurfaceResponse::slideGripScale),
            field(Codec.DOUBLE, "rolling_resistance_scale", 1.0).forGetter(SurfaceResponse::rollingResistanceScale)
    ).apply(i, SurfaceResponse::new));

    /**
     * Reads four optional category objects: road, dirt, gravel and sand. An absent category
     * becomes SurfaceResponse.NEUTRAL. A present but partial category is read by SURFACE_RESPONSE,
     * which fills each missing scale with 1.0. This codec has to stay below SURFACE_RESPONSE
     * because create runs this lambda while the class initializes.
     */
    public static final Codec<SurfaceResponse.ByCategory> SURFACES = RecordCodecBuilder.create(i -> i.group(
            nested(SURFACE_RESPONSE, "road", SurfaceResponse.NEUTRAL).forGetter(SurfaceResponse.ByCategory::road),
            nested(SURFACE_RESPONSE, "dirt", SurfaceResponse.NEUTRAL).forGetter(SurfaceResponse.ByCategory::dirt),
            nested(SURFACE_RESPONSE, "gravel", SurfaceResponse.NEUTRAL).forGetter(SurfaceResponse.ByCategory::gravel),
            nested(SURFACE_RESPONSE, "sand", SurfaceResponse.NEUTRAL).forGetter(SurfaceResponse.ByCategory::sand)
    ).apply(i, SurfaceResponse.ByCategory::new));

    /**
     * Used by TMEASY_PARAMS for both the longitudinal and the lateral object. slip_at_peak,
     * slide_grip, slide_slip_factor and initial_stiffness go through plain fieldOf, so each is
     * required and a missing one fails the whole tire decode. Only peak_ratio falls back, to 1.0.
     */
    public static final Codec<TireSpec.Axis> AXIS = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("slip_at_peak").forGetter(TireSpec.Axis::slipAtPeak),
            field(Codec.DOUBLE, "peak_ratio", 1.0).forGetter(TireSpec.Axis::peakRatio),
            Codec.DOUBLE.fieldOf("slide_grip").forGetter(TireSpec.Axis::slideGrip),
            Codec.DOUBLE.fieldOf("slide_slip_factor").forGetter(TireSpec.Axis::slideSlipFactor),
            Codec.DOUBLE.fieldOf("initial_stiffness").forGetter(TireSpec.Axis::initialStiffness)
    ).apply(i, TireSpec.Axis::new));

    /**
     * Two defaults can apply here. An empty damper object yields knee 0.0 and slope 1.0. An absent
     * damper key in SUSPENSION_SPEC yields DamperSpec.F1_DIGRESSIVE instead. The two agree only if
     * that constant holds the same pair.
     */
    public static final Codec<DamperSpec> DAMPER = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "knee_velocity", 0.0).forGetter(DamperSpec::kneeVelocity),
            field(Codec.DOUBLE, "blow_off_slope", 1.0).forGetter(DamperSpec::blowOffSlope)
    ).apply(i, DamperSpec::new));

    /**
     * Every fallback is read from TerrainAssistSpec.DEFAULT. An empty terrain_assist object
     * therefore carries the same six values as DEFAULT, which is also what an absent object
     * becomes.
     */
    public static final Codec<TerrainAssistSpec> TERRAIN_ASSIST = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "max_vertical_rate", TerrainAssistSpec.DEFAULT.maxVerticalRate())
                    .forGetter(TerrainAssistSpec::maxVerticalRate),
            field(Codec.DOUBLE, "max_climb_fraction", TerrainAssistSpec.DEFAULT.maxClimbFraction())
                    .forGetter(TerrainAssistSpec::maxClimbFraction),
            field(Codec.DOUBLE, "look_ahead_blocks", TerrainAssistSpec.DEFAULT.lookAheadBlocks())
                    .forGetter(TerrainAssistSpec::lookAheadBlocks),
            field(Codec.DOUBLE, "extra_max_slope", TerrainAssistSpec.DEFAULT.extraMaxSlope())
                    .forGetter(TerrainAssistSpec::extraMaxSlope),
            field(Codec.DOUBLE, "extra_max_climb_blocks", TerrainAssistSpec.DEFAULT.extraMaxClimbBlocks())
                    .forGetter(TerrainAssistSpec::extraMaxClimbBlocks),
            field(Codec.DOUBLE, "extra_look_ahead_blocks", TerrainAssistSpec.DEFAULT.extraLookAheadBlocks())
                    .forGetter(TerrainAssistSpec::extraLookAheadBlocks)
    ).apply(i, TerrainAssistSpec::new));

    // ---- Simple leaves ---------------------------------------------------------------------

    public static final Codec<TireSpec.Model> TIRE_MODEL = Codec.STRING.comapFlatMap(id -> {
        // Decodes the model string through byId. A null lookup becomes a DataResult error naming
        // the bad id, and encoding writes Model.id, so byId and id must map each constant to the
        // same string both ways.
        var m = TireSpec.Model.byId(id);
        return m == null ? DataResult.error(() -> "Unknown tire model: " + id) : DataResult.success(m);
    }, TireSpec.Model::id);

    /**
     * Uses the same string-to-enum pattern as TIRE_MODEL. SUSPENSION_SPEC wraps it with field, so
     * an absent type decodes as VERTICAL_STRUT.
     */
    public static final Codec<SuspensionSpec.Type> SUSPENSION_TYPE = Codec.STRING.comapFlatMap(id -> {
        var t = SuspensionSpec.Type.byId(id);
        return t == null ? DataResult.error(() -> "Unknown suspension type: " + id) : DataResult.success(t);
    }, SuspensionSpec.Type::id);

    /**
     * An absent brakes key in SUSPENSION_SPEC yields BrakeSpec.DEFAULT. A partial object fills its
     * gaps from these per-field fallbacks, several of which are literals (2000.0, true, 0.15, 1.5)
     * rather than reads of DEFAULT. apply_time is bounded to 0–5 by doubleRange.
     */
    public static final Codec<BrakeSpec> BRAKE = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "strength", 2000.0).forGetter(BrakeSpec::strength),
            field(Codec.BOOL, "abs", true).forGetter(BrakeSpec::abs),
            field(Codec.DOUBLE, "abs_slip_threshold", 0.15).forGetter(BrakeSpec::absSlipThreshold),
            field(Codec.DOUBLE, "abs_dump_rate", BrakeSpec.DEFAULT.absDumpRate()).forGetter(BrakeSpec::absDumpRate),
            field(Codec.DOUBLE, "abs_build_rate", BrakeSpec.DEFAULT.absBuildRate()).forGetter(BrakeSpec::absBuildRate),
            field(Codec.DOUBLE, "abs_min_speed", 1.5).forGetter(BrakeSpec::absMinSpeed),
            field(Codec.DOUBLE, "abs_floor", Abs.DEFAULT_FLOOR).forGetter(BrakeSpec::absFloor),
            field(Codec.doubleRange(0.0, 5.0), "apply_time", BrakeSpec.DEFAULT.applyTime()).forGetter(BrakeSpec::applyTime)
    ).apply(i, BrakeSpec::new));

    /**
     * All three strings fall back to the matching SuspensionArt.DEFAULT value, so an empty art
     * object and an absent one carry the same strings.
     */
    public static final Codec<SuspensionArt> SUSPENSION_ART = RecordCodecBuilder.create(i -> i.group(
            field(Codec.STRING, "model", SuspensionArt.DEFAULT.model()).forGetter(SuspensionArt::model),
            field(Codec.STRING, "texture", SuspensionArt.DEFAULT.texture()).forGetter(SuspensionArt::texture),
            field(Codec.STRING, "animation", SuspensionArt.DEFAULT.animation()).forGetter(SuspensionArt::animation)
    ).apply(i, SuspensionArt::new));

    /**
     * Bundles max_ride_height and art into one builder slot. Without it, SUSPENSION_SPEC would
     * need seventeen group entries, past the sixteen that RecordCodecBuilder's group accepts.
     */
    private record SuspensionExtras(double maxRideHeight, SuspensionArt art) {
    }

    /**
     * Goes into the group as a MapCodec rather than through fieldOf, so its two keys sit flat in
     * the suspension object instead of under a sub-object.
     */
    private static final MapCodec<SuspensionExtras> SUSPENSION_EXTRAS = RecordCodecBuilder.mapCodec(i -> i.group(
            field(Codec.DOUBLE, "max_ride_height", SuspensionSpec.DEFAULT_MAX_RIDE_HEIGHT).forGetter(SuspensionExtras::maxRideHeight),
            nested(SUSPENSION_ART, "art", SuspensionArt.DEFAULT).forGetter(SuspensionExtras::art)
    ).apply(i, SuspensionExtras::new));

    /**
     * driven stays an Optional: absent reads as empty, and empty writes no key. natural_freq_hz
     * and damping_ratio are the only required keys. On encode, the extras getter rebuilds a
     * SuspensionExtras from the spec's maxRideHeight and art, the reverse of the unpacking in
     * buildSuspension.
     */
    public static final Codec<SuspensionSpec> SUSPENSION_SPEC = RecordCodecBuilder.create(i -> i.group(
        field(SUSPENSION_TYPE, "type", SuspensionSpec.Type.VERTICAL_STRUT).forGetter(SuspensionSpec::type),
        Codec.BOOL.optionalFieldOf("driven").forGetter(SuspensionSpec::driven),
        Codec.DOUBLE.fieldOf("natural_freq_hz").forGetter(SuspensionSpec::naturalFreqHz),
        Codec.DOUBLE.fieldOf("damping_ratio").forGetter(SuspensionSpec::dampingRatio),
        field(Codec.DOUBLE, "ride_height", SuspensionSpec.DEFAULT_RIDE_HEIGHT).forGetter(SuspensionSpec::rideHeight),
        field(Codec.DOUBLE, "track_width", SuspensionSpec.DEFAULT_TRACK_WIDTH).forGetter(SuspensionSpec::trackWidth),
        field(Codec.DOUBLE, "max_steer_degrees", SuspensionSpec.DEFAULT_MAX_STEER_DEGREES).forGetter(SuspensionSpec::maxSteerDegrees),
        field(Codec.DOUBLE, "ackermann", 0.0).forGetter(SuspensionSpec::ackermann),
        field(Codec.DOUBLE, "camber_deg", SuspensionSpec.DEFAULT_CAMBER_DEG).forGetter(SuspensionSpec::camberDeg),
        field(Codec.DOUBLE, "camber_stiffness", SuspensionSpec.DEFAULT_CAMBER_STIFFNESS).forGetter(SuspensionSpec::camberStiffness),
        field(Codec.DOUBLE, "steer_full_lock_speed", SuspensionSpec.DEFAULT_STEER_FULL_LOCK_SPEED).forGetter(SuspensionSpec::steerFullLockSpeed),
        field(Codec.DOUBLE, "roll_influence", SuspensionSpec.DEFAULT_ROLL_INFLUENCE).forGetter(SuspensionSpec::rollInfluence),
        SUSPENSION_EXTRAS.forGetter(s -> new SuspensionExtras(s.maxRideHeight(), s.art())),
        nested(BRAKE, "brakes", BrakeSpec.DEFAULT).forGetter(SuspensionSpec::brakes),
        nested(DAMPER, "damper", DamperSpec.F1_DIGRESSIVE).forGetter(SuspensionSpec::damper),
        nested(TERRAIN_ASSIST, "terrain_assist", TerrainAssistSpec.DEFAULT).forGetter(SuspensionSpec::terrainAssist)
    ).apply(i, (type, driven, freq, zeta, ride, track, maxSteer, ackermann, camber, camberK, lockSpeed,
                roll, extras, brakes, damper, assist) ->
        buildSuspension(type, driven, freq, zeta, ride, track, maxSteer, ackermann, camber, camberK,
            lockSpeed, roll, extras, brakes, damper, assist)));

    /**
     * Adapts the sixteen decoded slots to the SuspensionSpec constructor's seventeen arguments.
     * The numeric parameters are boxed Double because Codec.DOUBLE yields boxed values.
     */
    private static SuspensionSpec buildSuspension(
            SuspensionSpec.Type type,
            Optional<Boolean> driven,
            Double frequency,
            Double zeta,
            Double rideHeight,
            Double trackWidth,
            Double maxSteer,
            Double ackermann,
            Double camber,
            Double camberStiffness,
            Double steerFullLockSpeed,
            Double rollInfluence,
            SuspensionExtras extras,
            BrakeSpec brakes,
            DamperSpec damper,
            TerrainAssistSpec terrainAssist
    ) {
        // The argument order must match the constructor exactly. The extras values belong between
        // rollInfluence and brakes, and a swap of same-typed doubles would compile but mis-assign
        // fields.
        return new SuspensionSpec(
                type, driven, frequency, zeta,
                rideHeight, trackWidth, maxSteer, ackermann,
                camber, camberStiffness, steerFullLockSpeed, rollInfluence,
                extras.maxRideHeight(), extras.art(), brakes, damper,
                terrainAssist);
    }

    /**
     * Both fields fall back to 0.0 when the input object is present. When the input key is absent,
     * differentialCodec substitutes DriveInputSpec.INSTANT.
     */
    public static final Codec<DriveInputSpec> DRIVE_INPUT = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "engage_rate_nm_per_s", 0.0).forGetter(DriveInputSpec::engageRateNmPerS),
            field(Codec.DOUBLE, "lag_seconds", 0.0).forGetter(DriveInputSpec::lagSeconds)
    ).apply(i, DriveInputSpec::new));

    /**
     * Serves as the dispatch key decoder for DIFFERENTIAL_SPEC. Dispatch has no fallback, so
     * "type" is required in every differential object and an unknown id is an error.
     */
    public static final Codec<DifferentialSpec.Type> DIFF_TYPE = Codec.STRING.comapFlatMap(id -> {
        var t = DifferentialSpec.Type.byId(id);
        return t == null ? DataResult.error(() -> "Unknown differential type: " + id) : DataResult.success(t);
    }, DifferentialSpec.Type::id);

    /**
     * unit reads and writes no keys. Each decode calls the supplier, giving a fresh Open params
     * record.
     */
    public static final MapCodec<DiffParams> OPEN_PARAMS = MapCodec.unit(DiffParams.Open::new);

    /**
     * Like OPEN_PARAMS, this reads and writes no keys, so a locked differential carries only its
     * type and input.
     */
    public static final MapCodec<DiffParams> LOCKED_PARAMS = MapCodec.unit(DiffParams.Locked::new);

    /**
     * The getters cast to ClutchLsd. Encoding therefore requires a spec whose type is CLUTCH_LSD
     * to hold ClutchLsd params; otherwise the cast throws. Absent keys fall back to 200.0, 40.0,
     * 0.0 and 0.0.
     */
    public static final MapCodec<DiffParams> CLUTCH_LSD_PARAMS = RecordCodecBuilder.mapCodec(i -> i.group(
            field(Codec.DOUBLE, "anti_slip_torque", 200.0)
                    .forGetter(p -> ((DiffParams.ClutchLsd) p).antiSlipTorque()),
            field(Codec.DOUBLE, "drift_anti_slip_torque", 40.0)
                    .forGetter(p -> ((DiffParams.ClutchLsd) p).driftAntiSlipTorque()),
            field(Codec.DOUBLE, "torque_sensitivity", 0.0)
                    .forGetter(p -> ((DiffParams.ClutchLsd) p).torqueSensitivity()),
            field(Codec.DOUBLE, "deceleration_factor", 0.0)
                    .forGetter(p -> ((DiffParams.ClutchLsd) p).decelerationFactor())
    ).apply(i, DiffParams.ClutchLsd::new));

    /** Flat DifferentialSpec codec — the type field + type-specific params + the shared input. */
    public static final Codec<DifferentialSpec> DIFFERENTIAL_SPEC = DIFF_TYPE.dispatch("type", DifferentialSpec::type,
        SpecCodecs::differentialCodec);

    /**
     * The switch is exhaustive over the enum with no default, so a new Type constant fails to
     * compile until it gets a case here.
     */
    private static MapCodec<DiffParams> diffParams(DifferentialSpec.Type type) {
        return switch (type) {
            case OPEN -> OPEN_PARAMS;
            case CLUTCH_LSD -> CLUTCH_LSD_PARAMS;
            case LOCKED -> LOCKED_PARAMS;
        };
    }

    /**
     * Dispatch calls this with the decoded type and uses the result on the same map, so the params
     * keys sit beside "type" while input stays a nested object. For example, type set to the
     * CLUTCH_LSD id, anti_slip_torque 150 and input {"lag_seconds": 0.1} gives ClutchLsd(150, 40,
     * 0, 0) and DriveInputSpec(0.0, 0.1).
     */
    private static MapCodec<DifferentialSpec> differentialCodec(DifferentialSpec.Type type) {
        // A new MapCodec is built on every call rather than cached per type.
        return RecordCodecBuilder.mapCodec(i -> i.group(
            diffParams(type).forGetter(DifferentialSpec::params),
            nested(DRIVE_INPUT, "input", DriveInputSpec.INSTANT).forGetter(DifferentialSpec::input)
        ).apply(i, DifferentialSpec::new));
    }

    /**
     * The fallbacks 0.5, 0.5 and 50.0 apply only inside a present object. GEARBOX_SPEC substitutes
     * TorqueSplitSpec.DEFAULT for an absent center_diff and TorqueSplitSpec.OPEN for an absent
     * inter_axle_diff.
     */
    public static final Codec<TorqueSplitSpec> TORQUE_SPLIT = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "front_bias", 0.5).forGetter(TorqueSplitSpec::frontBias),
            field(Codec.DOUBLE, "lock", 0.5).forGetter(TorqueSplitSpec::lock),
            field(Codec.DOUBLE, "coupling", 50.0).forGetter(TorqueSplitSpec::coupling)
    ).apply(i, TorqueSplitSpec::new));

    /**
     * drag_max_throttle is bounded to [0, 1] by doubleRange. The other four fields take their
     * fallbacks unchecked, and an absent traction_control key in ENGINE_SPEC yields
     * TractionControlSpec.DEFAULT.
     */
    public static final Codec<TractionControlSpec> TRACTION_CONTROL = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "target_slip", 0.14).forGetter(TractionControlSpec::targetSlip),
            field(Codec.DOUBLE, "min_throttle", 0.02).forGetter(TractionControlSpec::minThrottle),
            field(Codec.DOUBLE, "cut_rate", 10.0).forGetter(TractionControlSpec::cutRate),
            field(Codec.DOUBLE, "build_rate", 8.0).forGetter(TractionControlSpec::buildRate),
            field(Codec.doubleRange(0.0, 1.0), "drag_max_throttle", 0.3)
                    .forGetter(TractionControlSpec::dragMaxThrottle)
    ).apply(i, TractionControlSpec::new));

    /**
     * doubleRange with a lower bound of 0.0 rejects negative values and effectively leaves the top
     * open. Both fields fall back to 0.0, while an absent starter key in ENGINE_SPEC yields
     * StarterSpec.DEFAULT.
     */
    public static final Codec<StarterSpec> STARTER = RecordCodecBuilder.create(i -> i.group(
            field(Codec.doubleRange(0.0, Double.MAX_VALUE), "stall_torque", 0.0)
                    .forGetter(StarterSpec::stallTorque),
            field(Codec.doubleRange(0.0, Double.MAX_VALUE), "free_rpm", 0.0)
                    .forGetter(StarterSpec::freeRpm)
    ).apply(i, StarterSpec::new));

    /**
     * In GEARBOX_SPEC, an absent type falls back to SEQUENTIAL. That codec also requires
     * forward_ratios, reverse_ratio and the clutch object, keeps final_drive as an Optional, and
     * does not check the length of the ratio list.
     */
    public static final Codec<GearboxSpec.Type> GEARBOX_TYPE = Codec.STRING.comapFlatMap(id -> {
        var t = GearboxSpec.Type.byId(id);
        return t == null ? DataResult.error(() -> "Unknown gearbox type: " + id) : DataResult.success(t);
    }, GearboxSpec.Type::id);

    /**
     * max_torque, lock_stiffness and launch_rpm are required. The remaining six keys fall back to
     * the literals shown, and the codec puts no limits on any of them.
     */
    public static final Codec<ClutchSpec> CLUTCH = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("max_torque").forGetter(ClutchSpec::maxTorque),
            Codec.DOUBLE.fieldOf("lock_stiffness").forGetter(ClutchSpec::lockStiffness),
            field(Codec.DOUBLE, "engage_time", 0.15).forGetter(ClutchSpec::engageTime),
            Codec.DOUBLE.fieldOf("launch_rpm").forGetter(ClutchSpec::launchRpm),
            field(Codec.DOUBLE, "launch_grab", 0.75).forGetter(ClutchSpec::launchGrab),
            field(Codec.DOUBLE, "hold_grab", 1.3).forGetter(ClutchSpec::holdGrab),
            field(Codec.DOUBLE, "flare_band", 2500.0).forGetter(ClutchSpec::flareBand),
            field(Codec.DOUBLE, "dump_band", 4000.0).forGetter(ClutchSpec::dumpBand),
            field(Codec.DOUBLE, "idle_creep", 0.1).forGetter(ClutchSpec::idleCreep)
    ).apply(i, ClutchSpec::new));

    /** Gearbox with its clutch and torque splits. */
    public static final Codec<GearboxSpec> GEARBOX_SPEC = RecordCodecBuilder.create(i -> i.group(
            field(GEARBOX_TYPE, "type", GearboxSpec.Type.SEQUENTIAL).forGetter(GearboxSpec::type),
            Codec.DOUBLE.listOf().fieldOf("forward_ratios").forGetter(GearboxSpec::forwardRatios),
            Codec.DOUBLE.fieldOf("reverse_ratio").forGetter(GearboxSpec::reverseRatio),
            Codec.DOUBLE.optionalFieldOf("final_drive").forGetter(GearboxSpec::finalDrive),
            field(Codec.BOOL, "semi_auto", false).forGetter(GearboxSpec::semiAuto),
            field(Codec.DOUBLE, "shift_interrupt_time", 0.0).forGetter(GearboxSpec::shiftInterruptTime),
            field(Codec.BOOL, "rev_match", false).forGetter(GearboxSpec::revMatch),
            CLUTCH.fieldOf("clutch").forGetter(GearboxSpec::clutch),
            nested(TORQUE_SPLIT, "center_diff", TorqueSplitSpec.DEFAULT).forGetter(GearboxSpec::centerDiff),
            nested(TORQUE_SPLIT, "inter_axle_diff", TorqueSplitSpec.OPEN).forGetter(GearboxSpec::interAxleDiff)
    ).apply(i, GearboxSpec::new));

    /**
     * Both rpm and nm are required in every point of the torque_curve list.
     */
    public static final Codec<EngineSpec.TorquePoint> TORQUE_POINT = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("rpm").forGetter(EngineSpec.TorquePoint::rpm),
            Codec.DOUBLE.fieldOf("nm").forGetter(EngineSpec.TorquePoint::nm)
    ).apply(i, EngineSpec.TorquePoint::new));

    /**
     * The codec checks neither the length nor the rpm order of torque_curve, so an empty list
     * decodes. Here final_drive is a required double, whereas GEARBOX_SPEC reads its own
     * final_drive as optional.
     */
    public static final Codec<EngineSpec> ENGINE_SPEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("design_vehicle_mass_blocks").forGetter(EngineSpec::designVehicleMassBlocks),
            Codec.DOUBLE.fieldOf("idle_rpm").forGetter(EngineSpec::idleRpm),
            Codec.DOUBLE.fieldOf("redline_rpm").forGetter(EngineSpec::redlineRpm),
            Codec.DOUBLE.fieldOf("shift_up_rpm").forGetter(EngineSpec::shiftUpRpm),
            Codec.DOUBLE.fieldOf("shift_down_rpm").forGetter(EngineSpec::shiftDownRpm),
            field(Codec.DOUBLE, "driveline_efficiency", 0.93).forGetter(EngineSpec::drivelineEfficiency),
            field(Codec.DOUBLE, "engine_brake_fraction", 0.15).forGetter(EngineSpec::engineBrakeFraction),
            field(Codec.DOUBLE, "engine_inertia", 0.1).forGetter(EngineSpec::engineInertia),
            Codec.DOUBLE.fieldOf("final_drive").forGetter(EngineSpec::finalDrive),
            Codec.DOUBLE.fieldOf("real_vehicle_mass_kg").forGetter(EngineSpec::realVehicleMassKg),
            TORQUE_POINT.listOf().fieldOf("torque_curve").forGetter(EngineSpec::torqueCurve),
            nested(TRACTION_CONTROL, "traction_control", TractionControlSpec.DEFAULT)
                    .forGetter(EngineSpec::tractionControl),
            field(Codec.doubleRange(0.0, Double.MAX_VALUE), "stall_rpm", 0.0)
                    .forGetter(EngineSpec::stallRpm),
            nested(STARTER, "starter", StarterSpec.DEFAULT).forGetter(EngineSpec::starter)
    ).apply(i, EngineSpec::new));

    // ---- TireEntry + TireFit ----------------------------------------------------------------

    /** A tire entry: a compound plus its size, placement, optional model and optional item. */
    public static final Codec<TireEntry> TIRE_ENTRY = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(SpecRegistries.TIRE_COMPOUND).fieldOf("compound").forGetter(TireEntry::compound),
            Codec.DOUBLE.fieldOf("design_mass_kg").forGetter(TireEntry::designMassKg),
            Codec.FLOAT.fieldOf("radius").forGetter(TireEntry::radius),
            field(Vec3.CODEC, "rotation", Vec3.ZERO).forGetter(TireEntry::rotation),
            field(Vec3.CODEC, "offset", Vec3.ZERO).forGetter(TireEntry::offset),
            ResourceLocation.CODEC.optionalFieldOf("model").forGetter(TireEntry::model),
            field(Codec.FLOAT, "minimum_friction", 0.0F).forGetter(TireEntry::minimumFriction),
            field(Codec.FLOAT, "vertical_deflection", TireEntry.DEFAULT_VERTICAL_DEFLECTION).forGetter(TireEntry::verticalDeflection),
            field(Codec.FLOAT, "vertical_damping_ratio", TireEntry.DEFAULT_VERTICAL_DAMPING).forGetter(TireEntry::verticalDampingRatio),
            field(Codec.floatRange(0.0F, 10000.0F), "mass", 0.0F).forGetter(TireEntry::mass),
            field(Codec.floatRange(0.0F, 16.0F), "width", 0.0F).forGetter(TireEntry::width),
            ResourceLocation.CODEC.optionalFieldOf("item").forGetter(TireEntry::item)
    ).apply(i, TireEntry::new));

    /** A tire fit: size, vertical compliance, mass and width, each range-checked and required. */
    public static final Codec<TireFit> TIRE_FIT = RecordCodecBuilder.create(i -> i.group(
            Codec.doubleRange(1.0, 100000.0).fieldOf("design_mass_kg").forGetter(TireFit::designMassKg),
            Codec.floatRange(0.05F, 16.0F).fieldOf("radius").forGetter(TireFit::radius),
            Codec.floatRange(0.001F, 1.0F).fieldOf("vertical_deflection").forGetter(TireFit::verticalDeflection),
            Codec.floatRange(0.0F, 10.0F).fieldOf("vertical_damping_ratio").forGetter(TireFit::verticalDampingRatio),
            Codec.floatRange(0.0F, 10000.0F).fieldOf("mass").forGetter(TireFit::mass),
            Codec.floatRange(0.0F, 16.0F).fieldOf("width").forGetter(TireFit::width)
    ).apply(i, TireFit::new));

    // ---- The model-keyed params + the TireSpec core ------------------------------------------

    public static final MapCodec<ModelParams> TMEASY_PARAMS = RecordCodecBuilder.mapCodec(i -> i.group(
            AXIS.fieldOf("longitudinal").forGetter(p -> ((ModelParams.TMeasy) p).longitudinal()),
            AXIS.fieldOf("lateral").forGetter(p -> ((ModelParams.TMeasy) p).lateral()),
            field(Codec.DOUBLE, "slip_at_peak_lat_load_rise", 1.24589)
                    .forGetter(p -> ((ModelParams.TMeasy) p).slipAtPeakLatLoadRise()),
            field(Codec.DOUBLE, "relax_length_lat", ModelParams.TMeasy.DEFAULT_RELAX_LENGTH_LAT)
                    .forGetter(p -> ((ModelParams.TMeasy) p).relaxLengthLat()),
            field(Codec.DOUBLE, "bristle_damping", 1.0)
                    .forGetter(p -> ((ModelParams.TMeasy) p).bristleDamping()),
            field(Codec.DOUBLE, "standstill_leak", 2.0)
                    .forGetter(p -> ((ModelParams.TMeasy) p).standstillLeak()),
            field(Codec.DOUBLE, "standstill_speed", 2.0)
                    .forGetter(p -> ((ModelParams.TMeasy) p).standstillSpeed())
    ).apply(i, ModelParams.TMeasy::new));

    /**
     * Like TMEASY_PARAMS above, the getters cast to their own subtype, so encoding requires params
     * that match the tire's model. Each fallback comes from TireSpec.PACEJKA_DEFAULTS. The key
     * cornering_stiffness is also used by FIALA_PARAMS; this does not clash because a tire reads
     * only one params codec.
     */
    public static final MapCodec<ModelParams> PACEJKA_PARAMS = RecordCodecBuilder.mapCodec(i -> i.group(
            field(Codec.DOUBLE, "cornering_stiffness", TireSpec.PACEJKA_DEFAULTS.corneringStiffness())
                    .forGetter(p -> ((ModelParams.Pacejka) p).corneringStiffness()),
            field(Codec.DOUBLE, "r_factor", TireSpec.PACEJKA_DEFAULTS.rFactor())
                    .forGetter(p -> ((ModelParams.Pacejka) p).rFactor()),
            field(Codec.DOUBLE, "e_factor", TireSpec.PACEJKA_DEFAULTS.eFactor())
                    .forGetter(p -> ((ModelParams.Pacejka) p).eFactor())
    ).apply(i, ModelParams.Pacejka::new));

    /**
     * Reads five keys, each falling back to the matching TireSpec.FIALA_DEFAULTS value. The
     * getters cast to Fiala, so a spec with this model must hold Fiala params to encode.
     */
    public static final MapCodec<ModelParams> FIALA_PARAMS = RecordCodecBuilder.mapCodec(i -> i.group(
            field(Codec.DOUBLE, "slip_stiffness", TireSpec.FIALA_DEFAULTS.slipStiffness())
                    .forGetter(p -> ((ModelParams.Fiala) p).slipStiffness()),
            field(Codec.DOUBLE, "cornering_stiffness", TireSpec.FIALA_DEFAULTS.corneringStiffness())
                    .forGetter(p -> ((ModelParams.Fiala) p).corneringStiffness()),
            field(Codec.DOUBLE, "mu_max", TireSpec.FIALA_DEFAULTS.muMax())
                    .forGetter(p -> ((ModelParams.Fiala) p).muMax()),
            field(Codec.DOUBLE, "mu_min", TireSpec.FIALA_DEFAULTS.muMin())
                    .forGetter(p -> ((ModelParams.Fiala) p).muMin()),
            field(Codec.DOUBLE, "relax_length", TireSpec.FIALA_DEFAULTS.relaxLength())
                    .forGetter(p -> ((ModelParams.Fiala) p).relaxLength())
    ).apply(i, ModelParams.Fiala::new));

    /**
     * Reads and writes no keys, so an arcade tire carries only the core fields, and modelFields
     * returns an empty set for it.
     */
    public static final MapCodec<ModelParams> ARCADE_PARAMS = MapCodec.unit(ModelParams.Arcade::new);

    /** Tire thermals; any absent field keeps the value of {@link ThermalSpec#DEFAULT}. */
    public static final Codec<ThermalSpec> THERMAL = RecordCodecBuilder.create(i -> i.group(
            field(Codec.DOUBLE, "optimal_temp_c", ThermalSpec.DEFAULT.optimalTempC())
                    .forGetter(ThermalSpec::optimalTempC),
            field(Codec.DOUBLE, "cold_grip_factor", ThermalSpec.DEFAULT.coldGripFactor())
                    .forGetter(ThermalSpec::coldGripFactor),
            field(Codec.DOUBLE, "heating_rate", ThermalSpec.DEFAULT.heatingRate())
                    .forGetter(ThermalSpec::heatingRate),
            field(Codec.DOUBLE, "cooling_rate", ThermalSpec.DEFAULT.coolingRate())
                    .forGetter(ThermalSpec::coolingRate)
    ).apply(i, ThermalSpec::new));

    /** The params codec for each tire model. */
    private static MapCodec<ModelParams> paramsCodec(TireSpec.Model model) {
        // Both specCodec and modelFields go through this switch, so the keys reported for a model
        // are always those that model actually decodes.
        return switch (model) {
            case TMEASY -> TMEASY_PARAMS;
            case PACEJKA -> PACEJKA_PARAMS;
            case FIALA -> FIALA_PARAMS;
            case ARCADE -> ARCADE_PARAMS;
        };
    }

    /** Flat TireSpec codec — the model field, the core tuning and this model's params. */
    public static final Codec<TireSpec> TIRE_SPEC = TIRE_MODEL.dispatch("model", TireSpec::model,
        SpecCodecs::specCodec);

    /**
     * A flat read example: a model id for PACEJKA, grip 1.2 and r_factor 0.9. This gives grip 1.2,
     * load factors 1.15 and 0.8, falloff -0.6, Pacejka params with default cornering and e factors
     * and r 0.9, neutral surfaces, default thermal, and rolling resistance 0.015.
     */
    private static MapCodec<TireSpec> specCodec(TireSpec.Model model) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
            field(Codec.DOUBLE, "grip", 1.0).forGetter(TireSpec::grip),
            field(Codec.DOUBLE, "load_factor_light", 1.15).forGetter(TireSpec::loadFactorLight),
            field(Codec.DOUBLE, "load_factor_heavy", 0.8).forGetter(TireSpec::loadFactorHeavy),
            field(Codec.DOUBLE, "load_falloff", -0.6).forGetter(TireSpec::loadFalloff),
            paramsCodec(model).forGetter(TireSpec::params),
            nested(SURFACES, "surfaces", SurfaceResponse.ByCategory.NEUTRAL).forGetter(TireSpec::surfaces),
            nested(THERMAL, "thermal", ThermalSpec.DEFAULT).forGetter(TireSpec::thermal),
            field(Codec.DOUBLE, "rolling_resistance", 0.015).forGetter(TireSpec::rollingResistance)
        ).apply(i, TireSpec::new));
    }

    /** Every serialized field name of {@code model}'s params codec, read off the codec itself. */
    public static Set<String> modelFields(TireSpec.Model model) {
        // keys yields each field name as a JSON string element, and getAsString unwraps it. Only
        // the params keys are listed, not core keys such as grip, so the counts are 7 for TMEASY,
        // 3 for PACEJKA, 5 for FIALA and 0 for ARCADE.
        return paramsCodec(model).keys(JsonOps.INSTANCE)
            .map(JsonElement::getAsString)
            .collect(Collectors.toSet());
    }

    // ---- Shared codec helpers ----------------------------------------------------------------

    /** A nested, defaulted codec: {@code orElse(fallback)} on read, {@code of} on write (a present nested field writes back as its value). */
    static <T> MapCodec<T> nested(Codec<T> codec, String name, T fallback) {
        // Delegates to field unchanged. An absent object decodes to fallback as a whole, while a
        // present object is decoded in full by codec with that codec's own per-field defaults.
        return field(codec, name, fallback);
    }

    static <T> MapCodec<T> field(Codec<T> codec, String name, T fallback) {
        // On read, an absent key becomes fallback through orElse. On write, Optional.of always
        // emits the key, even when the value equals fallback, so re-encoding a decoded file writes
        // out every defaulted field.
        return codec.optionalFieldOf(name).xmap(o -> o.orElse(fallback), Optional::of);
    }
}

/*
 * Builds the mod's common config spec in one static pass. The static blocks push and pop the
 * sections physics, tires, sim and tuning around the option fields. Java runs static initializers
 * in source order, so each option's section comes from where its field sits between those blocks.
 * SPEC is built once the last section is closed, and ALL lists the same options again so
 * dumpForLog can print them.
 */
package com.dorrinex;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config: car physics, tire simulation and tuning rights.
 */
public final class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        // Must come before WHEEL_MASS, because the section that is open when an option is defined
        // becomes the first part of its path.
        BUILDER.push("physics");
    }

    /**
     * The range bounds what the spec accepts for this key, and the second argument is the value
     * written for a new file.
     */
    public static final ModConfigSpec.DoubleValue WHEEL_MASS = BUILDER
            .comment("Unsprung mass per wheel for the reference car; scaled by the car's measured mass")
            .defineInRange("wheel_mass", 2.5, 0.1, 1000.0);

    public static final ModConfigSpec.BooleanValue TIRE_COMPLIANCE = BUILDER
            .comment("Two-mass suspension: the tire is a spring under the unsprung mass (off: the wheel is rigid)")
            .define("tire_compliance", true);

    public static final ModConfigSpec.DoubleValue MAX_CORNERING_G = BUILDER
            .comment("Cap on a corner's suspension force, in g of its sprung mass")
            .defineInRange("max_cornering_g", 5.0, 1.0, 20.0);

    public static final ModConfigSpec.DoubleValue AERO_DOWNFORCE = BUILDER
            .comment("Downforce per corner per (m/s)^2 of airspeed; 0 disables it")
            .defineInRange("aero_downforce", 0.0, 0.0, 100.0);

    static {
        // Closes physics before opening tires, so the tire options get paths such as
        // tires.tire_ambient_temp and do not nest under physics.
        BUILDER.pop().push("tires");
    }

    public static final ModConfigSpec.BooleanValue TIRE_THERMAL_MODEL = BUILDER
            .comment("Tire temperature: friction heats the tire and grip peaks at the compound's optimum")
            .define("tire_thermal_model", false);

    public static final ModConfigSpec.DoubleValue TIRE_AMBIENT_TEMP = BUILDER
            .comment("Ambient temperature tires start at and cool toward, degrees C")
            .defineInRange("tire_ambient_temp", 20.0, -40.0, 60.0);

    public static final ModConfigSpec.DoubleValue TIRE_FORCE_RELAXATION = BUILDER
            .comment("Share of the change in longitudinal tire force taken per tick (1 = no carcass lag)")
            .defineInRange("tire_force_relaxation", 0.6, 0.01, 1.0);

    public static final ModConfigSpec.DoubleValue LATERAL_GRIP_FRACTION = BUILDER
            .comment("Share of the side velocity the low-speed and arcade contacts cancel per tick")
            .defineInRange("lateral_grip_fraction", 0.8, 0.0, 1.0);

    static {
        BUILDER.pop().push("sim");
    }

    public static final ModConfigSpec.DoubleValue SIM_LOWSPEED_REF = BUILDER
            .comment("Floor on the reference speed slip is measured against, m/s")
            .defineInRange("lowspeed_ref", 1.0, 0.01, 10.0);

    public static final ModConfigSpec.DoubleValue SIM_LATERAL_GRIP = BUILDER
            .comment("Pacejka: lateral slip is divided by this before joining the combined slip")
            .defineInRange("lateral_grip", 1.0, 0.1, 5.0);

    public static final ModConfigSpec.DoubleValue SIM_SLIP_LIMIT = BUILDER
            .comment("Pacejka: largest combined slip read off the curve")
            .defineInRange("slip_limit", 1.0, 0.05, 10.0);

    public static final ModConfigSpec.DoubleValue SIM_LOWSPEED_BLEND_MS = BUILDER
            .comment("Speed below which lateral force blends toward cancelling the side velocity, m/s")
            .defineInRange("lowspeed_blend_ms", 2.0, 0.01, 20.0);

    static {
        BUILDER.pop().push("tuning");
    }

    public static final ModConfigSpec.BooleanValue ALLOW_PLAYER_TUNING = BUILDER
            .comment("Let players who are not operators tune parts")
            .define("allow_player_tuning", true);

    static {
        // Closes tuning, so the builder is back at the root when SPEC is built just below.
        BUILDER.pop();
    }

    /**
     * Built after every option and the last pop, so it holds all options defined above it.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Kept apart from the spec, so an option added to the spec but not to this list is left out of
     * dumpForLog.
     */
    private static final List<ModConfigSpec.ConfigValue<?>> ALL = List.of(
            WHEEL_MASS, TIRE_COMPLIANCE, MAX_CORNERING_G, AERO_DOWNFORCE,
            TIRE_THERMAL_MODEL, TIRE_AMBIENT_TEMP, TIRE_FORCE_RELAXATION, LATERAL_GRIP_FRACTION,
            SIM_LOWSPEED_REF, SIM_LATERAL_GRIP, SIM_SLIP_LIMIT, SIM_LOWSPEED_BLEND_MS,
            ALLOW_PLAYER_TUNING);

    private Config() {
    }

    /** The effective value of every option, one {@code key,value} line each, e.g. {@code physics.wheel_mass,2.5}. */
    public static List<String> dumpForLog() {
        // getPath returns the section and key segments, which are joined with dots; for example
        // ["sim", "slip_limit"] at its default becomes "sim.slip_limit,1.0".
        return ALL.stream().map(v -> String.join(".", v.getPath()) + "," + v.get()).toList();
    }
}

package com.dorrinex.telemetry;

/**
 * Last captured driver-input snapshot.
 *
 * @param keys compact flag string of the held keys, or {@code "-"} when idle
 */
public record DriverInputs(float throttle, float brake, float steer, String keys) {
    /**
     * The idle key string is "-", never empty.
     */
    public static final DriverInputs NONE = new DriverInputs(0F, 0F, 0F, "-");
}

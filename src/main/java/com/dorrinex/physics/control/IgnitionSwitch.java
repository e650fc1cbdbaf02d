/*
 * Tracks the ignition state and the starter crank request from a held key, one step per tick.
 */
package com.dorrinex.physics.control;

public final class IgnitionSwitch {

    private boolean on = true;
    private boolean held;

    private boolean cranking;

    /** Returns whether the starter should crank this tick. */
    public boolean step(boolean heldNow, boolean unlocked,
                        boolean engineFloat, boolean engineUp, boolean started) {
        // Only the tick where the key goes from up to down counts as a press.
        boolean pressed = heldNow && !held;
        held = heldNow;

        // In the locked path there is no crank latch. The switch follows the engine flags, and the
        // starter runs while on and not started.
        if (!unlocked) {
            cranking = false;
            on = !engineFloat || engineUp;
            return on && !started;
        }

        // A press turns the switch off if the engine is running; otherwise it turns it on and
        // starts cranking, which lasts until the key is released.
        if (pressed) {
            on = !started;
            cranking = !started;
        }
        if (!heldNow) cranking = false;
        return cranking;
    }

    public boolean on() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}

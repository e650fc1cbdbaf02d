/*
 * Scales engine power by a mode from 1 to 8 and adds a boost drawn from a reserve between 0 and 1.
 * step runs once per tick: it computes the factor, drains the reserve while boosting and refills
 * it while boost is not held. The getters report the last step's results.
 */
package com.dorrinex.physics.control;

import net.minecraft.util.Mth;

public final class PowerMode {

    public static final int MAX = 8;

    private static final double BOOST_FACTOR = 1.25;

    private static final double BOOST_DRAIN = 1.0 / 160.0;

    private static final double BOOST_RECHARGE = 1.0 / 400.0;

    private int mode = MAX;
    private double reserve = 1.0;
    private boolean boosting;
    private double factor = 1.0;

    public void up() {
        mode = Math.min(MAX, mode + 1);
    }

    public void down() {
        mode = Math.max(1, mode - 1);
    }

    public int mode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = Mth.clamp(mode, 1, MAX);
    }

    public double step(boolean boostHeld) {
        // The mode gives a base of mode/8. For example, mode 6 gives 0.75, and boosting raises it
        // to 0.9375.
        double factor = mode / (double) MAX;
        // A full reserve lasts 160 boosted steps and refills in 400 steps. Holding boost with an
        // empty reserve gives no boost and no recharge.
        boosting = boostHeld && reserve > 0.0;
        if (boosting) {
            factor *= BOOST_FACTOR;
            reserve = Math.max(0.0, reserve - BOOST_DRAIN);
        } else if (!boostHeld) {
            reserve = Math.min(1.0, reserve + BOOST_RECHARGE);
        }
        this.factor = factor;
        return factor;
    }

    public double reserve() {
        return reserve;
    }

    public boolean boosting() {
        return boosting;
    }

    public double factor() {
        return factor;
    }
}

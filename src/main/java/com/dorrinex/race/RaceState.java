package com.dorrinex.race;

/** Lifecycle of a race. */
public enum RaceState {
    /**
     * Declared in lifecycle order, which ordinal() and compareTo follow.
     */
    IDLE,
    COUNTDOWN,
    RUNNING
}

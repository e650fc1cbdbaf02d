package com.dorrinex.race;

import java.util.ArrayList;
import java.util.List;

/** One racer's lap in progress: what {@link Ghost#offer} reads when the lap is done. */
public final class Entrant {
    /** Sampled positions, one {@code float[3]} ({@code x,y,z}) per {@link Ghost#SAMPLE_TICKS}. */
    public final List<float[]> recording = new ArrayList<>();
    /** Lap tick of the first checkpoint crossing. */
    public long firstCrossTick;
    public String name = "";
}

package com.dorrinex.race;

import com.dorrinex.network.GhostSyncPacket;

import net.minecraft.nbt.CompoundTag;

/**
 * The best-lap ghost. The recorded positions are kept as a flat float array ({@code x,y,z} per
 * sample) so {@link #packet} can forward it directly.
 */
public final class Ghost {

    /** Ticks between recorded samples. */
    public static final int SAMPLE_TICKS = 2;
    /**
     * At SAMPLE_TICKS 2 this covers 36,000 ticks, which is 30 minutes at 20 ticks per second.
     */
    public static final int MAX_SAMPLES = 18_000;
    /** Upper bound on a persisted ring's int count: three per sample. */
    private static final int MAX_GHOST_INTS = MAX_SAMPLES * 3;

    /** Flat {@code x,y,z} per sample (length {@code 3 * count}). */
    private float[] samples = new float[0];
    /** On the client, the sample length from the synced header; client packets don't carry the samples. */
    private int syncedSampleCount;
    private long lapTicks;
    /** Ticks of the best lap before its first checkpoint crossing. Persisted. */
    private long leadInTicks;
    private String name = "";
    /** Whether the ghost is shown. Persisted; defaults on. */
    private boolean enabled = true;

    public boolean enabled() { return enabled; }
    public void setEnabled(boolean on) { enabled = on; }

    /** Whether a ghost lap is held: at least two samples and a positive lap time. */
    public boolean present(boolean clientSide) {
        int count = clientSide ? syncedSampleCount : samples.length;
        // count is in floats, three per sample, so 6 means two samples. The client uses the synced
        // count because its packets carry no samples.
        return count >= 6 && lapTicks > 0;
    }

    public long lapTicks() { return lapTicks; }

    public long leadInTicks() { return leadInTicks; }
    public String name() { return name; }

    /** Wipe the ghost slot. */
    public void clear() {
        // enabled is left as it was, so clearing does not re-enable a hidden ghost.
        samples = new float[0];
        syncedSampleCount = 0;
        lapTicks = 0;
        leadInTicks = 0;
        name = "";
    }

    /**
     * Offer a finished {@code lapTicks}-long lap: stored only when the ghost is enabled, the lap is
     * nonzero with at least two samples, and it is strictly faster than the ghost we hold.
     */
    public boolean offer(Entrant e, long lapTicks) {
        if (!enabled || lapTicks <= 0 || e.recording.size() < 2) return false;
        // A lap equal to the held time keeps the existing ghost. With no ghost held, any valid lap
        // is taken.
        if (present(false) && lapTicks >= this.lapTicks) return false;
        // Each recorded sample is an [x,y,z] float[3]; pack them into one flat array.
        float[] flat = new float[e.recording.size() * 3];
        for (int i = 0; i < e.recording.size(); i++) {
            float[] s = e.recording.get(i);
            flat[i * 3] = s[0];
            flat[i * 3 + 1] = s[1];
            flat[i * 3 + 2] = s[2];
        }
        this.samples = flat;
        this.lapTicks = lapTicks;
        // Ticks before the first checkpoint crossing, clamped to non-negative.
        this.leadInTicks = Math.max(0L, e.firstCrossTick);
        this.name = e.name;
        return true;
    }

    public GhostSyncPacket packet(long startGameTime, boolean playing) {
        return new GhostSyncPacket(samples, lapTicks, SAMPLE_TICKS, startGameTime, name, playing);
    }

    /**
     * Persist the ghost identity, the enabled toggle and the sample length; unless {@code clientPacket},
     * also the samples as an int array of float bits.
     */
    public void write(CompoundTag tag, boolean clientPacket) {
        tag.putBoolean("GhostEnabled", enabled);
        tag.putLong("GhostLapTicks", lapTicks);
        tag.putLong("GhostLeadIn", leadInTicks);
        tag.putString("GhostName", name);
        // This is the float count (three per sample), not the sample count. It is written even for
        // client packets so present(true) works without the samples.
        tag.putInt("GhostSampleCount", samples.length);
        if (clientPacket) return;
        // Floats are stored as their int bits (byte-exact).
        int[] bits = new int[samples.length];
        for (int i = 0; i < samples.length; i++) bits[i] = Float.floatToIntBits(samples[i]);
        tag.putIntArray("GhostSamples", bits);
    }

    /** Inverse of {@link #write}. */
    public void read(CompoundTag tag, boolean clientPacket) {
        // A missing key reads as enabled, matching the field default.
        enabled = !tag.contains("GhostEnabled") || tag.getBoolean("GhostEnabled");
        lapTicks = tag.getLong("GhostLapTicks");
        leadInTicks = tag.getLong("GhostLeadIn");
        name = tag.getString("GhostName");
        syncedSampleCount = tag.getInt("GhostSampleCount");
        // A client read leaves the local samples array untouched.
        if (clientPacket) return;
        // Drop an oversized ring along with the lap it belongs to.
        int[] bits = tag.getIntArray("GhostSamples");
        // The limit is MAX_SAMPLES × 3 = 54,000 ints. Zeroing lapTicks makes present() false
        // afterwards.
        if (bits.length > MAX_GHOST_INTS) { bits = new int[0]; lapTicks = 0; name = ""; }
        samples = new float[bits.length];
        for (int i = 0; i < bits.length; i++) samples[i] = Float.intBitsToFloat(bits[i]);
    }
}

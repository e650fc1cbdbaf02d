/*
 * Keeps one car's state between ticks: bodies by UUID, drive ramps by axle key, driver aids, the
 * last controls, cruise, drag throttle, traction result and wheelbase. setControls stamps controls
 * with a game time, and freshControls returns them only for that same time. Drive ramps are made
 * on first lookup and removed by retainAxles.
 */
package com.dorrinex.physics.vehicle;

import com.dorrinex.physics.control.Cruise;
import com.dorrinex.physics.control.TractionControl;
import com.dorrinex.physics.terrain.TerrainAssist;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the tick loop keeps between ticks for one car, behind one facade.
 */
public final class CarState {

    /** Per-body mass, speed and wheel count. */
    public record Body(double mass, double speed, int wheels) {}

    /**
     * body returns null for an id that was never put.
     */
    private final Map<UUID, Body> bodies = new HashMap<>();
    private final Map<Long, AxleDrive> axleDrives = new HashMap<>();

    /** Driver aids. */
    public record Aids(TerrainAssist.Level terrainAssist, boolean steerAssistOff,
                       boolean driftDiff, boolean tractionControl) {
        public static final Aids NONE = new Aids(TerrainAssist.Level.NORMAL, false, false, false);
    }

    private Aids aids = Aids.NONE;

    /** Controller inputs, delivered per tick. */
    public record Controls(float throttle01, boolean clutch, boolean shiftUp,
                           boolean shiftDown, boolean overtake, boolean modeUp,
                           boolean modeDown, double steer, double brake, boolean ignition) {}

    private Controls controls;
    /** Game time the controls were delivered for. */
    private long controlsTime = Long.MIN_VALUE;
    /** Last serial {@link #beginRefresh} accepted. */
    private long refreshedSerial = Long.MIN_VALUE;

    public Body body(UUID id)
    {
        return bodies.get(id);
    }

    public void putBody(UUID id, Body body)
    {
        bodies.put(id, body);
    }

    public AxleDrive axleDrive(long axleKey)
    {
        // The same AxleDrive, with its last taken command, comes back for a key every tick until
        // retainAxles drops the key.
        return axleDrives.computeIfAbsent(axleKey, k -> new AxleDrive());
    }

    public void retainAxles(Set<Long> axleKeys)
    {
        // Drops ramps whose keys are not in the set; an axle key that comes back later gets a new
        // ramp whose taken command starts at 0.
        axleDrives.keySet().retainAll(axleKeys);
    }

    public Aids aids()
    {
        return aids;
    }

    public void setAids(Aids aids)
    {
        this.aids = aids;
    }

    public void setControls(Controls controls, long gameTime)
    {
        this.controls = controls;
        this.controlsTime = gameTime;
    }

    /** Controls delivered for this game time, or null when none were. */
    public Controls freshControls(long gameTime)
    {
        // Controls set at time 100 come back for 100 but give null for 101, so a tick with no
        // delivery sees no input.
        return controlsTime == gameTime ? controls : null;
    }

    private final Cruise.Controller cruise = new Cruise.Controller();
    private double dragThrottle;
    private TractionControl.Result traction = TractionControl.Result.OFF;
    private double wheelbase;

    public Cruise.Controller cruise()
    {
        return cruise;
    }

    public double dragThrottle()
    {
        return dragThrottle;
    }

    public void setDragThrottle(double t)
    {
        this.dragThrottle = t;
    }

    public TractionControl.Result traction()
    {
        return traction;
    }

    public void setTraction(TractionControl.Result t)
    {
        this.traction = t;
    }

    public double wheelbase()
    {
        return wheelbase;
    }

    public void setWheelbase(double wb)
    {
        this.wheelbase = wb;
    }

    /** True once per serial: the first call with a new serial refreshes. */
    public boolean beginRefresh(long serial)
    {
        // Only the last serial is kept: 5 gives true, 5 again gives false, 6 gives true, and 5
        // after that gives true again.
        if (refreshedSerial == serial) return false;
        refreshedSerial = serial;
        return true;
    }
}

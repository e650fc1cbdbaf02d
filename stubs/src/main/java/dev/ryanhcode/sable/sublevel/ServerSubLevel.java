// Stand-in for Sable's ServerSubLevel (host API): a sub-level on the server, a rigid body integrated each substep.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Semi-implicit Euler on the applied forces plus gravity, then a simple contact: each corner of
 * the body's blocks that sinks into a world block is pushed out through that block's nearest open
 * face, losing its velocity into the face and, by Coulomb friction, some of its sliding.
 */
public class ServerSubLevel extends SubLevel {
    public static final double GRAVITY = 9.81;
    private static final double FRICTION = 0.6;
    private static final int CONTACT_ITERATIONS = 8;
    /** How far above a block a corner still rests on it. */
    private static final double SLOP = 0.01;

    private final ServerLevel level;
    /** World frame, blocks per second. */
    public final Vector3d latestLinearVelocity = new Vector3d();
    /** World frame, radians per second. */
    public final Vector3d latestAngularVelocity = new Vector3d();
    private final Vector3d force = new Vector3d();
    private final Vector3d torque = new Vector3d();
    private MassData mass = new MassData(List.of());
    private List<BlockPos> massBlocks = List.of();

    public ServerSubLevel(ServerLevel level, LevelPlot plot, Vector3dc worldPosition) {
        super(plot);
        this.level = level;
        BlockPos origin = plot.origin();
        pose.rotationPoint().set(origin.getX(), origin.getY(), origin.getZ());
        pose.position().set(worldPosition);
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The mass of the plot's blocks now; when it changes the body keeps its place and turns about the new centre. */
    public MassData getMassTracker() {
        List<BlockPos> blocks = getPlot().blocks();
        if (blocks != massBlocks) {
            massBlocks = blocks;
            mass = new MassData(blocks);
            if (!mass.isInvalid()) {
                pose.position().set(pose.transformPosition(new Vector3d(mass.getCenterOfMass())));
                pose.rotationPoint().set(mass.getCenterOfMass());
            }
        }
        return mass;
    }

    /** Adds a world-frame force through the centre of mass and a world-frame torque for this substep. */
    public void addForce(Vector3dc worldForce, Vector3dc worldTorque) {
        force.add(worldForce);
        torque.add(worldTorque);
    }

    /** Host only: integrates this substep's forces and gravity, resolves ground contact, moves the body and the players standing on it. */
    public void physicsStep(double dt) {
        MassData m = getMassTracker();
        if (isRemoved() || m.isInvalid()) {
            force.zero();
            torque.zero();
            return;
        }
        Map<ServerPlayer, Vec3> riders = riders();
        Quaterniond q = pose.orientation();
        Matrix3d rotation = new Matrix3d().rotation(q);
        Matrix3d inverseInertia = new Matrix3d(rotation).mul(m.getInverseInertia()).mul(new Matrix3d(rotation).transpose());
        latestLinearVelocity.fma(dt / m.getMass(), force).add(0.0, -GRAVITY * dt, 0.0);
        latestAngularVelocity.add(inverseInertia.transform(torque).mul(dt));
        force.zero();
        torque.zero();

        Vector3d push = new Vector3d();
        List<Contact> contacts = new ArrayList<>();
        for (Vector3d corner : corners()) {
            Contact contact = touch(corner, m.getMass(), inverseInertia, push);
            if (contact != null) contacts.add(contact);
        }
        for (int i = 0; i < CONTACT_ITERATIONS; i++) {
            for (Contact contact : contacts) contact.solve(m.getMass(), inverseInertia);
        }
        pose.position().add(push).fma(dt, latestLinearVelocity);
        Vector3d w = latestAngularVelocity;
        q.premul(new Quaterniond().integrate(dt, w.x, w.y, w.z)).normalize();
        riders.forEach((player, feet) -> {
            Vec3 at = pose.transformPosition(feet);
            player.setPos(at.x, at.y, at.z);
        });
    }

    /** The players in this level whose feet stand on one of the plot's blocks, with their feet in the plot. */
    private Map<ServerPlayer, Vec3> riders() {
        Map<ServerPlayer, Vec3> riders = new HashMap<>();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            Vec3 feet = pose.transformPositionInverse(player.position());
            BlockPos under = new BlockPos((int) Math.floor(feet.x), (int) Math.floor(feet.y - SLOP), (int) Math.floor(feet.z));
            if (player.level() == level && getPlot().contains(under) && !level.getBlockState(under).isAir()) riders.put(player, feet);
        }
        return riders;
    }

    /** World positions of the distinct corners of the plot's blocks. */
    private Set<Vector3d> corners() {
        Set<Vector3d> corners = new LinkedHashSet<>();
        for (BlockPos pos : getPlot().blocks()) {
            for (int c = 0; c < 8; c++) {
                corners.add(new Vector3d(pos.getX() + (c & 1), pos.getY() + (c >> 1 & 1), pos.getZ() + (c >> 2 & 1)));
            }
        }
        for (Vector3d corner : corners) pose.transformPosition(corner);
        return corners;
    }

    /**
     * A corner inside a world block, or resting within {@link #SLOP} on top of one: its contact,
     * with the face it leaves through (the nearest open one) and the push that gets it out.
     */
    private @Nullable Contact touch(Vector3d point, double mass, Matrix3d inverseInertia, Vector3d push) {
        BlockPos cell = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
        if (level.getBlockState(cell).isAir()) {
            cell = cell.below();
            if (point.y - SLOP >= cell.getY() + 1 || level.getBlockState(cell).isAir()) return null;
        }
        Direction face = Direction.UP;
        double depth = Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            if (!level.getBlockState(cell.relative(d)).isAir()) continue;
            double along = d.getStepX() * point.x + d.getStepY() * point.y + d.getStepZ() * point.z;
            double faceAt = d.getStepX() * cell.getX() + d.getStepY() * cell.getY() + d.getStepZ() * cell.getZ()
                    + (d.getStepX() + d.getStepY() + d.getStepZ() > 0 ? 1 : 0);
            if (faceAt - along < depth) {
                depth = faceAt - along;
                face = d;
            }
        }
        if (depth == Double.MAX_VALUE) depth = cell.getY() + 1 - point.y;
        Vector3d n = new Vector3d(face.getStepX(), face.getStepY(), face.getStepZ());
        if (depth > 0) push.set(extend(push.x, n.x * depth), extend(push.y, n.y * depth), extend(push.z, n.z * depth));
        Vector3d arm = new Vector3d(point).sub(pose.position());
        return new Contact(arm, n, effectiveMass(arm, n, mass, inverseInertia));
    }

    /** One contact point; its impulses accumulate over the solver's passes: the normal one never pulls, friction stays in its cone. */
    private final class Contact {
        private final Vector3d arm;
        private final Vector3d normal;
        private final double effectiveMass;
        private double normalImpulse;
        private final Vector3d frictionImpulse = new Vector3d();

        Contact(Vector3d arm, Vector3d normal, double effectiveMass) {
            this.arm = arm;
            this.normal = normal;
            this.effectiveMass = effectiveMass;
        }

        /** Stops the point moving into the face, then its sliding, as far as Coulomb friction allows. */
        void solve(double mass, Matrix3d inverseInertia) {
            double total = Math.max(0.0, normalImpulse - pointVelocity(arm).dot(normal) / effectiveMass);
            impulse(arm, new Vector3d(normal).mul(total - normalImpulse), mass, inverseInertia);
            normalImpulse = total;
            Vector3d slide = pointVelocity(arm);
            slide.fma(-slide.dot(normal), normal);
            double speed = slide.length();
            if (speed < 1e-9) return;
            Vector3d t = slide.div(speed);
            Vector3d wanted = new Vector3d(t).mul(-speed / effectiveMass(arm, t, mass, inverseInertia)).add(frictionImpulse);
            double limit = FRICTION * normalImpulse;
            if (wanted.length() > limit) wanted.normalize(limit);
            impulse(arm, new Vector3d(wanted).sub(frictionImpulse), mass, inverseInertia);
            frictionImpulse.set(wanted);
        }
    }

    /** The larger push of the same sign along one axis. */
    private static double extend(double current, double wanted) {
        return wanted > 0 ? Math.max(current, wanted) : wanted < 0 ? Math.min(current, wanted) : current;
    }

    private Vector3d pointVelocity(Vector3d arm) {
        return new Vector3d(latestAngularVelocity).cross(arm).add(latestLinearVelocity);
    }

    /** 1 / m + n · ((I⁻¹ (r × n)) × r): the inverse of the mass an impulse along n meets at arm r. */
    private static double effectiveMass(Vector3d arm, Vector3d n, double mass, Matrix3d inverseInertia) {
        Vector3d turn = inverseInertia.transform(new Vector3d(arm).cross(n)).cross(arm);
        return 1.0 / mass + n.dot(turn);
    }

    private void impulse(Vector3d arm, Vector3d j, double mass, Matrix3d inverseInertia) {
        latestLinearVelocity.fma(1.0 / mass, j);
        latestAngularVelocity.add(inverseInertia.transform(new Vector3d(arm).cross(j)));
    }
}

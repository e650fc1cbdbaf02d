// Stand-in for Sable's ForceTotal (host API): forces and torques gathered in a sub-level's local frame.
package dev.ryanhcode.sable.api.physics.force;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Sums local-frame forces; point forces keep their moment about the plot origin, so their torque about any point follows. */
public class ForceTotal {
    private final Vector3d force = new Vector3d();
    private final Vector3d pointForce = new Vector3d();
    private final Vector3d moment = new Vector3d();

    /** A force at {@code plotPoint} (plot coordinates): its linear part and its torque. */
    public void applyForce(Vector3dc plotPoint, Vector3dc localForce) {
        force.add(localForce);
        pointForce.add(localForce);
        moment.add(new Vector3d(plotPoint).cross(localForce));
    }

    /** A force through the centre of mass. */
    public void applyLinearForce(Vector3dc localForce) {
        force.add(localForce);
    }

    public Vector3dc getForce() {
        return force;
    }

    /** The total torque about the centre of mass {@code centerOfMass} (plot coordinates), into {@code dest}. */
    public Vector3d getTorque(Vector3dc centerOfMass, Vector3d dest) {
        return dest.set(centerOfMass).cross(pointForce).negate().add(moment);
    }

    public void reset() {
        force.zero();
        pointForce.zero();
        moment.zero();
    }
}

package com.dorrinex.vehicle;

import com.dorrinex.physics.spec.TorqueSplitSpec;
import com.dorrinex.physics.vehicle.CarSpec;
import com.dorrinex.physics.vehicle.Driveline;

import java.util.ArrayList;
import java.util.List;

/**
 * Synthesizes a driveline topology from the driven axles' placement: driven front axles form one
 * end, driven rear axles another, and when both exist the two are joined through the
 * {@link TorqueSplitSpec centre split}.
 */
public final class DrivelineSynthesizer {

    private DrivelineSynthesizer() {
    }

    /**
     * Builds the driveline for these axles and splits. If only one end has driven axles, that end
     * alone forms the driveline.
     */
    public static Driveline synthesize(
        final CarSpec spec, final TorqueSplitSpec centre, final TorqueSplitSpec interAxle
    ) {
        final List<Driveline.Node> front = new ArrayList<>();
        final List<Driveline.Node> rear = new ArrayList<>();
        // Each leaf stores its axle index into spec, which end() relies on to read the axle's
        // position.
        for (int i = 0; i < spec.size(); i++) {
            final boolean isFront = spec.axle(i).front();
            if (spec.axle(i).driven()) {
                (isFront ? front : rear).add(new Driveline.Leaf(i));
            }
        }
        // If no axle is driven, both lists are empty and the result is an empty Share.
        if (front.isEmpty() || rear.isEmpty()) {
            return new Driveline(end(front.isEmpty() ? rear : front, interAxle, spec));
        }
        return new Driveline(new Driveline.Split(
            centre, end(front, interAxle, spec), end(rear, interAxle, spec)));
    }

    /**
     * Two axles are joined through the inter-axle split, the one further along first; any other
     * number of axles is grouped in a {@link Driveline.Share}.
     */
    private static Driveline.Node end(
        final List<Driveline.Node> axles, final TorqueSplitSpec interAxle, final CarSpec spec
    ) {
        // The casts below hold because synthesize() only puts Leaf nodes in these lists.
        if (axles.size() == 2) {
            final Driveline.Node a = axles.get(0);
            final Driveline.Node b = axles.get(1);
            final double alongA = spec.axle(((Driveline.Leaf) a).axle()).along();
            final double alongB = spec.axle(((Driveline.Leaf) b).axle()).along();
            // The axle with the larger along goes first: alongs of 1.2 and -1.4 put the 1.2 axle
            // first. Equal values keep the list order.
            return alongB > alongA
                ? new Driveline.Split(interAxle, b, a)
                : new Driveline.Split(interAxle, a, b);
        }
        // A single driven axle, or three or more, share torque without an inter-axle split.
        return new Driveline.Share(axles);
    }
}

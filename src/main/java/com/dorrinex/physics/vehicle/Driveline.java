package com.dorrinex.physics.vehicle;

import com.dorrinex.physics.spec.TorqueSplitSpec;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.util.Mth;

/**
 * The drivetrain distribution tree: divides a drive torque down to the driven axles. A
 * {@link Split} routes through a splitter whose speed-difference transfer is capped by its
 * {@link TorqueSplitSpec#lock()}; a {@link Share} splits evenly per tire; a {@link Leaf} is an axle.
 */
public final class Driveline {

    public sealed interface Node permits Leaf, Share, Split {}

    /** An axle: each of its tires receives {@code subtree / tires}. */
    public record Leaf(int axle) implements Node {}

    /** A parallel bank of subtrees; every tire below receives the same share of the torque. */
    public record Share(List<Node> children) implements Node {}

    /** A splitter: {@code frontBias} of the torque to {@code first}, the rest to {@code second}. */
    public record Split(TorqueSplitSpec spec, Node first, Node second) implements Node {}

    private final Node root;
    private final int[] axles;

    public Driveline(Node root) {
        this.root = root;
        // Computed once from the tree; leaves are not deduplicated, so an axle placed twice in the
        // tree appears twice here.
        this.axles = leaves(root).sorted().toArray();
    }

    /** Axle indices that receive drive, ascending. */
    public int[] axles() { return axles; }

    /**
     * Distributes {@code engineDrive} down the tree and returns the per-tire torque for each axle,
     * indexed by axle. Axles outside the tree come back {@code 0}.
     */
    public double[] distribute(double engineDrive, CarSpec spec, double[] angularVelocities) {
        // Sized by spec.size(), so every axle index in the tree must be below it. Axles the tree
        // never reaches stay 0.
        double[] perWheel = new double[spec.size()];
        distribute(root, engineDrive, spec, angularVelocities, perWheel);
        return perWheel;
    }

    private static void distribute(Node node, double torque, CarSpec spec, double[] omega,
                                   double[] out) {
        switch (node) {
            // Torque reaching a leaf is split per tire: 600 on a two-tire axle writes 300.
            case Leaf leaf -> out[leaf.axle()] = torque / spec.axle(leaf.axle()).tires();
            case Share share -> {
                // Ship each child the torque its number of tires is entitled to.
                int total = tires(share, spec);
                if (total == 0) return; // no driven wheels below: the torque has nowhere to go
                double perWheel = torque / total;
                for (Node child : share.children())
                    distribute(child, perWheel * tires(child, spec), spec, omega, out);
            }
            case Split split -> {
                TorqueSplitSpec s = split.spec();
                double biased = torque * s.frontBias();
                // Move torque from the faster side to the slower one in proportion to the speed
                // difference, capped at lock × |torque|.
                double absTorque = Math.abs(torque);
                // absTorque keeps the cap non-negative when the torque is negative, so the clamp
                // always gets min ≤ max.
                double cap = s.lock() * absTorque;
                double coupling = s.coupling();
                // Positive when first spins faster, moving torque toward second. The two outputs
                // always sum to torque.
                double transfer = Mth.clamp(
                    (meanOmega(split.first(), spec, omega) - meanOmega(split.second(), spec, omega))
                        * coupling,
                    -cap, cap);
                // Example: torque 1000, frontBias 0.4 and lock 0.25 cap the transfer at 250. Mean
                // spins of 50 and 40 with coupling 30 ask for 300, so first gets 400 − 250 = 150
                // and second gets 600 + 250 = 850.
                distribute(split.first(), biased - transfer, spec, omega, out);
                distribute(split.second(), torque * (1.0 - s.frontBias()) + transfer, spec, omega, out);
            }
        }
    }

    /** Tire-weighted mean spin of everything under {@code node}. */
    private static double meanOmega(Node node, CarSpec spec, double[] omega) {
        double sum = 0.0;
        int tires = 0;
        for (int axle : leaves(node).sorted().toArray()) {
            int t = spec.axle(axle).tires();
            sum += omega[axle] * t;
            tires += t;
        }
        // A subtree with no tires counts as not spinning instead of dividing by zero.
        return tires == 0 ? 0.0 : sum / tires;
    }

    private static int tires(Node node, CarSpec spec) {
        return leaves(node).map(a -> spec.axle(a).tires()).sum();
    }

    private static IntStream leaves(Node node) {
        // Builds a fresh stream on every call because an IntStream can be consumed only once.
        return switch (node) {
            case Leaf leaf -> IntStream.of(leaf.axle());
            case Share share -> share.children().stream().flatMapToInt(Driveline::leaves);
            case Split split ->
                IntStream.concat(leaves(split.first()), leaves(split.second()));
        };
    }
}

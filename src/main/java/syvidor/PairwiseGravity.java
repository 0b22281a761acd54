/*
 * Advances three bodies by one sixth-order split step. applyStep alternates eight drifts and seven
 * kicks, each scaled by a Yoshida6Coefficients weight times step. A drift moves every body by its
 * current velocity. A kick updates velocities from the three pairwise inverse-square pulls.
 */
package syvidor;

public class PairwiseGravity {

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

    public static void applyStep(Node body1, Node body2, Node body3, double step) {
        assert Math.abs(step) <= 9000.0 : step;
        driftAll(body1, body2, body3, Yoshida6Coefficients.C1 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D1 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C2 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D2 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C3 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D3 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C4 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D4 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C5 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D5 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C6 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D6 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C7 * step);
        kickAll(body1, body2, body3, Yoshida6Coefficients.D7 * step);
        driftAll(body1, body2, body3, Yoshida6Coefficients.C8 * step);
    }

    private static void driftAll(Node body1, Node body2, Node body3, double step) {
        drift(body1, step);
        drift(body2, step);
        drift(body3, step);
    }

    private static void drift(Node body, double step) {
        body.addToX(body.state.velocityX * step);
        body.addToY(body.state.velocityY * step);
        body.addToZ(body.state.velocityZ * step);
    }

    private static void kickAll(Node body1, Node body2, Node body3, double step) {
        // Each of the three pairs is visited once. kick changes only velocities, so the pair order
        // does not change the positions the next kick reads.
        kick(body1, body2, step);
        kick(body1, body3, step);
        kick(body2, body3, step);
    }

    private static void kick(Node body1, Node body2, double step) {
        double dx = body2.state.positionX - body1.state.positionX;
        double dy = body2.state.positionY - body1.state.positionY;
        double dz = body2.state.positionZ - body1.state.positionZ;
        double r2 = dx * dx + dy * dy + dz * dz;
        assert r2 > 0.0;
        // factor = step / r³, so the velocity change is mass * step * d / r³, an inverse-square
        // pull along d. Example: d = (3, 4, 0) gives r2 = 25, r = 5 and factor = step / 125.
        double factor = step / (Math.sqrt(r2) * r2);
        double factor12 = body2.mass * factor;
        body1.addToVx(factor12 * dx);
        body1.addToVy(factor12 * dy);
        body1.addToVz(factor12 * dz);
        // body2 loses body1.mass * factor * d, so mass1·Δv1 + mass2·Δv2 = 0 and the pair's total
        // momentum stays unchanged.
        double factor21 = body1.mass * factor;
        body2.subtractVx(factor21 * dx);
        body2.subtractVy(factor21 * dy);
        body2.subtractVz(factor21 * dz);
    }
}

package syvidor;

/**
 * Two-body collider: the impulse is the Kepler motion of b relative to a over the step, with
 * gravitational parameter pairMass, minus the straight drift. Kepler's equation is solved in
 * universal variables, so elliptic, parabolic and hyperbolic pairs take the same path.
 */
public class DefaultCollider extends AbstractCollider {
    private static final int MAX_ITERATIONS = 50;

    /** Relative change of the universal anomaly at which the iteration counts as converged. */
    protected double tolerance = 1.0E-12;
    private boolean converged = true;

    /** True when Kepler's equation converged for the last pair. */
    @Override
    public boolean isResolved() {
        return converged;
    }

    @Override
    protected void applyImpulse(Node a, Node b, double timeStep) {
        double rx = b.state.positionX - a.state.positionX;
        double ry = b.state.positionY - a.state.positionY;
        double rz = b.state.positionZ - a.state.positionZ;
        double wx = b.state.velocityX - a.state.velocityX;
        double wy = b.state.velocityY - a.state.velocityY;
        double wz = b.state.velocityZ - a.state.velocityZ;
        double mu = pairMass(a, b);

        converged = true;
        // Without attraction the pair only drifts.
        if (mu <= 0.0) {
            impulse.x = impulse.y = impulse.z = 0.0;
            impulse.vx = impulse.vy = impulse.vz = 0.0;
            return;
        }

        double sqrtMu = Math.sqrt(mu);
        double r0 = Math.sqrt(rx * rx + ry * ry + rz * rz);
        double sigma = (rx * wx + ry * wy + rz * wz) / sqrtMu;
        // alpha is 1/semi-major axis: positive bound, zero parabolic, negative hyperbolic.
        double alpha = 2.0 / r0 - (wx * wx + wy * wy + wz * wz) / mu;
        double target = sqrtMu * timeStep;

        // Bound pairs start from the mean motion, others from the speed at r0.
        double chi = alpha > 0.0 ? target * alpha : target / r0;
        double c = 0.5, s = 1.0 / 6.0, r = r0;
        // f rises with chi (its slope is r >= 0) and is -target at 0, so [lo, hi] brackets the root.
        double lo = target > 0.0 ? 0.0 : Double.NEGATIVE_INFINITY;
        double hi = target > 0.0 ? Double.POSITIVE_INFINITY : 0.0;

        for (int i = 0; ; i++) {
            double chi2 = chi * chi;
            double z = alpha * chi2;
            c = stumpffC(z);
            s = stumpffS(z);
            // Kepler's equation, its first (r) and second derivative in chi.
            double f = chi2 * chi * s + sigma * chi2 * c + r0 * chi * (1.0 - z * s) - target;
            r = chi2 * c + sigma * chi * (1.0 - z * s) + r0 * (1.0 - z * c);
            double r1 = sigma * (1.0 - z * c) + (1.0 - alpha * r0) * chi * (1.0 - z * s);
            if (f < 0.0) {
                lo = chi;
            } else {
                hi = chi;
            }
            // Laguerre step with n = 5, which converges from a rough start.
            double root = Math.sqrt(Math.abs(16.0 * r * r - 20.0 * f * r1));
            double next = chi - 5.0 * f / (r + (r >= 0.0 ? root : -root));

            // Near r = 0 (a close pass) the step can overshoot far, into overflow: a step that
            // leaves the bracket halves it, and on an open side chi at most doubles.
            if (!(next > lo && next < hi)) {
                next = 0.5 * (lo + hi);
            }
            if (Double.isInfinite(hi)) {
                next = Math.min(next, 2.0 * chi);
            } else if (Double.isInfinite(lo)) {
                next = Math.max(next, 2.0 * chi);
            }
            double delta = chi - next;

            chi = next;
            if (Math.abs(delta) <= tolerance * Math.abs(chi) || hi - lo <= tolerance * Math.abs(chi)) {
                break;
            }
            if (i == MAX_ITERATIONS) {
                converged = false;
                break;
            }
        }

        double chi2 = chi * chi;
        double z = alpha * chi2;
        c = stumpffC(z);
        s = stumpffS(z);
        r = chi2 * c + sigma * chi * (1.0 - z * s) + r0 * (1.0 - z * c);

        // Lagrange coefficients less their drift values (f = 1, g = timeStep, fDot = 0, gDot = 1).
        double f1 = -chi2 * c / r0;
        double g1 = -chi2 * chi * s / sqrtMu;
        double fDot = sqrtMu / (r * r0) * chi * (z * s - 1.0);
        double gDot1 = -chi2 * c / r;

        impulse.x = f1 * rx + g1 * wx;
        impulse.y = f1 * ry + g1 * wy;
        impulse.z = f1 * rz + g1 * wz;
        impulse.vx = fDot * rx + gDot1 * wx;
        impulse.vy = fDot * ry + gDot1 * wy;
        impulse.vz = fDot * rz + gDot1 * wz;

        // Where rounding has lost a close pass (near r = 0, with little attraction), the final
        // distance from the coefficients disagrees with r: the pair then only drifts, unresolved.
        double px = rx + wx * timeStep + impulse.x;
        double py = ry + wy * timeStep + impulse.y;
        double pz = rz + wz * timeStep + impulse.z;
        if (!(Math.abs(Math.sqrt(px * px + py * py + pz * pz) - r) <= 1.0E-3 * r)) {
            impulse.x = impulse.y = impulse.z = 0.0;
            impulse.vx = impulse.vy = impulse.vz = 0.0;
            converged = false;
        }
    }

    /** C(z) = (1 - cos √z)/z, by its series near 0. */
    private static double stumpffC(double z) {
        if (Math.abs(z) < 1.0E-3) {
            return 0.5 - z * (1.0 / 24.0 - z * (1.0 / 720.0 - z / 40320.0));
        }
        if (z > 0.0) {
            return (1.0 - Math.cos(Math.sqrt(z))) / z;
        }
        return (Math.cosh(Math.sqrt(-z)) - 1.0) / -z;
    }

    /** S(z) = (√z - sin √z)/√z³, by its series near 0. */
    private static double stumpffS(double z) {
        if (Math.abs(z) < 1.0E-3) {
            return 1.0 / 6.0 - z * (1.0 / 120.0 - z * (1.0 / 5040.0 - z / 362880.0));
        }
        if (z > 0.0) {
            double q = Math.sqrt(z);
            return (q - Math.sin(q)) / (q * z);
        }
        double q = Math.sqrt(-z);
        return (Math.sinh(q) - q) / (q * -z);
    }
}

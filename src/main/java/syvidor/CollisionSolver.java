package syvidor;

/**
 * Resolves a contact of two leaves within a step. Their relative path, the drift plus the impulse
 * growing with the square of the elapsed fraction, is followed in 2^splits straight pieces. Where
 * it first reaches the sum of the radii while the pair approaches, the relative velocity is
 * reflected along the line of centres (an elastic bounce that keeps the momentum). The bounce acts
 * on the bodies directly: the velocity change goes into state, and position is set back by that
 * change times the time before the contact, so a following drift by the new velocity over the
 * whole step gives the old velocity up to the contact and the new one after it.
 */
final class CollisionSolver {
    private final int pieces;
    private double piece;
    private double step;

    public CollisionSolver(int splits) {
        pieces = 1 << splits;
    }

    /** Sets the time that one straight piece spans. */
    public void prepare(double timeStep) {
        step = timeStep;
        piece = timeStep / pieces;
    }

    public void solve(LeafNode a, LeafNode b, double timeStep, Impulse impulse) {
        double contact = a.radius + b.radius;
        double rx = b.state.positionX - a.state.positionX;
        double ry = b.state.positionY - a.state.positionY;
        double rz = b.state.positionZ - a.state.positionZ;
        double wx = (b.state.velocityX - a.state.velocityX) * timeStep;
        double wy = (b.state.velocityY - a.state.velocityY) * timeStep;
        double wz = (b.state.velocityZ - a.state.velocityZ) * timeStep;

        for (int k = 0; k < pieces; k++) {
            double s0 = k * piece / step, s1 = (k + 1) * piece / step;
            // Piece from p0 to p0 + d.
            double p0x = rx + s0 * wx + s0 * s0 * impulse.x;
            double p0y = ry + s0 * wy + s0 * s0 * impulse.y;
            double p0z = rz + s0 * wz + s0 * s0 * impulse.z;
            double dx = rx + s1 * wx + s1 * s1 * impulse.x - p0x;
            double dy = ry + s1 * wy + s1 * s1 * impulse.y - p0y;
            double dz = rz + s1 * wz + s1 * s1 * impulse.z - p0z;
            // |p0 + u·d|² = contact² gives q·u² + 2h·u + g = 0; the pair approaches while h < 0.
            double q = dx * dx + dy * dy + dz * dz;
            double h = p0x * dx + p0y * dy + p0z * dz;
            double g = p0x * p0x + p0y * p0y + p0z * p0z - contact * contact;
            double u;

            if (h >= 0.0 || q == 0.0) {
                continue;
            }
            if (g <= 0.0) {
                u = 0.0;
            } else {
                double disc = h * h - q * g;
                if (disc < 0.0 || (u = (-h - Math.sqrt(disc)) / q) > 1.0) {
                    continue;
                }
            }
            bounce(a, b, s0 + u * (s1 - s0), timeStep, impulse);
            return;
        }
    }

    /** Bounces the pair at the fraction s of the step, if it approaches there. */
    static void bounce(LeafNode a, LeafNode b, double s, double timeStep, Impulse impulse) {
        double nx = b.state.positionX - a.state.positionX + s * (b.state.velocityX - a.state.velocityX) * timeStep + s * s * impulse.x;
        double ny = b.state.positionY - a.state.positionY + s * (b.state.velocityY - a.state.velocityY) * timeStep + s * s * impulse.y;
        double nz = b.state.positionZ - a.state.positionZ + s * (b.state.velocityZ - a.state.velocityZ) * timeStep + s * s * impulse.z;
        double vn = (b.state.velocityX - a.state.velocityX + s * impulse.vx) * nx
            + (b.state.velocityY - a.state.velocityY + s * impulse.vy) * ny
            + (b.state.velocityZ - a.state.velocityZ + s * impulse.vz) * nz;
        double n2 = nx * nx + ny * ny + nz * nz;

        if (vn >= 0.0 || n2 == 0.0) {
            return;
        }
        // Relative velocity change -2·vn·n, shared so that momentum is kept.
        double total = a.mass + b.mass;
        double shareA = total > 0.0 ? b.mass / total : 0.5;
        double k = -2.0 * vn / n2;
        double before = -s * timeStep;

        double dvx = k * nx, dvy = k * ny, dvz = k * nz;
        a.subtractVx(shareA * dvx);
        a.subtractVy(shareA * dvy);
        a.subtractVz(shareA * dvz);
        a.subtractX(before * shareA * dvx);
        a.subtractY(before * shareA * dvy);
        a.subtractZ(before * shareA * dvz);
        b.addToVx((1.0 - shareA) * dvx);
        b.addToVy((1.0 - shareA) * dvy);
        b.addToVz((1.0 - shareA) * dvz);
        b.addToX(before * (1.0 - shareA) * dvx);
        b.addToY(before * (1.0 - shareA) * dvy);
        b.addToZ(before * (1.0 - shareA) * dvz);
    }
}

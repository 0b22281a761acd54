package syvidor;

/**
 * DefaultCollider that also reports a pair as unresolved when it approaches at the start or at
 * the end of the step, so that a contact within the step cannot be ruled out.
 */
public final class FixedCollider extends DefaultCollider {
    private boolean receding;

    @Override
    public boolean isResolved() {
        return receding && super.isResolved();
    }

    @Override
    protected void applyImpulse(Node a, Node b, double timeStep) {
        super.applyImpulse(a, b, timeStep);

        double rx = b.state.positionX - a.state.positionX;
        double ry = b.state.positionY - a.state.positionY;
        double rz = b.state.positionZ - a.state.positionZ;
        double wx = b.state.velocityX - a.state.velocityX;
        double wy = b.state.velocityY - a.state.velocityY;
        double wz = b.state.velocityZ - a.state.velocityZ;

        if (rx * wx + ry * wy + rz * wz < 0.0) {
            receding = false;
            return;
        }
        // Relative state at the end: drift plus impulse.
        rx += wx * timeStep + impulse.x;
        ry += wy * timeStep + impulse.y;
        rz += wz * timeStep + impulse.z;
        wx += impulse.vx;
        wy += impulse.vy;
        wz += impulse.vz;
        receding = rx * wx + ry * wy + rz * wz >= 0.0;
    }
}

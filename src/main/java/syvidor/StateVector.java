package syvidor;

/**
 * A position and a velocity, without a time.
 */
public final class StateVector implements StatePair {
    public Vector3 position = new Vector3();
    public Vector3 velocity = new Vector3();

    public StateVector(double x, double y, double z, double vx, double vy, double vz) {
        position.set(x, y, z);
        velocity.set(vx, vy, vz);
    }

    /**
     * The state on an elliptic orbit at its mean anomaly, about a centre of gravitational
     * parameter gm.
     */
    public StateVector(double gm, KeplerElements orbit) {
        final double a = orbit.semiMajorAxis;
        final double e = orbit.eccentricity;
        final double ea = KeplerAnomaly.solveKepler(MathUtil.wrapAngle(orbit.meanAnomaly), e);
        final double c = Trig.cos(ea), s = Trig.sin(ea);
        final double b = a * Math.sqrt(1.0 - e * e);
        // dE/dt = n / (1 - e cos E)
        final double rate = Math.sqrt(gm / (a * a * a)) / (1.0 - e * c);
        Vector3 p = new Vector3();
        Vector3 q = new Vector3();
        orbit.getAxes(p, q);
        position.addScaled(p, a * (c - e)).addScaled(q, b * s);
        velocity.addScaled(p, -a * s * rate).addScaled(q, b * c * rate);
    }

    @Override
    public String toString() {
        return "position=" + position + ", velocity=" + velocity;
    }

    @Override
    public ReadableVector getPosition() {
        return position;
    }

    @Override
    public ReadableVector getVelocity() {
        return velocity;
    }
}

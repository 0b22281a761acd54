package syvidor;

/**
 * Kepler elements of an orbit: semi-major axis in metres, eccentricity, inclination, longitude of
 * the ascending node, longitude of periapsis and mean anomaly, all angles in radians. A new
 * orbit without arguments is undefined (NaN) until its elements are set.
 */
public final class KeplerElements implements Orbit {
    public double semiMajorAxis = Double.NaN;
    public double eccentricity = Double.NaN;
    public double inclination = Double.NaN;
    public double ascendingNode = Double.NaN;
    /** Ascending node plus argument of periapsis. */
    public double longitudeOfPeriapsis = Double.NaN;
    public double meanAnomaly = Double.NaN;

    public KeplerElements() {
    }

    public KeplerElements(Orbit orbit) {
        setFrom(orbit);
    }

    /**
     * The last argument is the true longitude, longitude of periapsis plus true anomaly.
     */
    public KeplerElements(double semiMajorAxis, double eccentricity, double inclination,
                        double ascendingNode, double longitudeOfPeriapsis, double trueLongitude) {
        this.semiMajorAxis = semiMajorAxis;
        this.eccentricity = eccentricity;
        this.inclination = inclination;
        this.ascendingNode = ascendingNode;
        this.longitudeOfPeriapsis = longitudeOfPeriapsis;
        this.meanAnomaly = meanFromTrue(trueLongitude - longitudeOfPeriapsis);
    }

    /**
     * The orbit of a body with the given position and velocity about a centre of gravitational
     * parameter gm.
     */
    public KeplerElements(double gm, StatePair state) {
        ReadableVector r = state.getPosition();
        ReadableVector v = state.getVelocity();
        Vector3 pole = new Vector3(r).cross(v);
        // Eccentricity vector (v x h)/gm - r/|r|, pointing to periapsis.
        Vector3 periapsis = new Vector3(v).cross(pole).scale(1.0 / gm)
            .addScaled(r, -1.0 / r.length());
        semiMajorAxis = 1.0 / (2.0 / r.length() - v.lengthSquared() / gm);
        eccentricity = periapsis.length();
        setOrientation(pole, periapsis);
        meanAnomaly = meanFromTrue(argumentFromNode(pole, r) - getArgumentOfPeriapsis());
    }

    @Override
    public String toString() {
        return "a=" + semiMajorAxis + ", e=" + eccentricity + ", i=" + inclination
            + ", node=" + ascendingNode + ", peri=" + longitudeOfPeriapsis + ", M=" + meanAnomaly;
    }

    public void setFrom(Orbit orbit) {
        semiMajorAxis = orbit.getSemiMajorAxis();
        eccentricity = orbit.getEccentricity();
        inclination = orbit.getInclination();
        ascendingNode = orbit.getAscendingNode();
        longitudeOfPeriapsis = orbit.getLongitudeOfPeriapsis();
        meanAnomaly = orbit.getMeanAnomaly();
    }

    @Override
    public boolean isElliptical() {
        return eccentricity < 1.0;
    }

    @Override
    public boolean isUndefined() {
        return Double.isNaN(semiMajorAxis + eccentricity + inclination + ascendingNode
            + longitudeOfPeriapsis);
    }

    @Override
    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    @Override
    public double getEccentricity() {
        return eccentricity;
    }

    @Override
    public double getInclination() {
        return inclination;
    }

    @Override
    public double getAscendingNode() {
        return ascendingNode;
    }

    @Override
    public double getLongitudeOfPeriapsis() {
        return longitudeOfPeriapsis;
    }

    public double getArgumentOfPeriapsis() {
        return longitudeOfPeriapsis - ascendingNode;
    }

    @Override
    public double getMeanAnomaly() {
        return meanAnomaly;
    }

    public void setEccentricity(double eccentricity) {
        this.eccentricity = eccentricity;
    }

    public void setInclination(double inclination) {
        this.inclination = inclination;
    }

    public void setAscendingNode(double ascendingNode) {
        this.ascendingNode = ascendingNode;
    }

    public void setLongitudeOfPeriapsis(double longitudeOfPeriapsis) {
        this.longitudeOfPeriapsis = longitudeOfPeriapsis;
    }

    public void setMeanAnomaly(double meanAnomaly) {
        this.meanAnomaly = meanAnomaly;
    }

    /**
     * Re-expresses this orbit in another frame, given the rotation from that frame to the current
     * one (such as Matrix3(Interval) of another orbit): the plane and the periapsis direction are
     * multiplied by the transpose.
     */
    public void transform(Matrix matrix) {
        Matrix3 inverse = new Matrix3(matrix).transpose();
        Vector3 p = new Vector3();
        Vector3 q = new Vector3();
        getAxes(p, q);
        p.transform(inverse);
        q.transform(inverse);
        setOrientation(new Vector3(p).cross(q), p);
    }

    /**
     * Fills p with the unit vector towards periapsis and q with the unit vector 90 degrees ahead
     * of it in the orbit plane.
     */
    void getAxes(Vector3 p, Vector3 q) {
        final double sn = Trig.sin(ascendingNode), cn = Trig.cos(ascendingNode);
        final double si = Trig.sin(inclination), ci = Trig.cos(inclination);
        final double w = getArgumentOfPeriapsis();
        final double sw = Trig.sin(w), cw = Trig.cos(w);
        p.set(cn * cw - sn * sw * ci, sn * cw + cn * sw * ci, sw * si);
        q.set(-cn * sw - sn * cw * ci, -sn * sw + cn * cw * ci, cw * si);
    }

    /**
     * Sets inclination, node and longitude of periapsis from the orbit normal (normalized here)
     * and a vector towards periapsis.
     */
    private void setOrientation(Vector3 pole, ReadableVector periapsis) {
        pole.normalize();
        inclination = Trig.atan2(Math.sqrt(pole.x * pole.x + pole.y * pole.y), pole.z);
        ascendingNode = Trig.atan2(pole.x, -pole.y);
        longitudeOfPeriapsis = ascendingNode + argumentFromNode(pole, periapsis);
    }

    /** Angle of v in the plane of the unit normal pole, counted from the ascending node. */
    private double argumentFromNode(Vector3 pole, ReadableVector v) {
        final double c = Trig.cos(ascendingNode), s = Trig.sin(ascendingNode);
        final double x = v.getX() * c + v.getY() * s;
        final double y = (v.getY() * c - v.getX() * s) * pole.z
            + v.getZ() * (pole.x * s - pole.y * c);
        return Trig.atan2(y, x);
    }

    /** Mean anomaly for a true anomaly of this ellipse. */
    private double meanFromTrue(double trueAnomaly) {
        double ea = KeplerAnomaly.eccentricFromTrue(MathUtil.wrapAngle(trueAnomaly), eccentricity);
        return KeplerAnomaly.clampedResidual(ea, eccentricity);
    }
}

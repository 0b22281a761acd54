package syvidor;

/**
Distance model for a pair of elliptical orbit paths.
*/
final class KeplerOrbit
implements OrbitModel
{
    /** First orbit's semi-major axis. */
    private double semiMajor1;
    
    /** First orbit's eccentricity. */
    private double ecc1;

    /** Second orbit's semi-major axis. */
    private double semiMajor2;
    
    /** Second orbit's eccentricity. */
    private double ecc2;
    
    /** Second orbit's inclination. */
    private double inclination;
    
    /** Second orbit's longitude of the ascending node. */
    private double node;

    /** Second orbit's argument of periapsis. */
    private double argPeri;
    
    /** First orbit's semi-latus rectum. */
    private double semiLatus1;
    
    /** Second orbit's semi-latus rectum. */
    private double semiLatus2;

    /** Sine of inclination. */
    private double sinInc;
    
    /** Cosine of inclination. */
    private double cosInc;
    
    /** Sine of longitude of the ascending node. */
    private double sinNode;
    
    /** Cosine of longitude of the ascending node. */
    private double cosNode;
    
    /** sinNode * cosInc */
    private double xCoeff;
    
    /** cosNode * cosInc */
    private double yCoeff;

    /** Sine of argument of periapsis. */
    private double sinArg;
    
    /** Cosine of argument of periapsis. */
    private double cosArg;
    
    /** Position on the first path at the current true anomaly 1. */
    private double posX, posY;

    /** Position on the second path at the current true anomaly 2. */
    private double offX, offY, offZ;

    /** Current true anomalies. */
    private double trueAnom1, trueAnom2;

    /** Squared distance between the current positions. */
    private double distanceSq;

    /**
    Constructs a new elliptical orbit pair.
    */
    public KeplerOrbit() {
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        StringBuilder result;

        result = new StringBuilder();
        // Metres to astronomical units.
        result.append("distance = ").append(
            Math.sqrt(this.distanceSq)*6.684587122268445e-12);
        result.append(", trueAnom1 = ").append(Math.toDegrees(this.trueAnom1));
        result.append(", trueAnom2 = ").append(Math.toDegrees(this.trueAnom2));
        return result.toString();
    }
    
    @Override
    public final double getDistance() { return Math.sqrt(this.distanceSq); }
    @Override
    public final double getDistanceSquared() { return this.distanceSq; }
    @Override
    public final double getTrueAnom1() { return this.trueAnom1; }
    @Override
    public final double getTrueAnom2() { return this.trueAnom2; }
    
    /** Sets the two paths. */
    @Override
    public final void setEndpoints(KeplerElements d1, KeplerElements d2) {
        // Didn't establish valid orbit parameters yet?
        if (d1.isUndefined() || d2.isUndefined()) {
            throw new IllegalArgumentException();
        }

        // The first orbit must have all its angles zero.
        if (!(d1.getInclination()==0 && d1.getAscendingNode()==0
                && d1.getLongitudeOfPeriapsis()==0)) {
            // Exact zero is required; RootSolver sets these angles to 0.0.
            throw new IllegalArgumentException();
        }

        this.semiMajor1 = d1.getSemiMajorAxis();
        this.ecc1 = d1.getEccentricity();
        // Semi-latus rectum is p = a(1 - e^2), so a = 1 and e = 0.5 give 0.75. The radius at true
        // anomaly v is p / (1 + e cos v).
        this.semiLatus1 = this.semiMajor1*(1-this.ecc1*this.ecc1);
        this.semiMajor2 = d2.getSemiMajorAxis();
        this.ecc2 = d2.getEccentricity();

        this.inclination = d2.getInclination();
        this.node = d2.getAscendingNode();
        this.argPeri = d2.getArgumentOfPeriapsis();
        this.semiLatus2 = this.semiMajor2*(1-this.ecc2*this.ecc2);
        this.sinInc = Trig.sin(this.inclination);
        this.cosInc = Trig.cos(this.inclination);
        this.sinNode = Trig.sin(this.node);
        this.cosNode = Trig.cos(this.node);
        // These products are precomputed for rotating positions on the second path into the first
        // path's frame.
        this.xCoeff = this.sinNode*this.cosInc;
        this.yCoeff = this.cosNode*this.cosInc;
        this.sinArg = Trig.sin(this.argPeri);
        this.cosArg = Trig.cos(this.argPeri);

        // Nothing is valid yet.
        this.trueAnom1 = Double.NaN;
        this.trueAnom2 = Double.NaN;
        // Infinity lets any real distance compare smaller.
        this.distanceSq = Double.POSITIVE_INFINITY;
    }
    
    /**
    Solves for the other true anomaly associated with the least distance
    between the two paths for a specified true anomaly on path 2.
    */
    @Override
    public final void solveFromTrueAnom2(double s) {
        // Wrapping first lets the cached angle compare equal to a repeat of the same angle.
        s = RootSolver.wrapAngle(s);

        if (this.trueAnom2 != s) {
            double sin = Trig.sin(s);
            double cos = Trig.cos(s);
            double e = this.semiLatus2/(1 + this.ecc2*cos);
            // Rotation by the argument of periapsis within the second orbit's plane. Lines 1123 to
            // 1125 then apply the node and inclination.
            double px = e*( this.cosArg*cos - this.sinArg*sin );
            double py = e*( this.sinArg*cos + this.cosArg*sin );

            this.offX = px*this.cosNode - py*this.xCoeff;
            this.offY = px*this.sinNode + py*this.yCoeff;
            this.offZ = py*this.sinInc;
        }

        // Place the first position in the direction of the second.
        double a = Trig.atan2(this.offY, this.offX);
        double sin = Trig.sin(a);
        double cos = Trig.cos(a);
        double d1 = this.ecc1*cos;
        double e = this.semiLatus1/(d1 + 1);
        this.posX = e*cos;
        this.posY = e*sin;

        // Test the current distance.
        double d2 = this.distanceSquared();

        // Test the opposite point of the first path.
        final double RAD_180 = Math.PI;
        // The radius ratio at a + pi to that at a is (1 + e cos a) / (1 - e cos a). For e = 0.5
        // and cos a = 1 it is 3, and negating the scaled position gives the opposite point.
        d1 = (d1 + 1)/(1 - d1);
        this.posX = -d1*this.posX;
        this.posY = -d1*this.posY;
        
        // Test the new distance.
        double d = this.distanceSquared();

        // Keep the closer one.
        if (d2 < d) {
            this.posX = e*cos;
            this.posY = e*sin;
            this.trueAnom1 = a;
            this.trueAnom2 = s;
            this.distanceSq = d2;
        } else {
            // Half a turn is added or removed so the angle stays within [-pi, pi].
            this.trueAnom1 = (a >= 0 ? a - RAD_180 : a + RAD_180);
            this.trueAnom2 = s;
            this.distanceSq = d;
        }
    }

    /** Sets both true anomalies and computes their distance. */
    @Override
    public final void setTrueAnoms(double v1, double v2) {
        v1 = RootSolver.wrapAngle(v1);
        v2 = RootSolver.wrapAngle(v2);

        // Position on the first path.
        if (this.trueAnom1 != v1) {
            this.trueAnom1 = v1;
            double sin = Trig.sin(v1);
            double cos = Trig.cos(v1);
            double e = this.semiLatus1/(1 + this.ecc1*cos);
            this.posX = e*cos;
            this.posY = e*sin;
        }

        // Position on the second path.
        if (this.trueAnom2 != v2) {
            this.trueAnom2 = v2;
            double sin = Trig.sin(v2);
            double cos = Trig.cos(v2);
            double e = this.semiLatus2/(1 + this.ecc2*cos);
            double px = e*( this.cosArg*cos - this.sinArg*sin );
            double py = e*( this.sinArg*cos + this.cosArg*sin );

            this.offX = px*this.cosNode - py*this.xCoeff;
            this.offY = px*this.sinNode + py*this.yCoeff;
            this.offZ = py*this.sinInc;
        }

        // Find the distance.
        this.distanceSq = this.distanceSquared();
    }

    /**
    Returns the square of the distance between the two current positions.
    */
    private double distanceSquared() {
        // The first point has z = 0, so only the second point's z contributes.
        return
            (this.posX - this.offX)*(this.posX - this.offX) +
            (this.posY - this.offY)*(this.posY - this.offY) +
            (this.offZ*this.offZ);
    }
}

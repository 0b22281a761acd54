package syvidor;

/**
 * The Vondrak rotation model.
 */
public final class VondrakRotation extends RotationModel {
    /**
     * 0.40909260060058295 rad is about 23.44 degrees. It tilts the ecliptic pole into the
     * equatorial frame below.
     */
    private static final double sinObliquity = Trig.sin(0.40909260060058295);
    private static final double cosObliquity = Trig.cos(0.40909260060058295);

    // ..................................................................................................... variables

    /** Nutation arguments used to correct the equatorial pole, or {@code null} for none. */
    private NutationArguments precessionTerms;

    /** The ecliptic pole vector. */
    private Vector3 position = new Vector3();

    /** The equatorial pole vector. */
    private Vector3 pole = new Vector3();

    /** Scratch vector used in {@code computeMatrix()}. */
    private Vector3 crossTerm = new Vector3();

    /** Scratch vector used in {@code computeMatrix()}. */
    private Vector3 tangent = new Vector3();

    /** Scratch matrix for the nutation correction in {@code computeMatrix()}. */
    private Matrix3 precessionMatrix = new Matrix3();

    /** The last time that a matrix was computed. */
    private double lastTime;

    /** The matrix last computed. */
    private Matrix3 cachedMatrix2;

    // ......................................................................... ecliptic pole tables

    /** Secular polynomial coefficients: {X, Y}. */
    private static final double secularTerms[][] = {
        {5851.607687, -1600.8863}, {-0.1189, 1.1689818}, {-0.00028913, -0.0000002},
        {0.0000001010, -0.0000004370}
    };

    // periodic terms:
    // {period, X cosine, Y cosine, X sine, Y sine}
    private static final double periodicTable[][] = {
        {708.15, -5486.751211, -684.66156, 667.66673, -5523.863691},
        {2309.0, -17.127623, 2446.28388, -2354.886252, -549.74745},
        {1620.0, -617.517403, 399.671049, -428.152441, -310.998056},
        {492.2, 413.44294, -356.652376, 376.202861, 421.535876},
        {1183.0, 78.614193, -186.387003, 184.778874, -36.776172},
        {622.0, -180.732815, -316.80007, 335.321713, -145.278396},
        {882.0, -87.676083, 198.296701, -185.138669, -34.74445},
        {547.0, 46.140315, 101.135679, -120.97283, 22.885731},
    };

    /**
     * These five arrays are filled from periodicTable by the static block below, so their lengths
     * must match that table.
     */
    private static final double periodicFrequencyL[] = new double[periodicTable.length];
    private static final double periodicAmplitudeL[] = new double[periodicTable.length];
    private static final double periodicPhaseL[] = new double[periodicTable.length];
    private static final double periodicAmplitudeB[] = new double[periodicTable.length];
    private static final double periodicPhaseB[] = new double[periodicTable.length];
    static {
        double[][] periodicTableVariant = {
            {708.15, -5486.751211, -684.66156, 667.66673, -5523.863691},
            {2309.0, -17.127623, 2446.28388, -2354.886252, -549.74745},
            {1620.0, -617.517403, 399.671049, -428.152441, -310.998056},
            {492.2, 413.44294, -356.652376, 376.202861, 421.535876},
            {1183.0, 78.614193, -186.387003, 184.778874, -36.776172},
            {622.0, -180.732815, -316.80007, 335.321713, -145.278396},
            {882.0, -87.676083, 198.296071, -185.138669, -34.74445},
            {547.0, 46.140315, 101.135679, -120.97283, 22.885731},
        };
        for (int k = periodicTable.length; --k >= 0; ) {
            // t is in centuries and the periods are in years, so g below is 2*pi*t/P. This is
            // exact only if periods are taken in centuries.
            periodicFrequencyL[k] = 1.0 / periodicTable[k][0];
            periodicAmplitudeL[k] = Math.sqrt(periodicTable[k][1]*periodicTable[k][1]
                                              + periodicTable[k][3]*periodicTable[k][3]);
            // atan2(C, S) gives a phase with A*sin(g + phase) = C*cos(g) + S*sin(g), where A =
            // sqrt(C*C + S*S).
            periodicPhaseL[k] = Trig.atan2(periodicTable[k][1], periodicTable[k][3]);
            periodicAmplitudeB[k] = Math.sqrt(periodicTable[k][2]*periodicTable[k][2]
                                              + periodicTable[k][4]*periodicTable[k][4]);
            periodicPhaseB[k] = Trig.atan2(periodicTable[k][2], periodicTable[k][4]);
        }
    }

    // ............................................................................ equatorial pole tables

    /** Secular polynomial coefficients: {X, Y}. */
    private static final double secularPrecession[][] = {
        {5453.282155, -73750.93035}, {0.4252841, -0.7675452}, {-0.00037173, -0.00018725},
        {-0.0000001520, 0.0000002310}
    };

    // periodic terms:
    // {period, X cosine, Y cosine, X sine, Y sine}
    private static final double periodicTable2[][] = {
        {256.75, -819.940624, 75004.344875, 81491.287984, 1558.515853},
        {708.15, -8444.676815, 624.033993, 787.163481, 7774.939698},
        {274.2, 2600.009459, 1251.136893, 1251.296102, -2219.534038},
        {241.45, 2755.17563, -1102.212834, -1257.950837, -2523.969396},
        {2309.0, -167.659835, -2660.66498, -2966.79973, 247.850422},
        {492.2, 871.855056, 699.291817, 639.744522, -846.485643},
        {396.1, 44.769698, 153.16722, 131.600209, -1393.124055},
        {288.9, -512.313065, -950.865637, -445.040117, 368.526116},
        {231.1, -819.415595, 499.754645, 584.522874, 749.045012},
        {1610.0, -538.071099, -145.18821, -89.756563, 444.704518},
        {620.0, -189.793622, 558.116553, 524.42963, 235.934465},
        {157.87, -402.922932, -23.923029, -13.549067, 374.049623},
        {220.3, 179.516345, -165.405086, -210.157124, -171.33018},
        {1200.0, -9.814756, 9.344131, -44.919798, -22.899655},
    };

    private static final double frequency2[] = new double[periodicTable2.length];
    private static final double amplitude2L[] = new double[periodicTable2.length];
    private static final double phase2L[] = new double[periodicTable2.length];
    private static final double amplitude2B[] = new double[periodicTable2.length];
    private static final double phase2B[] = new double[periodicTable2.length];
    static {
        for (int k = periodicTable2.length; --k >= 0; ) {
            // This is the same amplitude and phase conversion as above, applied to periodicTable2.
            frequency2[k] = 1.0 / periodicTable2[k][0];
            amplitude2L[k] = Math.sqrt(periodicTable2[k][1]*periodicTable2[k][1]
                                       + periodicTable2[k][3]*periodicTable2[k][3]);
            phase2L[k] = Trig.atan2(periodicTable2[k][1], periodicTable2[k][3]);
            amplitude2B[k] = Math.sqrt(periodicTable2[k][2]*periodicTable2[k][2]
                                       + periodicTable2[k][4]*periodicTable2[k][4]);
            phase2B[k] = Trig.atan2(periodicTable2[k][2], periodicTable2[k][4]);
        }
    }

// ............................................................................................ instance constructors

    /** Construct a Vondrak rotation model without nutation corrections. */
    public VondrakRotation() { this(null); }

    /**
     * Construct a Vondrak rotation model.
     *
     * @param precessionTerms nutation arguments used to correct the equatorial pole,
     *                        or {@code null} for no correction
     */
    public VondrakRotation(NutationArguments precessionTerms) {
        this.precessionTerms = precessionTerms;
        // NaN equals no time, so the first call always computes the matrix rather than using the
        // empty cache.
        this.lastTime = Double.NaN;
        this.cachedMatrix2 = new Matrix3();
    }

    // ............................................................................................. instance methods

    /** Return a summary of the rotation model. */
    @Override
    public final String toString() { return super.toString(); }

    /** Returns a copy not sharing the same data. */
    private VondrakRotation copyState() {
        VondrakRotation copy = (VondrakRotation)super.copy();
        // A null nutation object stays null in the copy.
        if (precessionTerms != null) copy.precessionTerms = copy.precessionTerms.copyArguments();
        copy.cachedMatrix2 = copy.cachedMatrix2.copy();
        copy.position = copy.position.duplicate();
        copy.pole = copy.pole.duplicate();
        copy.crossTerm = copy.crossTerm.duplicate();
        copy.tangent = copy.tangent.duplicate();
        copy.precessionMatrix = copy.precessionMatrix.copy();
        return copy;
    }

    /** Get the canonical name for this rotation model. */
    @Override
    public final String getName() { return "Vondrak"; }

    /** Compute the rotation matrix for {@code time}, reusing the last result for a repeated time. */
    @Override
    public final Matrix3 computeMatrix(double time, Matrix3 W) {
        // The cache hits only on an exactly equal time. W then receives a copy of the stored
        // matrix, not the cached object itself.
        if (time == lastTime) W.set(cachedMatrix2);
        else {
            double year = secondsToJulianYear(time);
            // Years outside [-198000, 202000] are held at the nearest bound, so 300000 is treated
            // as 202000.
            year = MathUtil.clamp(-198000.0, year, 202000.0);
            assert (-198000.0 <= year && year <= 202000.0);

            // equatorial pole
            assert (-198000.0 <= year && year <= 202000.0);

            // time-dependence computations
            double t2 = 0.01 * (year - 2000.0); // T
            // x2 and y2 accumulate the equatorial pole offsets in arcseconds until they are scaled
            // below.
            double x2 = 0.0, y2 = 0.0;

            for (int i = 0; i < periodicTable2.length; i++) {
                double g = 6.283185307179586 * t2 * frequency2[i];
                x2 += amplitude2L[i] * Trig.sin(g + phase2L[i]);
                y2 += amplitude2B[i] * Trig.sin(g + phase2B[i]);
            }
            // The secular terms are a cubic in t2, with powers 0 to 3, applied in table row order.
            double ttm2 = 1.0;
            for (int m = 0; m < secularPrecession.length; m++) {
                x2 += secularPrecession[m][0] * ttm2;
                y2 += secularPrecession[m][1] * ttm2;
                ttm2 *= t2;
            }
            // This multiplies by pi / 648000, turning arcseconds into radians.
            x2 *= 4.848136811095361e-06; y2 *= 4.848136811095361e-06;

            // calculate pole vector
            double u2 = x2*x2 + y2*y2;
            // If x*x + y*y reaches 1, z is set to 0 instead of taking the square root of a
            // negative number.
            double sqrtu2 = (u2 < 1.0 ? Math.sqrt(1 - u2) : 0);
            pole.set(x2, y2, sqrtu2);

            if (precessionTerms != null) {
                // set up nutation
                // r is the vector held inside the NutationArguments object, so any model sharing
                // that object sees the value written here.
                Vector3 r = precessionTerms.workVector;
                double dt = MathUtil.clamp(-2000.0, 0.01 * (year - 2000.0), 2000.0);
                double mnl = NutationArguments.moonNodeLongitude + NutationArguments.moonMeanLongitude*dt
                        + NutationArguments.sunMeanAnomaly*dt*dt + NutationArguments.sunMeanAnomalyRate*dt*dt*dt;
                double dpsi = NutationArguments.nutationLongitudeAmplitude * Trig.sin(mnl);
                double sinDpsi = Trig.sin(dpsi), cosDpsi = Trig.cos(dpsi);
                double eps0 = NutationArguments.meanObliquity + NutationArguments.obliquityRate*dt
                        + NutationArguments.nutationTermG*dt*dt + NutationArguments.nutationTermH*dt*dt*dt;
                double sinEps0 = Trig.sin(eps0), cosEps0 = Trig.cos(eps0);
                double eps = eps0 + NutationArguments.nutationObliquityAmplitude * Trig.cos(mnl);
                double sinEps = Trig.sin(eps), cosEps = Trig.cos(eps);
                r.set(sinDpsi*sinEps, cosDpsi*sinEps*cosEps0 - cosEps*sinEps0,
                      cosDpsi*sinEps*sinEps0 + cosEps*cosEps0);

                // introduce nutation terms
                double kc = (1-r.z) / (r.y*r.y+r.x*r.x);
                // kc = (1 - z)/(x*x + y*y). For a unit r this equals 1/(1 + z), and the third
                // column of the matrix is r itself.
                precessionMatrix.set(r.z + r.y*r.y*kc, -r.x*r.y*kc, r.x, -r.y*r.x*kc, r.z + r.x*r.x*kc, r.y, -r.x, -r.y, r.z);
                // This runs only when nutation arguments were supplied. Otherwise the uncorrected
                // pole is used.
                pole.transform(precessionMatrix); // transform
            }

            // ecliptic pole
            assert (-198000.0 <= year && year <= 202000.0);

            // time-dependence computations
            double t = 0.01 * (year - 2000.0); // T
            double xb = 0.0, yb = 0.0;

            // compute mean values and long periodic terms
            for (int i = 0; i < periodicTable.length; i++) {
                // This sums the same periodic form as the equatorial loop, but over the ecliptic
                // table.
                double g = 6.283185307179586 * t * periodicFrequencyL[i];
                xb += periodicAmplitudeL[i] * Trig.sin(g + periodicPhaseL[i]);
                yb += periodicAmplitudeB[i] * Trig.sin(g + periodicPhaseB[i]);
            }
            double ttm = 1.0;
            for (int m = 0; m < secularTerms.length; m++) {
                xb += secularTerms[m][0] * ttm;
                yb += secularTerms[m][1] * ttm;
                ttm *= t;
            }
            // This is the same arcsecond-to-radian scaling as for the equatorial pole.
            xb *= 4.848136811095361e-06; yb *= 4.848136811095361e-06;

            // make position vector
            double sqrtu = Math.sqrt(Math.max(1.0 - xb*xb - yb*yb, 0.0)); // numerical roundoff can cause this to go negative
            // The ecliptic pole (xb, -yb, sqrtu) is tilted about the x axis by the fixed obliquity
            // into the equatorial frame.
            position.set(xb, -yb*cosObliquity - sqrtu*sinObliquity,
                         -yb*sinObliquity + sqrtu*cosObliquity);

            // create a new {e1, e2, e3} coordinate system
            crossTerm.copyFrom(pole).cross(position).normalize(); // pole x position
            // tangent is perpendicular to both the pole and crossTerm, completing the frame in the
            // order crossTerm, tangent, pole.
            tangent.copyFrom(pole).cross(crossTerm); // pole x crossTerm
            W.set(crossTerm.x, crossTerm.y, crossTerm.z,
                  tangent.x, tangent.y, tangent.z,
                  pole.x, pole.y, pole.z);

            // The transpose, multiply, transpose sequence follows the same frame-change pattern as
            // buildPoleMatrix.
            W.transpose();
            W.multiply(EclipticFrame.equatorialToEcliptic);
            W.transpose();

            // cache result
            lastTime = time;
            cachedMatrix2.set(W);
        }
        return W;
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final RotationModel copy() { return copyState(); }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return copyState(); }
}

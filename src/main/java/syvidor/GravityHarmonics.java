package syvidor;

/**
 * A spherical harmonic expansion of a gravity field.
 */
public final class GravityHarmonics implements Cloneable, Comparable {
    // ....................................................................................................... constants

    /** A shared instance with no gravity harmonics. */
    public static final GravityHarmonics EMPTY = new GravityHarmonics(0, Double.POSITIVE_INFINITY,
            new double[0], new double[0][0], new double[0][0]);

    // ...................................................................................................... variables

    /** The closest that another object can approach before the model becomes invalid. */
    double minDistance;

    /** The farthest that another object can be before the model becomes invalid. */
    double maxDistance;

    /** Zonal spherical harmonic coefficients Js. */
    double[] zonalCoefficients;

    /** Tesseral spherical harmonic coefficients Cs (cosine terms). */
    double[][] tesseralCosines;

    /** Tesseral spherical harmonic coefficients Ss (sine terms). */
    double[][] tesseralSines;

    // ............................................................................................. non-public state

    private boolean hasZonal;
    /**
     * Both flags are fixed at construction and are never updated if the arrays are later replaced
     * or edited.
     */
    public boolean hasTesseral;

    // ................................................................................................ constructors

    /**
     * Construct gravity harmonics with the given distance range, zonal and tesseral harmonic
     * coefficients.
     *
     * @throws IllegalArgumentException if {@code closestDistance} is greater than
     *                                  {@code farthestDistance}.
     */
    public GravityHarmonics(double closestDistance, double farthestDistance,
                            double[] zonalCoefficients,
                            double[][] tesseralCosines, double[][] tesseralSines) {
        // Equal distances are accepted. A NaN in either argument also passes, because any
        // comparison with NaN is false.
        if (closestDistance > farthestDistance) throw new IllegalArgumentException();
        this.minDistance = closestDistance;
        this.maxDistance = farthestDistance;
        // The arrays are stored as given, not copied, so later changes by the caller show up in
        // this object.
        this.zonalCoefficients = zonalCoefficients;
        this.tesseralCosines = tesseralCosines; this.tesseralSines = tesseralSines;
        // A null array throws NullPointerException here. A zero-length zonal array leaves hasZonal
        // false, as in EMPTY.
        hasZonal = zonalCoefficients.length > 0;
        // True if either tesseral array has any rows, even if every row is empty.
        hasTesseral = tesseralCosines.length > 0 || tesseralSines.length > 0;
    }

    // ........................................................................................... instance methods

    /** Release an obsolete object for garbage collection. */
    @Override
    protected final void finalize() throws Throwable { super.finalize(); }

    /** Display the contents of the harmonics. */
    @Override
    public final String toString() {
        StringBuilder b; (b = new StringBuilder()).append("minDistance = ").append(minDistance);
        b.append(", maxDistance = ").append(maxDistance);
        b.append(", zonal = ").append(hasZonal); b.append(", tesseral = ").append(hasTesseral);
        for (int i = 0; i < zonalCoefficients.length; i++)
            b.append("\nJs["+i+"] = ").append(zonalCoefficients[i]);
        for (int i = 0; i < tesseralCosines.length; i++)
        for (int j = 0; j < tesseralCosines[i].length; j++)
            b.append("\nCs["+i+"]["+j+"] = ").append(tesseralCosines[i][j]);
        for (int i = 0; i < tesseralSines.length; i++)
        for (int j = 0; j < tesseralSines[i].length; j++)
            b.append("\nSs["+i+"]["+j+"] = ").append(tesseralSines[i][j]);
        return b.toString();
    }

    /** Returns a copy not sharing the same data. */
    public final GravityHarmonics deepCopy() {
        try {
            // super.clone copies the distances and flags by value but still shares every array, so
            // each one is replaced below.
            GravityHarmonics copy = (GravityHarmonics)super.clone();
            copy.zonalCoefficients = zonalCoefficients.clone();
            // Cloning a double[][] copies only the row references, so the loop below clones each
            // row as well.
            copy.tesseralCosines = tesseralCosines.clone();
            for (int i = copy.tesseralCosines.length; --i >= 0; )
                copy.tesseralCosines[i] = copy.tesseralCosines[i].clone();
            copy.tesseralSines = tesseralSines.clone();
            for (int i = copy.tesseralSines.length; --i >= 0; )
                copy.tesseralSines[i] = copy.tesseralSines[i].clone();
            return copy;
        } catch (CloneNotSupportedException e) { throw new InternalError(); }
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return deepCopy(); }

    /** Orders harmonics by their maximum valid distance. */
    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException when o is not a GravityHarmonics.
        GravityHarmonics h = (GravityHarmonics)o;
        // Only maxDistance is compared, so models with the same maximum compare as equal.
        // Double.compare puts EMPTY's positive infinity after every finite value and NaN after
        // that.
        return Double.compare(maxDistance, h.maxDistance);
    }
}

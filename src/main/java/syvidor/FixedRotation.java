package syvidor;

/** A rotation model where the axis has a fixed direction. */
public final class FixedRotation extends RotationModel {
    private double poleRightAscension;
    private double poleDeclination;
    private Matrix3 poleMatrix;
    private Matrix3 inversePoleMatrix;

    /**
     * The default pole points along declination pi/2 with right ascension 0.
     */
    public FixedRotation() {
        poleRightAscension = 0;
        poleDeclination = 1.5707963267948966;
        poleMatrix = buildPoleMatrix(poleRightAscension, poleDeclination, new Matrix3());
        // This is stored as the transpose because getMatrix must return the transpose of
        // computeMatrix, as in RotationModel.
        inversePoleMatrix = new Matrix3(poleMatrix).transpose();
    }

    /** Display the rotation's pole ra and dec. */
    @Override
    public final String toString() {
        StringBuilder b; (b = new StringBuilder()).append("Fixed");
        b.append(": poleRightAscension = ").append(Math.toDegrees(poleRightAscension))
         .append(" degrees");
        b.append(", poleDeclination = ").append(Math.toDegrees(poleDeclination))
         .append(" degrees");
        return b.toString();
    }

    /** Returns a copy not sharing the same data. */
    private FixedRotation copyState() {
        FixedRotation copy = (FixedRotation)super.copy();
        // super.copy does not copy these two matrices, so the copy would otherwise share them.
        copy.poleMatrix = copy.poleMatrix.copy();
        copy.inversePoleMatrix = copy.inversePoleMatrix.copy();
        return copy;
    }

    /** Get the canonical name for this rotation model. */
    @Override
    public final String getName() { return "Fixed"; }

    /** Get the right ascension of the body's pole, which does not depend on {@code time}. */
    @Override
    public final double getPoleRightAscension(double time) { return poleRightAscension; }

    /** Get the declination of the body's pole, which does not depend on {@code time}. */
    @Override
    public final double getPoleDeclination(double time) { return poleDeclination; }

    /** Set {@code rwm} to the fixed pole matrix. */
    @Override
    public final Matrix3 computeMatrix(double time, Matrix3 rwm) {
        rwm.set(poleMatrix);
        return rwm;
    }

    /** Set {@code rwm} to the transpose of the fixed pole matrix. */
    @Override
    public final Matrix3 getMatrix(double time, Matrix3 rwm) {
        // The transpose is computed once in the constructor rather than on every call.
        rwm.set(inversePoleMatrix);
        return rwm;
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final RotationModel copy() { return copyState(); }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return copyState(); }
}

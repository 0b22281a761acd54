package syvidor;

/**
 * A rotation model built from Euler angles of Herget's coordinate system.
 */
public final class HergetRotation extends RotationModel {
    public HergetRotation() { }

    /** Return a summary of the rotation model. */
    @Override
    public final String toString() { return super.toString(); }

    /** Get the canonical name for this rotation model. */
    @Override
    public final String getName() { return "Herget"; }

    /** Compute the transpose of {@link #getMatrix(double, Matrix3)}. */
    @Override
    public final Matrix3 computeMatrix(double time, Matrix3 W) {
        // This works only because getMatrix is overridden below. The inherited getMatrix would
        // call back into this method without end.
        return getMatrix(time, W).transpose();
    }

    /** Compute Herget's matrix for {@code time} relative to the year 2000. */
    @Override
    public final Matrix3 getMatrix(double time, Matrix3 rwm) {
        time = secondsToJulianYear(time);
        // The start time is the requested year and the end time is 2000.
        computeHerget(time, 2000.0, rwm);
        // (rotate matrix from equator to ecliptic)
        rwm.multiply(EclipticFrame.equatorialToEcliptic);
        return rwm;
    }

    /**
     * Compute the Euler angles of Herget's coordinate system and make a matrix.
     */
    public static Matrix3 computeHerget(double startTime, double endTime, Matrix3 W) {
        double phi, theta, psi;

        // Each angle uses its own wrap range. Here the span is 22566.473 - (-19334.267) = 41900.74
        // years.
        double te = wrapAngle(startTime, -19334.267, 22566.473);
        double et = 0.001 * (wrapAngle(endTime, -19334.267, 22566.473) - te);
        double t = 0.001 * (te - 1900.0);
        // The polynomial is in millennia: t is measured from 1900 and et is the span from the
        // start year to the end year.
        phi = 4.848136811095278e-06 * et * (23042.53 + t*(139.75 + t*0.06) + et*(30.23 - t*0.27 + et*18.0));

        double tv = wrapAngle(startTime, -20515.891, 23295.077);
        et = 0.001 * (wrapAngle(endTime, -20515.891, 23295.077) - tv);
        t = 0.001 * (tv - 1900.0);
        theta = 4.848136811095278e-06 * et * (20046.85 - t*(85.33 + t*0.37) + et*(-42.67 - t*0.37 - et*41.8));

        double tm = wrapAngle(startTime, -20077.477, 21834.913);
        et = 0.001 * (wrapAngle(endTime, -20077.477, 21834.913) - tm);
        t = 0.001 * (tm - 1900.0);
        // psi adds a second-order term to phi, so it equals phi plus a small correction.
        psi = 4.848136811095278e-06 * et * et * (79.27 + t*0.66 + et*0.32) + phi;

        // A negative theta is made positive by adding pi to both phi and psi, which keeps theta in
        // [0, pi] as the assert below requires.
        if (theta < 0.0) {
            theta = -theta; phi += Math.PI; psi += Math.PI;
        }
        psi = MathUtil.normalizeAngle(psi);
        // A single addition of 2*pi is the only wrap applied to phi. The asserts check the
        // resulting ranges only when assertions are enabled.
        phi = 1.5707963267948966 - phi; if (phi < 0.0) phi += 6.283185307179586;
        psi = 4.71238898038469 - psi; if (psi < 0.0) psi += 6.283185307179586;
        assert (0.0 <= phi && phi < 6.283185307179586): "phi = " + phi;
        assert (0.0 <= theta && theta <= Math.PI): "theta = " + theta;
        assert (0.0 <= psi && psi < 6.283185307179586): "psi = " + psi;
        W.setEulerAngles(phi, theta, psi);
        return W;
    }

    /** Wrap a value into a given valid range. */
    private static double wrapAngle(double time, double jb, double je) {
        // Java's % keeps the sign of the dividend, so the branches below move the result into (jb,
        // je]. For example, 25000 with je = 22566.473 becomes 25000 - 41900.74 = -16900.74.
        double jt = je - jb, t = time % jt;
        if (t > je)
            t -= jt;
        else if (t <= jb)
            t += jt;
        return t;
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return (HergetRotation)super.copy(); }
}

package syvidor;

/**
 * A 3 x 3 matrix of doubles, set and read row by row. Rotations are passive (they turn the
 * axes, not the vectors); {@link #multiply(Matrix)} multiplies from the left.
 */
public final class Matrix3 implements Matrix {
    private double a, b, c, d, e, f, g, h, i;

    /** Creates an identity matrix. */
    public Matrix3() { setIdentity(); }

    /** Creates a matrix from its elements, row by row. */
    public Matrix3(double a, double b, double c, double d, double e, double f,
                   double g, double h, double i) {
        set(a, b, c, d, e, f, g, h, i);
    }

    /** Creates a copy of a matrix. */
    public Matrix3(Matrix m) { set(m); }

    /**
     * Creates the rotation from an orbit's own frame (x to the periapsis, z along the orbit's
     * pole) to the reference frame, from its node, inclination and argument of periapsis.
     */
    public Matrix3(Interval angles) {
        setEulerAngles(angles.node, angles.inclination, angles.argPeri).transpose();
    }

    public double a() { return a; }
    public double b() { return b; }
    public double c() { return c; }
    public double d() { return d; }
    public double e() { return e; }
    public double f() { return f; }
    public double g() { return g; }
    public double h() { return h; }
    public double i() { return i; }

    /** Sets the elements, row by row. */
    public Matrix3 set(double a, double b, double c, double d, double e, double f,
                       double g, double h, double i) {
        this.a = a; this.b = b; this.c = c;
        this.d = d; this.e = e; this.f = f;
        this.g = g; this.h = h; this.i = i;
        return this;
    }

    /** Copies the elements of another matrix. */
    public Matrix3 set(Matrix m) {
        return set(m.a(), m.b(), m.c(), m.d(), m.e(), m.f(), m.g(), m.h(), m.i());
    }

    public Matrix3 setIdentity() { return set(1, 0, 0, 0, 1, 0, 0, 0, 1); }

    /** Transposes this matrix in place. */
    public Matrix3 transpose() { return set(a, d, g, b, e, h, c, f, i); }

    /** Returns the inverse of this rotation (its transpose) as a new matrix. */
    public Matrix inverse() { return new Matrix3(this).transpose(); }

    /** Multiplies this matrix from the left: this := m * this. */
    public Matrix3 multiply(Matrix m) {
        return set(m.a()*a + m.b()*d + m.c()*g, m.a()*b + m.b()*e + m.c()*h, m.a()*c + m.b()*f + m.c()*i,
                   m.d()*a + m.e()*d + m.f()*g, m.d()*b + m.e()*e + m.f()*h, m.d()*c + m.e()*f + m.f()*i,
                   m.g()*a + m.h()*d + m.i()*g, m.g()*b + m.h()*e + m.i()*h, m.g()*c + m.h()*f + m.i()*i);
    }

    public Matrix3 copy() { return new Matrix3(this); }

    /** Sets the rotation of the axes by {@code angle} about the axis 0 (x), 1 (y) or 2 (z). */
    public Matrix3 setAxisRotation(double angle, int axis) {
        double s = Trig.sin(angle), co = Trig.cos(angle);
        switch (axis) {
        case 0:  return set(1, 0, 0, 0, co, s, 0, -s, co);
        case 1:  return set(co, 0, -s, 0, 1, 0, s, 0, co);
        default: return set(co, s, 0, -s, co, 0, 0, 0, 1);
        }
    }

    /**
     * Sets the rotation of the axes by phi about z, then theta about the new x, then psi about
     * the new z: Rz(psi) Rx(theta) Rz(phi).
     */
    public Matrix3 setEulerAngles(double phi, double theta, double psi) {
        double sf = Trig.sin(phi), cf = Trig.cos(phi);
        double st = Trig.sin(theta), ct = Trig.cos(theta);
        double sp = Trig.sin(psi), cp = Trig.cos(psi);
        return set(cp*cf - sp*ct*sf, cp*sf + sp*ct*cf, sp*st,
                   -sp*cf - cp*ct*sf, -sp*sf + cp*ct*cf, cp*st,
                   st*sf, -st*cf, ct);
    }

    /** Sets the rotation of the axes by the length of {@code v} (radians) about its direction. */
    public Matrix3 setRotation(Vector3 v) {
        double angle = Math.sqrt(v.lengthSquared());
        if (angle == 0.0) return setIdentity();
        double x = v.x / angle, y = v.y / angle, z = v.z / angle;
        double s = Trig.sin(angle), co = Trig.cos(angle), ve = 1.0 - co;
        return set(co + x*x*ve, x*y*ve + z*s, x*z*ve - y*s,
                   x*y*ve - z*s, co + y*y*ve, y*z*ve + x*s,
                   x*z*ve + y*s, y*z*ve - x*s, co + z*z*ve);
    }

    /**
     * Sets the rows to the radial, east and north unit vectors at the longitude and latitude of
     * {@code p}, so that the matrix turns reference coordinates into local ones.
     */
    public Matrix3 setFromSpherical(SphericalVector p) {
        double sl = Trig.sin(p.longitude), cl = Trig.cos(p.longitude);
        double sb = Trig.sin(p.latitude), cb = Trig.cos(p.latitude);
        return set(cb*cl, cb*sl, sb,
                   -sl, cl, 0,
                   -sb*cl, -sb*sl, cb);
    }
}

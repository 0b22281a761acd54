/*
 * A vector tied to a BodySet: every add or subtract applied to it is applied first to each body's
 * vector, so moving this vector moves all tracked bodies by the same offset. The add, subtract and
 * set overloads all funnel into add(double, double, double) and subtract(double, double, double).
 * The setters shift by the target minus the BodySet's center. setRaw calls the base set directly
 * instead of these overrides.
 */
package syvidor;

final class TrackedVector extends Vector3 {
    /**
     * Bodies moved along with this vector; it must be assigned before any tracked change.
     */
    private BodySet bodies;

    public TrackedVector(BodySet bodies) {
        super();
        this.bodies = bodies;
    }
    public TrackedVector(BodySet bodies, double x, double y, double z) {
        super();
        this.bodies = bodies;
        // The starting point moves no body; super(x, y, z) would reach set before bodies is set.
        setRaw(x, y, z);
    }

    /**
     * Routes through set, so copying also moves the bodies by rhs minus the center.
     */
    @Override
    public final Vector3 copyFrom(Vector3 rhs)
    {
        set(rhs.x, rhs.y, rhs.z);
        return this;
    }

    @Override
    public final void setX(double x)
    {
        subtract(bodies.getCenter().x, 0.0, 0.0);
        add(x, 0.0, 0.0);
    }

    @Override
    public final void setY(double y)
    {
        subtract(0.0, bodies.getCenter().y, 0.0);
        add(0.0, y, 0.0);
    }

    @Override
    public final void setZ(double z)
    {
        subtract(0.0, 0.0, bodies.getCenter().z);
        add(0.0, 0.0, z);
    }

    @Override
    public final void zero()
    {
        // The net effect moves this vector and the bodies by minus the center.
        subtract(bodies.getCenter());
        add(0.0, 0.0, 0.0);
    }

    @Override
    public final void setFrom(ReadableVector from)
    {
        // Shifts everything by from minus the center.
        subtract(bodies.getCenter());
        addVector(from);
    }

    @Override
    public final void set(double x, double y, double z)
    {
        subtract(bodies.getCenter());
        add(x, y, z);
    }

    @Override
    public final Vector3 addVector(ReadableVector rhs)
    {
        return add(rhs.getX(), rhs.getY(), rhs.getZ());
    }

    @Override
    public final Vector3 add(Vector3 rhs)
    {
        return add(rhs.getX(), rhs.getY(), rhs.getZ());
    }

    @Override
    public final Vector3 addScaled(ReadableVector rhs, double scalar)
    {
        return add(rhs.getX() * scalar, rhs.getY() * scalar, rhs.getZ() * scalar);
    }

    @Override
    public final Vector3 add(double x, double y, double z)
    {
        // Bodies are shifted first, from the last index to the first, then this vector's own
        // coordinates.
        for (int i = bodies.size(); --i >= 0; )
            bodies.get(i).getVector().add(x, y, z);
        super.add(x, y, z);
        return this;
    }

    @Override
    public final Vector3 subtract(ReadableVector rhs)
    {
        return subtract(rhs.getX(), rhs.getY(), rhs.getZ());
    }

    @Override
    public final Vector3 subtract(Vector3 rhs)
    {
        return subtract(rhs.getX(), rhs.getY(), rhs.getZ());
    }

    @Override
    public final Vector3 subtract(double x, double y, double z)
    {
        for (int i = bodies.size(); --i >= 0; )
            bodies.get(i).getVector().subtract(x, y, z);
        super.subtract(x, y, z);
        return this;
    }

    /**
     * Sets this vector to the center scaled by scalar, moving the bodies by that delta.
     */
    @Override
    public final Vector3 scale(double scalar)
    {
        // Goes through set, so the shift is scalar*center minus center; scalar 2 with center (1,
        // 0, 0) moves everything by (1, 0, 0).
        ReadableVector center = bodies.getCenter();
        set(center.getX() * scalar, center.getY() * scalar, center.getZ() * scalar);
        return this;
    }

    /**
     * Calls the base class set, bypassing the overrides above that move the bodies.
     */
    final void setRaw(double x, double y, double z)
    {
        super.set(x, y, z);
    }
}

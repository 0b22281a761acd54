package syvidor;

/**
 * Finds the points of bodies that appear under canvas pixels of a view.
 */
public final class PathProjector {

    /** The view whose canvas is looked through. */
    private final SceneContext context;

    /** Working vectors: the line of sight and the viewer's offset from the body's center. */
    private final Vector3 ray = new Vector3(), origin = new Vector3();

    /** Working matrix for the body's rotation. */
    private final Matrix3 rotation = new Matrix3();

    /**
     Creates a projector for a view.
     @param context the view.
     */
    public PathProjector(final SceneContext context) {
        this.context = context;
    }

    /**
     Returns the point of a body's spheroid that appears at a canvas pixel.
     @param shape the item of the body, at its position in the scene.
     @param time the time at which the body's rotation is taken.
     @param x the canvas x-coordinate.
     @param y the canvas y-coordinate.
     @return the nearest point of the surface on the line of sight, or null if the line misses
             the body or the body has no orientation model.
     */
    public final Point pointAt(final HitItem shape, final double time, final int x, final int y) {
        final PoleOrientation orientation;
        if ((orientation = shape.body.orientation) == null)
            return null;

        // The line of sight in view axes, turned back into scene axes by the transpose.
        final Matrix3 view = context.orientation;
        final double vx = x - 0.5 * context.width, vy = y - 0.5 * context.height;
        final double f = context.focalLength;
        ray.set(view.a() * vx + view.d() * vy + view.g() * f,
                view.b() * vx + view.e() * vy + view.h() * f,
                view.c() * vx + view.f() * vy + view.i() * f);
        origin.setFrom(context.position);
        origin.subtract(shape.position);

        // In body-fixed axes, with z scaled by a/b, the spheroid becomes a sphere of radius a.
        orientation.getPoleRotation(time, rotation);
        ray.transform(rotation);
        origin.transform(rotation);
        final double a = orientation.ellipsoid.equatorialRadius;
        final double ratio = a / orientation.ellipsoid.polarRadius;
        ray.z *= ratio;
        origin.z *= ratio;

        // Nearest root of |origin + t ray|² = a², with t > 0 in front of the viewer.
        final double qa = ray.lengthSquared(), qb = ray.getX() * origin.getX() +
                ray.getY() * origin.getY() + ray.getZ() * origin.getZ();
        final double disc = qb * qb - qa * (origin.lengthSquared() - a * a);
        if (disc < 0)
            return null;
        double t = (-qb - Math.sqrt(disc)) / qa;
        if (t < 0)
            t = (-qb + Math.sqrt(disc)) / qa;
        if (t < 0)
            return null;
        origin.addScaled(ray, t);

        // Back on the spheroid, z is divided by a/b. The geodetic latitude follows the surface
        // normal, whose z-component is (a/b)² times that of the position.
        final double px = origin.getX(), py = origin.getY();
        final double pz = origin.getZ() / ratio;
        return new Point(shape.body,
                         Math.atan2(pz * ratio * ratio, Math.sqrt(px * px + py * py)),
                         Math.atan2(py, px));
    }
}

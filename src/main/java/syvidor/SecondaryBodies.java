package syvidor;

/**
 * The secondary body of the scene, the Moon.
 */
public final class SecondaryBodies {

    /** The single instance. */
    public static final SecondaryBodies instance = new SecondaryBodies();

    /** The body's scene item, for the model to hold and keep at the body's position. */
    public final HitItem shape;

    private SecondaryBodies() {
        final Body body = new Body();
        body.id = 301;
        body.orientation = BodyModels.bodyForId(301);
        body.radius = body.orientation.ellipsoid.equatorialRadius;
        shape = new HitItem("Moon", body);
    }
}

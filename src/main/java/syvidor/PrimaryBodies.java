package syvidor;

/**
 * The primary body of the scene, the Earth, on which most places lie.
 */
public final class PrimaryBodies {

    /** The single instance. */
    public static final PrimaryBodies instance = new PrimaryBodies();

    /** The body's scene item, for the model to hold and keep at the body's position. */
    public final HitItem shape;

    private PrimaryBodies() {
        final Body body = new Body();
        body.id = 399;
        body.orientation = BodyModels.bodyForId(399);
        body.radius = body.orientation.ellipsoid.equatorialRadius;
        shape = new HitItem("Earth", body);
    }
}

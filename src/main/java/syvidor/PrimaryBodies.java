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
        shape = shapeOf(399, "Earth");
    }

    /**
     * A scene item for the body with the given code, with its shape and rotation from BodyModels;
     * the Moon's are its fullest models, its pole and meridian with their periodic terms.
     */
    static HitItem shapeOf(final int id, final String name) {
        final Body body = new Body();
        body.id = id;
        body.orientation = id == 301 ? BodyModels.buildMoon(new MoonRotation(), new LunarLongitude())
                                     : BodyModels.bodyForId(id);
        body.radius = body.orientation.ellipsoid.equatorialRadius;
        return new HitItem(name, body);
    }
}

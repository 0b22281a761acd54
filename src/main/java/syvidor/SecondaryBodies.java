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
        shape = PrimaryBodies.shapeOf(301, "Moon");
    }
}

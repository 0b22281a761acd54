package syvidor;

/**
 * An item of the scene: a named thing at a position, with a size.
 */
public class Item {

    /** The name shown for the item. */
    public String name;

    /** The position of the item's center in the scene, in metres. */
    public final Vector3 position = new Vector3();

    /** The radius in metres, or infinity for an item that surrounds the whole scene. */
    public double radius;

    /**
     Creates an item.
     @param name the name shown for the item.
     @param radius the radius, in metres.
     */
    public Item(final String name, final double radius) {
        this.name = name;
        this.radius = radius;
    }

    /**
     Returns the radius the item appears with on the canvas of a view.
     @param context the view.
     @return the apparent radius in pixels, or infinity for an item surrounding the scene.
     */
    public float getExtent(final SceneContext context) {
        if (radius == Double.POSITIVE_INFINITY)
            return Float.POSITIVE_INFINITY;
        return (float) (context.focalLength * radius / position.distance(context.position));
    }

    @Override
    public String toString() {
        return name;
    }
}

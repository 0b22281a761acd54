package syvidor;

/**
 * Where an item appears on the canvas of a view.
 */
public final class ProjectionState {

    /** The item's center in view axes, in metres. z is the depth along the line of sight. */
    public final Vector3 viewPosition = new Vector3();

    /** The canvas x-coordinate of the item's center, in pixels. */
    public float screenX;

    /** The canvas y-coordinate of the item's center, in pixels, growing downwards. */
    public float screenY;

    /** The radius of the projected item, in metres. */
    private double radius;

    /**
     Projects an item onto the canvas of a view with a pinhole camera.
     @param item the item to project.
     @param context the view.
     */
    public final void project(final HitItem item, final SceneContext context) {
        viewPosition.setFrom(item.position);
        viewPosition.subtract(context.position);
        viewPosition.transform(context.orientation);
        radius = item.radius;
        screenX = (float) (0.5 * context.width +
                           context.focalLength * viewPosition.x / viewPosition.z);
        screenY = (float) (0.5 * context.height +
                           context.focalLength * viewPosition.y / viewPosition.z);
    }

    /**
     Returns the squared radius of the last projected item on the canvas.
     @param context the view.
     @return the squared radius in square pixels, or infinity for an item surrounding the scene.
     */
    public final float getRadiusSquared(final SceneContext context) {
        final double pixels = context.focalLength * radius / viewPosition.z;
        return (float) (pixels * pixels);
    }
}

package syvidor;

/**
 * The current position, orientation and canvas of a view of the scene.
 */
public final class SceneContext {

    /** Where the viewer is. */
    public Viewpoint viewpoint = new Viewpoint();

    /** The viewpoint the view is fixed on. */
    public Viewpoint fixedViewpoint = new Viewpoint();

    /** Whether rise and set times allow for atmospheric refraction. */
    public boolean refractionEnabled;

    /** The focal length of the view, in pixels. */
    public double focalLength;

    /** The canvas width, in pixels. */
    public int width;

    /** The canvas height, in pixels. */
    public int height;

    /** The viewer's position in the scene, in metres. */
    public final Vector3 position = new Vector3();

    /**
     The rotation from scene axes to view axes: x to the right of the canvas, y down the canvas, z
     along the line of sight, a right-handed frame like the scene's, so the canvas shows the sky
     unmirrored.
     */
    public final Matrix3 orientation = new Matrix3();

    /**
     Creates a view looking along the scene's z axis.
     @param width the canvas width, in pixels.
     @param height the canvas height, in pixels.
     @param focalLength the focal length, in pixels.
     */
    public SceneContext(final int width, final int height, final double focalLength) {
        this.width = width;
        this.height = height;
        this.focalLength = focalLength;
    }
}

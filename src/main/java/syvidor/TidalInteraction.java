package syvidor;

/**
 * Scratch space for the tidal exchange of velocity between the Earth and the Moon.
 */
public final class TidalInteraction {
    public Vector3 offset = new Vector3();
    public Matrix3 rotation = new Matrix3();
    public Vector3 velocity = new Vector3();

    public TidalInteraction() {
    }
}

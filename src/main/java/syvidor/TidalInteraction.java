package syvidor;

/**
 * Scratch space for the tidal exchange of velocity between the Earth and the Moon.
 */
public final class TidalInteraction {
    public Vector32 offset = new Vector32();
    public Matrix3 rotation = new Matrix3();
    public Vector32 velocity = new Vector32();

    public TidalInteraction() {
    }
}

package syvidor;

/**
 * A frame change: a rotation followed by an offset.
 *
 * @see Vector3#addState
 */
public interface StateView {
    Matrix getRotation();

    ReadableVector getOffset();
}

package syvidor;

/**
 * A frame change: a rotation followed by an offset.
 *
 * @see Vector32#addState
 */
public interface StateView {
    Matrix getRotation();

    ReadableVector getOffset();
}

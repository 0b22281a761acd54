package syvidor;

/**
 * Values that can be carried into another frame: rotated by a matrix and shifted by an offset.
 */
public interface Transformable {
    /** Multiplies every vector of this object by the matrix, in place. */
    void transform(Matrix matrix);

    /** Adds the offset to this object's position, in place. */
    void add(ReadableVector offset);
}

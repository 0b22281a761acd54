package syvidor;

/**
 * A force between two bodies, applied through the offsets of both.
 */
public interface PairInteraction
{
    void applyInteraction(Body2 a, Body2 b);
}

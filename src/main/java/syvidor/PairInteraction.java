/*
 * A force evaluated for two nodes and applied to both.
 */
package syvidor;

public interface PairInteraction
{
    void applyInteraction(Node a, Node b);
}

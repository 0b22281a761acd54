package syvidor;

/**
 * Change of b's state relative to a over a step: the position change beyond the straight drift
 * (x, y, z) and the velocity change (vx, vy, vz).
 */
public final class Impulse {
    public double x, y, z;
    public double vx, vy, vz;
}

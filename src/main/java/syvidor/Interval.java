package syvidor;

/**
 * The three orientation angles of an orbit, in radians: the ascending node, the inclination
 * and the argument of periapsis.
 */
public final class Interval {
    public double node;
    public double inclination;
    public double argPeri;

    public Interval(double node, double inclination, double argPeri) {
        this.node = node;
        this.inclination = inclination;
        this.argPeri = argPeri;
    }
}

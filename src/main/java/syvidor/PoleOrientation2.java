package syvidor;

/**
 * A pole orientation given as right ascension and declination over time.
 */
public interface PoleOrientation2 extends Cloneable {

	/**
	 * Compute the right ascension of the pole at the given time.
	 */
	public double getPoleRightAscension(double time);

	/**
	 * Compute the declination of the pole at the given time.
	 */
	public double getPoleDeclination(double time);

	/** Returns a deep copy not sharing the same data. */
	public PoleOrientation2 copy();
}

package syvidor;

/**
 * The rotation of a body's prime meridian over time.
 */
public interface PrimeMeridian extends Cloneable {

	/**
	 * Compute the angle of the prime meridian, in radians, at the given time.
	 */
	public double getAngle(double time);

	/**
	 * Compute the rate of the prime meridian angle, in radians per second, at the given time.
	 */
	public double getRate(double time);

	/** Returns a deep copy not sharing the same data. */
	public PrimeMeridian copy();
}

package syvidor;

import java.util.Arrays;

/**
 * A celestial body has
 * <ul>
 * <li>an ellipsoidal model,</li>
 * <li>precession and prime meridian rotation models, and</li>
 * <li>spherical harmonic models, each valid over its own range.</li>
 * </ul>
 */
public class CelestialBody implements Cloneable {
	/** Ellipsoid describing the geometry of the surface. */
	public BodyDescription ellipsoid;
	
	/** Model for rotation (precession) of the spin axis. */
	public RotationModel precession;
	
	/** Model for rotation of the prime meridian. */
	private PrimeMeridian primeMeridian;
	
	/** Maximum distance at which this model is valid. */
	public double maxDistance;
	
	/** Spherical harmonic models, defined over different ranges. */
	private GravityHarmonics[] segments;

	/**
	 * Constructs a celestial body.
	 * Sorts the {@code segments} param in place.
	 * @param ellipsoid the geometry of the surface
	 * @param precession the model for rotation (precession) of the spin axis
	 * @param primeMeridian the model for rotation of the prime meridian
	 * @param maxDistance maximum distance at which this model is valid
	 * @param segments spherical harmonic models
	 */
	public CelestialBody(
			BodyDescription ellipsoid,
			RotationModel precession,
			PrimeMeridian primeMeridian,
			double maxDistance,
			GravityHarmonics... segments) {
		// The segments array is stored without copying, so it stays shared with the caller.
		this.ellipsoid = ellipsoid;
		this.precession = precession;
		this.primeMeridian = primeMeridian;
		this.maxDistance = maxDistance;
		this.segments = segments;
		// The sort reorders the caller's array in place. Every element must be Comparable, or
		// Arrays.sort throws ClassCastException. A null array throws NullPointerException, and an
		// empty array is accepted.
		Arrays.sort(segments);
		if (segments.length > 0) {
			double outerLimit = segments[segments.length - 1].maxDistance;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Radii are printed in kilometres, while maxDistance is printed unscaled.
		sb.
			append("equatorialRadius = ").append(0.001 * ellipsoid.equatorialRadius).append(" km").
			append(", polarRadius = ").append(0.001 * ellipsoid.polarRadius).append(" km").
			append(", precession = ").append(precession).
			append(", primeMeridian = ").append(primeMeridian).
			append(", maxDistance = ").append(maxDistance);
		return sb.toString();
	}
	
	/**
	 * Clones everything...
	 * @return a totally separate copy of everything in this object
	 */
	public CelestialBody deepCopy() {
		try {
			// super.clone is shallow. Each reference field below is replaced so that the copy
			// shares no object with this one, and maxDistance is copied by the clone itself.
			CelestialBody that = (CelestialBody) super.clone();
			
			that.ellipsoid = that.ellipsoid.copy();
			that.precession = that.precession.copy();
			that.primeMeridian = that.primeMeridian.copy();
			// The array is cloned first so that replacing its elements leaves this object's array
			// untouched.
			that.segments = that.segments.clone();
			for (int i = that.segments.length; --i >= 0;) {
				that.segments[i] = that.segments[i].deepCopy();
			}
			
			return that;
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so super.clone cannot throw here.
			throw new InternalError();
		}
	}

	public final double[] zonalCoefficients(double d) {
		// The segment's own array is returned, so writing to it changes the model.
		return segmentAt(d).zonalCoefficients;
	}

	public final double[][] cosineCoefficients(double d) {
		return segmentAt(d).tesseralCosines;
	}

	public final double[][] sineCoefficients(double d) {
		return segmentAt(d).tesseralSines;
	}

	public final double poleRightAscensionAt(double d) {
		return precession.getPoleRightAscension(d);
	}

	public final double poleDeclinationAt(double d) {
		return precession.getPoleDeclination(d);
	}

	public final Vector3 precessionAt(double d, Vector3 s) {
		return precession.getPoleVector(d, s);
	}

	public final double poleZAt(double d) {
		return precession.getPoleZ(d);
	}

	public final double primeMeridianAngleAt(double d) {
		return primeMeridian.getAngle(d);
	}

	public final double primeMeridianRateAt(double d) {
		return primeMeridian.getRate(d);
	}
	
	/**
	 * Finds the harmonic model whose range contains {@code d},
	 * or {@link GravityHarmonics#EMPTY} if there is none.
	 */
	public final GravityHarmonics segmentAt(double d) {
		// Ranges are half-open, [minDistance, maxDistance). The scan runs from the last sorted
		// segment backwards, so where ranges overlap, the later one wins. A NaN distance, or one
		// outside every range, yields EMPTY.
		for (int i = segments.length; --i >= 0;) {
			if (segments[i].minDistance <= d && d < segments[i].maxDistance) {
				return segments[i];
			}
		}
		return GravityHarmonics.EMPTY;
	}

	@Override
	public Object clone() {
		return deepCopy();
	}
}

package syvidor;

/**
 * A single body: an inactive node of a CompositeBody list. code is the body code (10 Sun, 199
 * Mercury, 301 Moon, 399 Earth ... 999 Pluto, 0..9 barycentres). radius is the physical radius;
 * orientation is null when the body has no shape.
 */
public final class LeafNode extends Node {
    public int code;
    public double radius;
    public double crossSection;
    public double densityFactor;
    public PoleOrientation orientation;

    public LeafNode() {
	super();
    }
    @Override
    public final double getCrossSection() {
	return this.crossSection;
    }
    @Override
    public final double getDensityFactor() {
	return this.densityFactor;
    }
    /**
     * True when the two bodies touch, that is their distance is at most the sum of the radii.
     */
    public final boolean isNear(LeafNode b) {
	double r = this.radius + b.radius;
	return distanceSquared(b) <= r * r;
    }
    /**
     * True when the relative radial velocity is negative.
     */
    public final boolean isApproaching(LeafNode b) {
	double dx = b.state.positionX - this.state.positionX;
	double dy = b.state.positionY - this.state.positionY;
	double dz = b.state.positionZ - this.state.positionZ;
	return dx * (b.state.velocityX - this.state.velocityX)
	    + dy * (b.state.velocityY - this.state.velocityY)
	    + dz * (b.state.velocityZ - this.state.velocityZ) < 0.0;
    }
}

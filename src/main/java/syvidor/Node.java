/*
 * Holds one body's data for the tree: mass, a position and velocity state with a single save slot,
 * an acceleration vector, parent and child links, a sort key and a three-part offset. Accessors
 * read and write state components directly or through PhaseVector's add and subtract helpers.
 * Callers such as RadiationForces accumulate offsets, and the offsets reach velocity only when
 * addOffsetToVelocity is called with a scale factor. Subclasses supply the cross section and
 * density factor that effectiveMass combines with both masses, and distanceSquared, distanceTo and
 * separationRatio give geometry relative to other nodes.
 */
package syvidor;

/**
 * Base node of the body tree, a LeafNode or a CompositeBody. state holds position and velocity.
 * offset* accumulate position-like corrections that addOffsetToVelocity applies to velocity.
 */
public abstract class Node {
    public double mass = 0.0;
    public PhaseVector state = new PhaseVector();
    public boolean active = false;
    public Node parent = null;
    public Node child = null;
    public PhaseVector accel = new PhaseVector();
    private PhaseVector prevState = new PhaseVector();
    /**
     * Ordering key read by BodyComparator, which sorts nodes in ascending order of this value,
     * with equal keys comparing as 0.
     */
    double sortKey;
    double offsetX = 0.0,  offsetY = 0.0,  offsetZ = 0.0;
    PhaseVector savedState = new PhaseVector();
    private PhaseVector scratch = new PhaseVector();
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    public final double getMass() {
	return this.mass;
    }
    public final double getY() {
	return this.state.positionY;
    }
    public final double getZ() {
	return this.state.positionZ;
    }
    public final double getVx() {
	return this.state.velocityX;
    }
    public final double getVy() {
	return this.state.velocityY;
    }
    public final double getVz() {
	return this.state.velocityZ;
    }
    public final void setX(double value) {
	this.state.positionX = value;
    }
    public final void setY(double value) {
	this.state.positionY = value;
    }
    public final void setZ(double value) {
	this.state.positionZ = value;
    }
    public final void setVx(double value) {
	this.state.velocityX = value;
    }
    public final void setVy(double value) {
	this.state.velocityY = value;
    }
    public final void setVz(double value) {
	this.state.velocityZ = value;
    }
    public final void negateVelocity() {
	this.state.velocityX = -this.state.velocityX;
	this.state.velocityY = -this.state.velocityY;
	this.state.velocityZ = -this.state.velocityZ;
    }
    public final void addToX(double d) {
	this.state.addPositionX(d);
    }
    public final void addToY(double d) {
	this.state.addPositionY(d);
    }
    public final void addToZ(double d) {
	this.state.addPositionZ(d);
    }
    public final void addToVx(double d) {
	this.state.addVelocityX(d);
    }
    public final void addToVy(double d) {
	this.state.addVelocityY(d);
    }
    public final void addToVz(double d) {
	this.state.addVelocityZ(d);
    }
    public final void subtractX(double d) {
	this.state.subtractPositionX(d);
    }
    public final void subtractY(double d) {
	this.state.subtractPositionY(d);
    }
    public final void subtractZ(double d) {
	this.state.subtractPositionZ(d);
    }
    public final void subtractVx(double d) {
	this.state.subtractVelocityX(d);
    }
    public final void subtractVy(double d) {
	this.state.subtractVelocityY(d);
    }
    public final void subtractVz(double d) {
	this.state.subtractVelocityZ(d);
    }
    public final void clearOffset() {
	this.offsetX = this.offsetY = this.offsetZ = 0.0;
    }
    public final void copyOffsetFrom(Node b) {
	this.offsetX = b.offsetX;
	this.offsetY = b.offsetY;
	this.offsetZ = b.offsetZ;
    }
    public final void addOffset(double x, double y, double z) {
	this.offsetX += x; this.offsetY += y; this.offsetZ += z;
    }
    public final void subtractOffset(double x, double y, double z) {
	this.offsetX -= x; this.offsetY -= y; this.offsetZ -= z;
    }
    /**
     * Adds offset times f to velocity and leaves the offset in place, so a second call applies it
     * again; example: offsetX 2.0 and f 0.5 raise velocityX by 1.0.
     */
    public final void addOffsetToVelocity(double f) {
	this.state.addVelocityX(this.offsetX * f);
	this.state.addVelocityY(this.offsetY * f);
	this.state.addVelocityZ(this.offsetZ * f);
    }
    /**
     * Restores state from the copy saved by saveState. There is only one saved copy, so
     * each save must be restored before the next save.
     */
    public final void restoreState() {
	this.state.copyFrom(this.savedState);
    }
    public final void saveState() {
	this.state.copyTo(this.savedState);
    }
    public abstract double getCrossSection();
    public abstract double getDensityFactor();
    /** Returns the sum of both masses, reduced by each body's cross section
     * times the other body's density factor.
     */
    public final double effectiveMass(Node b) {
	double l2 = this.mass + b.mass, d;
	d = this.getCrossSection();
	assert d >= 0.0 : d;
	if (d > 0.0)
	    l2 -= d * b.getDensityFactor();
	d = b.getCrossSection();
	assert d >= 0.0 : d;
	if (d > 0.0)
	    l2 -= d * this.getDensityFactor();
	return l2;
    }
    /**
     * Clears only this node's own fields; other nodes whose parent or child fields point here keep
     * those links.
     */
    public void reset() {
	this.mass = 0.0;
	this.state.clear();
	this.active = false;
	this.parent = null; this.child = null; this.accel.clear();
	this.prevState.clear();
	this.sortKey = 0.0;
	this.clearOffset();
	this.savedState.clear(); this.scratch.clear();
    }
    public final double distanceTo(LeafNode b) {
	return Math.sqrt(distanceSquared(b));
    }
    public final double distanceSquared(Node b) {
	double x = b.state.positionX - this.state.positionX;
	double y = b.state.positionY - this.state.positionY;
	double z = b.state.positionZ - this.state.positionZ;
	return x * x + y * y + z * z;
    }
    /**
     * Equals the tangent of half the angle between the vectors to end1 and end2: 0 when they point
     * the same way, 1 at a right angle, and large near opposite. Example: this at the origin, end1
     * (1,0,0) and end2 (0,2,0) give diff (2,-2,0) and sum (2,2,0), both squared 8, so the result
     * is 1. When the weighted sum is zero, as when this sits on an endpoint or on the segment
     * between them, it returns 1.0.
     */
    public final double separationRatio(LeafNode end1, LeafNode end2) {
	// ratio of the lengths of the difference and the sum of the vectors to the
	// end points, each weighted by the other's length:
	double x0 = end1.state.positionX - this.state.positionX;
	double y0 = end1.state.positionY - this.state.positionY;
	double z0 = end1.state.positionZ - this.state.positionZ;
	double x1 = end2.state.positionX - this.state.positionX;
	double y1 = end2.state.positionY - this.state.positionY;
	double z1 = end2.state.positionZ - this.state.positionZ;
	double length0 = distanceTo(end1);
	double length1 = distanceTo(end2);
	// calculate the weighted difference and square it:
	double diffX = length1 * x0 - length0 * x1;
	double diffY = length1 * y0 - length0 * y1;
	double diffZ = length1 * z0 - length0 * z1;
	double diffSq = diffX * diffX + diffY * diffY + diffZ * diffZ;
	// calculate the weighted sum and square it:
	double sumX = length1 * x0 + length0 * x1;
	double sumY = length1 * y0 + length0 * y1;
	double sumZ = length1 * z0 + length0 * z1;
	double sumSq = sumX * sumX + sumY * sumY + sumZ * sumZ;
	if (sumSq > 0.0)
	    return Math.sqrt(diffSq / sumSq);
	return 1.0;
    }
}

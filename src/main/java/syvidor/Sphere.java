package syvidor;

/** Bounding sphere around a body's motion over the current step. */
final class Sphere {
    LeafNode body;
    double x, y, z;
    double radius;
    double vx, volume;
    private Simulation simulation;
    /** Creates a sphere for the given simulation. */
    public Sphere(Simulation simulation) {
	super();
	this.simulation = simulation;
    }

    /** Returns: <code>true</code> if this sphere overlaps a specified box. */
    public final boolean overlapsBox(Box g) {
	// calculate the center's distance beyond the box's half-extent in each dimension ...
	double d;
	// Each tooBig value is negative when the centre lies inside the box's extent on that axis.
	// Only positive values add to the squared distance below.
	double tooBigX, tooBigY, tooBigZ;
	if ((d = this.x - g.centerX) < 0.0)
	    d = -d;
	// These per-axis rejections are cheap but not enough on their own. A sphere can pass all three
	// and still miss the box near a corner or edge.
	if ((tooBigX = d - g.halfX) > this.radius)
	    // ... if any are more than the sphere's radius, it isn't:
	    return false;
	if ((d = this.y - g.centerY) < 0.0)
	    d = -d;
	if ((tooBigY = d - g.halfY) > this.radius)
	    return false;
	if ((d = this.z - g.centerZ) < 0.0)
	    d = -d;
	if ((tooBigZ = d - g.halfZ) > this.radius)
	    return false;
	// ... but then check the squared distance to the nearest point of the box:
	d = 0.0;
	if (tooBigX > 0.0)
	    d += tooBigX * tooBigX; // outside in x
	if (tooBigY > 0.0)
	    d += tooBigY * tooBigY; // outside in y
	if (tooBigZ > 0.0)
	    d += tooBigZ * tooBigZ; // outside in z
	// The comparison is strict, so a sphere that only touches the box does not count, and a zero
	// radius never overlaps.
	if (d < this.radius * this.radius)
	    return true;
	return false;
    }

    /** Returns: <code>true</code> if this sphere overlaps a specified sphere. */
    public final boolean overlaps(Sphere orb) {
	// sum of the radii:
	double tooBig = this.radius + orb.radius;
	// calculate the distance between the centers in each dimension ...
	double dx;
	// The per-axis tests treat the other sphere as a cube, so spheres near a diagonal pass them.
	// The squared-distance test below decides those cases.
	if ((dx = this.x - orb.x) < 0.0)
	    dx = -dx;
	if (dx > tooBig)
	    // ... if any is more than the sum of the radii, they don't overlap:
	    return false;
	double dy;
	if ((dy = this.y - orb.y) < 0.0)
	    dy = -dy;
	if (dy > tooBig)
	    return false;
	double dz;
	if ((dz = this.z - orb.z) < 0.0)
	    dz = -dz;
	if (dz > tooBig)
	    return false;
	// ... but then compare the squared distance between the centers:
	if (dx * dx + dy * dy + dz * dz < tooBig * tooBig)
	    return true;
	return false;
    }

    @Override
    protected final void finalize() throws Throwable {
	super.finalize();
    }

    @Override
    public final String toString() {
	return this.body.toString();
    }

    /** Updates the center and radius from the body's state. */
    public final void update() {
	double dx, dy, dz; // partial deltas
	// The assertion requires 0 <= elapsed < duration <= 1.
	assert 0.0 <= this.simulation.elapsed && this.simulation.elapsed < this.simulation.duration && 
	    this.simulation.duration <= 1.0 : this.simulation.elapsed + " : " + this.simulation.duration;
	LeafNode body = this.body;
	// With one delta d, the centre is at position + d and the radius is |d|. That puts the current
	// position on the sphere's surface, before the body radius is added.
	if (this.simulation.elapsed == 0.0) {
	    // partial deltas:
	    dx = body.state.velocityX-this.simulation.originX;
	    dx *= this.simulation.positionCoef;
	    dx += this.simulation.velocityCoef * body.accel.positionX;
	    dy = body.state.velocityY-this.simulation.originY;
	    dy *= this.simulation.positionCoef;
	    dy += this.simulation.velocityCoef * body.accel.positionY;
	    dz = body.state.velocityZ-this.simulation.originZ;
	    dz *= this.simulation.positionCoef;
	    dz += this.simulation.velocityCoef * body.accel.positionZ;
	    // solve for updated body position:
	    this.x = body.state.positionX+dx;
	    this.y = body.state.positionY+dy;
	    this.z = body.state.positionZ+dz;
	} else {
	    // partial deltas for the start and end of the interval:
	    double halfDX = (body.state.velocityX-this.simulation.originX) * this.simulation.halfPositionCoef + this.simulation.halfVelocityCoef * body.accel.positionX;
	    double halfDY = (body.state.velocityY-this.simulation.originY) * this.simulation.halfPositionCoef + this.simulation.halfVelocityCoef * body.accel.positionY;
	    double halfDZ = (body.state.velocityZ-this.simulation.originZ) * this.simulation.halfPositionCoef + this.simulation.halfVelocityCoef * body.accel.positionZ;
	    // The sphere's diameter runs from position + 2*halfD to position + 2*d. For example,
	    // halfDX = 1 and dx = 3 give centre x = position + 4 and a half-delta of 2 (range +2..+6).
	    dx = (body.state.velocityX-this.simulation.originX) * this.simulation.positionCoef + this.simulation.velocityCoef * body.accel.positionX;
	    dy = (body.state.velocityY-this.simulation.originY) * this.simulation.positionCoef + this.simulation.velocityCoef * body.accel.positionY;
	    dz = (body.state.velocityZ-this.simulation.originZ) * this.simulation.positionCoef + this.simulation.velocityCoef * body.accel.positionZ;
	    // solve for updated body position:
	    this.x = body.state.positionX+(halfDX+dx);
	    this.y = body.state.positionY+(halfDY+dy);
	    this.z = body.state.positionZ+(halfDZ+dz);
	    // solve for half-deltas:
	    dx -= halfDX;
	    dy -= halfDY;
	    dz -= halfDZ;
	}
	// solve for radius and volume:
	this.radius = Math.sqrt(dx * dx + dy * dy + dz * dz) + body.radius;
	// 4.18879... is 4π/3, so this is the volume of a ball of this radius.
	this.volume = 4.1887902047863905 * this.radius * this.radius * this.radius;
    }

}

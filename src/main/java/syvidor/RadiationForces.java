/*
 * Computes a three-part perturbing acceleration on the bounds and center pair from the sun's
 * position and stores it as offsets on those two nodes. applyForces rotates the
 * center-minus-bounds vector into the frame from bounds.orientation. Then, three times, it saves
 * clock, bounds and center, advances them with PairwiseGravity.applyStep, reads the sun and bounds
 * positions and restores the saved states. Each sampled sun-minus-bounds vector is rotated about z
 * by a fixed angle and turned into one term. The summed vector is rotated back and split between
 * the two bodies by the scaleA to scaleB ratio.
 */
package syvidor;

/** Perturbing accelerations on a pair of bodies from a third body's position
 * at three time offsets, shared between the pair by mass. */
public final class RadiationForces {
    private static final double scaleA;
    private static final double scaleB;
    private static final double coefC, coefD, coefE, coefF;
    private static final double coefG, coefH, coefI, coefJ;
    private static final double coefK, coefL, coefM, coefN;

    /**
     * rotation, tmpVecA and tmpVecB are per-instance scratch that every call overwrites, so one
     * instance must not run applyForces on two threads at once.
     */
    private Matrix3 rotation = new Matrix3();
    private AbstractCollider radiationModel = new DefaultCollider();
    private PairwiseGravity pointingForce = new PairwiseGravity();
    private Vector3 tmpVecA = new Vector3();
    private Vector3 tmpVecB = new Vector3();

    static {
	// Only ratios of scaleA and scaleB are used below, in strength and in each body's share of the
	// result.
	scaleA = 8.887692445125634e-10 * MathUtil.unitScale(1.495978707E11) / MathUtil.timeScale(86400.0);
	scaleB = 1.093189450742374e-11 * MathUtil.unitScale(1.495978707E11) / MathUtil.timeScale(86400.0);
	// rotations about the z axis:
	coefC = Trig.cos(-0.0);
	coefD = Trig.sin(-0.0);
	coefE = -coefD;
	coefF = coefC;
	// Each group of four coefficients fills a 2x2 matrix applied to the sampled vector's x and y
	// as x' = C x + D y and y' = E x + F y, with E = -D and F = C, while z is left unchanged.
	coefG = Trig.cos(-0.04639113869263381);
	coefH = Trig.sin(-0.04639113869263381);
	coefI = -coefH;
	coefJ = coefG;
	coefK = Trig.cos(-0.015973360895694157);
	coefL = Trig.sin(-0.015973360895694157);
	coefM = -coefL;
	coefN = coefK;
    }

    @Override
    protected final void finalize() throws Throwable {
	super.finalize();
    }
    @Override
    public final String toString() {
	return getClass().getName();
    }

    /**
     * Center and bounds must not coincide, nor sun and bounds at any sampled time, or invRSq and
     * the divisions by r5 and p5 become infinite. Offsets are added to rather than replaced, so
     * repeated calls accumulate until clearOffset.
     */
    public final void applyForces(LeafNode clock, 
                                  LeafNode bounds, 
                                  LeafNode center, 
                                  LeafNode sun, 
                                  double interval, 
                                  boolean reverse) {
	bounds.orientation.getPoleRotation(interval, this.rotation);
	// center relative to bounds, in the transformed frame:
	this.tmpVecA.set(center.state.positionX, center.state.positionY, center.state.positionZ);
	this.tmpVecA.subtract(bounds.state.positionX, bounds.state.positionY, bounds.state.positionZ);
	this.tmpVecA.transform(this.rotation);
	double x = this.tmpVecA.x;
	double y = this.tmpVecA.y;
	double z = this.tmpVecA.z;
	double rhoSq = x * x + y * y;
	double zSq = z * z;
	double rSq = rhoSq + zSq;
	double invRSq = 1.0 / rSq;
	double r5 = rSq * rSq * Math.sqrt(rSq);
	// strength grows with sun.mass and falls with the fifth power of the center-to-bounds
	// distance; example: doubling that distance divides it by 32.
	double strength = 1.5 * ((scaleA + scaleB) / scaleA) * 1.0555261062078843E34 * sun.mass / r5;

	// first term: sun relative to bounds after a time offset; the bodies' state is restored afterwards
	double dt = reverse ? 5529.6 : -5529.6;
	// The order matters. State is saved into savedState, the three bodies are stepped by dt,
	// positions are read, and then state is restored. Reading after restoreState would give the
	// unstepped positions.
	clock.saveState();
	bounds.saveState();
	center.saveState();
	PairwiseGravity.applyStep(clock, bounds, center, dt);
	double sunX = sun.state.positionX;
	double sunY = sun.state.positionY;
	double sunZ = sun.state.positionZ;
	double boundsX = bounds.state.positionX;
	double boundsY = bounds.state.positionY;
	double boundsZ = bounds.state.positionZ;
	clock.restoreState();
	bounds.restoreState();
	center.restoreState();
	this.tmpVecA.set(sunX, sunY, sunZ);
	this.tmpVecA.subtract(boundsX, boundsY, boundsZ);
	this.tmpVecA.transform(this.rotation);
	double px = coefC * this.tmpVecA.x + coefD * this.tmpVecA.y;
	double py = coefE * this.tmpVecA.x + coefF * this.tmpVecA.y;
	double pz = this.tmpVecA.z;
	double pRhoSq = px * px + py * py;
	double pzSq = pz * pz;
	double pSq = pRhoSq + pzSq;
	double p5 = pSq * pSq * Math.sqrt(pSq);
	double radial = 5.0 * (zSq * pzSq + rhoSq * 0.5 * pRhoSq) * invRSq - pSq;
	double termX = pRhoSq * x - radial * x;
	double termY = pRhoSq * y - radial * y;
	double termZ = pzSq * 2.0 * z - radial * z;
	double weight = strength * 0.335 / p5;
	double forceX = 0.0 + weight * termX;
	double forceY = 0.0 + weight * termY;
	double forceZ = 0.0 + weight * termZ;

	// second term:
	dt = reverse ? -3801.599999999999 : 3801.599999999999;
	clock.saveState();
	bounds.saveState();
	center.saveState();
	PairwiseGravity.applyStep(clock, bounds, center, dt);
	sunX = sun.state.positionX;
	sunY = sun.state.positionY;
	sunZ = sun.state.positionZ;
	boundsX = bounds.state.positionX;
	boundsY = bounds.state.positionY;
	boundsZ = bounds.state.positionZ;
	clock.restoreState();
	bounds.restoreState();
	center.restoreState();
	this.tmpVecA.set(sunX, sunY, sunZ);
	this.tmpVecA.subtract(boundsX, boundsY, boundsZ);
	this.tmpVecA.transform(this.rotation);
	px = coefG * this.tmpVecA.x + coefH * this.tmpVecA.y;
	py = coefI * this.tmpVecA.x + coefJ * this.tmpVecA.y;
	pz = this.tmpVecA.z;
	pSq = px * px + py * py + pz * pz;
	p5 = pSq * pSq * Math.sqrt(pSq);
	double dot = x * px + y * py;
	radial = z * 10.0 * pz * dot * invRSq;
	termX = z * 2.0 * pz * px - radial * x;
	termY = z * 2.0 * pz * py - radial * y;
	termZ = dot * 2.0 * pz - radial * z;
	weight = strength * 0.32 / p5;
	forceX = forceX + weight * termX;
	forceY = forceY + weight * termY;
	forceZ = forceZ + weight * termZ;

	// third term:
	dt = reverse ? -8640.0 : 8640.0;
	clock.saveState();
	bounds.saveState();
	center.saveState();
	PairwiseGravity.applyStep(clock, bounds, center, dt);
	sunX = sun.state.positionX;
	sunY = sun.state.positionY;
	sunZ = sun.state.positionZ;
	boundsX = bounds.state.positionX;
	boundsY = bounds.state.positionY;
	boundsZ = bounds.state.positionZ;
	clock.restoreState();
	bounds.restoreState();
	center.restoreState();
	this.tmpVecA.set(sunX, sunY, sunZ);
	this.tmpVecA.subtract(boundsX, boundsY, boundsZ);
	this.tmpVecA.transform(this.rotation);
	px = coefK * this.tmpVecA.x + coefL * this.tmpVecA.y;
	py = coefM * this.tmpVecA.x + coefN * this.tmpVecA.y;
	pz = this.tmpVecA.z;
	pRhoSq = px * px + py * py;
	pSq = pRhoSq + pz * pz;
	p5 = pSq * pSq * Math.sqrt(pSq);
	dot = x * px + y * py;
	radial = 5.0 * (dot * dot - rhoSq * 0.5 * pRhoSq) * invRSq;
	termX = dot * 2.0 * px - pRhoSq * x - radial * x;
	termY = dot * 2.0 * py - pRhoSq * y - radial * y;
	termZ = 0.0 - radial * z;
	weight = strength * 0.32 / p5;
	this.tmpVecB.set(forceX + weight * termX, forceY + weight * termY, forceZ + weight * termZ);
	// back to the original frame:
	this.tmpVecB.transform(this.rotation.inverse());

	// share the result between the two bodies by mass:
	double boundsShare = scaleB / (scaleA + scaleB);
	// The two shares sum to 1, so center's offset rises by centerShare times the result and
	// bounds' offset falls by boundsShare times it, and their difference changes by exactly the
	// result; example: scaleA three times scaleB gives 0.75 and 0.25.
	bounds.subtractOffset(boundsShare * this.tmpVecB.x, boundsShare * this.tmpVecB.y, boundsShare * this.tmpVecB.z);
	double centerShare = scaleA / (scaleA + scaleB);
	center.addOffset(centerShare * this.tmpVecB.x, centerShare * this.tmpVecB.y, centerShare * this.tmpVecB.z);
    }

}

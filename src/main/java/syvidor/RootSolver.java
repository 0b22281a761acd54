package syvidor;

/** 
Finds the closest approach between two elliptical orbit paths by
sampling true anomalies and refining the best candidates.
*/
public final class RootSolver
extends Solver
{
    /** Working copy of the first path. */
    private KeplerElements start;

    /** Working copy of the second path. */
    private KeplerElements end;

    /** A sample used while scanning the second path. */
    private OrbitModel candidateA;

    /** A sample used while scanning the second path. */
    private OrbitModel candidateB;
    
    /** Possible solutions. */
    private OrbitModel[] candidates;
    private int candidateCount;

    /**
    Solutions whose squared distances differ by less than this
    value are considered ties.
    */
    private double tolerance;

    /** Constructs a new root solver. */
    public RootSolver() {
        this.start = new KeplerElements();
        this.end = new KeplerElements();
        this.candidateA = new KeplerOrbit();
        this.candidateB = new KeplerOrbit();
        this.candidates = new OrbitModel[5];
        for (int i=this.candidates.length; --i >= 0;) {
            this.candidates[i] = new KeplerOrbit();
        }
    }
    
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }

    /**
    Finds the least distance between two orbit paths.  Falls back to
    the base solver unless both paths are elliptical and the
    constraint is null or unrestricted.

    @param a  the first path.
    @param b  the second path.
    @param c  a constraint (may be null).
    @return  the closest approach.
    */
    @Override
    public final OrbitResult solve(Orbit a, Orbit b, Constraint c) {
        if (!a.isElliptical() || !b.isElliptical() || (c != null && !c.isUnrestricted())) {
            return super.solve(a, b, c);
        }

        // Copy the orbital parameters.
        if (a.isUndefined() || b.isUndefined()) {
            throw new IllegalArgumentException();
        }
        this.start.setFrom(a);
        this.end.setFrom(b);

        // Impose a nonzero minimum eccentricity.
        final double MIN_ECC = 0.000001;
        if (Math.abs(this.start.eccentricity) < MIN_ECC) {
            this.start.setEccentricity(MIN_ECC);
        }
        if (Math.abs(this.end.eccentricity) < MIN_ECC) {
            this.end.setEccentricity(MIN_ECC);
        }
        
        // Express the second path relative to the orientation of the
        // first, whose angles are then zeroed.
        Matrix3 R =
            new Matrix3(new Interval(this.start.ascendingNode,
                        this.start.inclination,
                        this.start.longitudeOfPeriapsis - this.start.ascendingNode));
        // R was built from the original angles, so the zeroing must follow it. setEndpoints
        // rejects a first path whose angles are not exactly zero.
        this.start.setInclination(0.0);
        this.start.setAscendingNode(0.0);
        this.start.setLongitudeOfPeriapsis(0.0);
        this.end.transform(R);

        // Prepare all models.
        this.candidateA.setEndpoints(this.start, this.end);
        this.candidateB.setEndpoints(this.start, this.end);
        for (int i=this.candidates.length; --i >= 0;) {
            this.candidates[i].setEndpoints(this.start, this.end);
        }
        
        // Calculate a tolerance value for test comparisons.
        this.tolerance = 0.01*Math.min(this.start.semiMajorAxis, this.end.semiMajorAxis);
        this.tolerance *= this.tolerance;

        // Sample true anomaly 2 around the second path, keeping the
        // local minima of the distance as candidates.
        OrbitModel A = this.candidateA;
        OrbitModel B = this.candidateB;
        // 53 samples give a step of about 6.79 degrees.
        final int N = 53;  // number of samples
        final double sampleStep = 2.0*Math.PI/N;
        // Samples at -2 and -1 steps are seeded so that the first iteration already has a previous
        // and a current sample. Each iteration tests sample i-1, held in A, against samples i-2
        // and i.
        A.solveFromTrueAnom2(-2.0*sampleStep);
        double lastDD = A.getDistanceSquared();
        A.solveFromTrueAnom2(-sampleStep);
        this.candidateCount = 0;
        for (int i=0; i < N; ++i) {
            B.solveFromTrueAnom2(sampleStep*i);
            if (this.candidateCount < this.candidates.length &&
                A.getDistanceSquared() <= lastDD &&
                A.getDistanceSquared() <= B.getDistanceSquared()) {
                // A local minimum.
                this.candidates[this.candidateCount++].solveFromTrueAnom2(
                    A.getTrueAnom2());
            }
            lastDD = A.getDistanceSquared();
            // Swapping makes B's sample the next A without solving it again.
            OrbitModel temp = A; A = B; B = temp;
        }
        
        // reseed acts only when fewer than two minima were found.
        this.reseed();
        while (true) {
            // Refine all candidate solutions.
            for (int i=0; i < this.candidateCount; ++i) {
                // Coarse polish: initial step 0.07 rad, stopping once the step falls below 1e-5
                // rad.
                refine(this.candidates[i], 0.07, 0.00001);
            }
            
            // If two solutions remain and they tie, keep only the
            // first and reseed.
            if (this.candidateCount != 2 || !(Math.abs(
                this.candidates[0].getDistanceSquared() -
                this.candidates[1].getDistanceSquared())
                < this.tolerance)) {
                break;
            }
            this.candidateCount = 1;
            this.reseed();
        }

        // Find the best solution.
        OrbitModel best = this.candidates[0];
        for (int i=1; i < this.candidateCount; ++i) {
            // Strict comparison keeps the earliest candidate on ties.
            if (this.candidates[i].getDistanceSquared() <
                best.getDistanceSquared())
            {
                best = this.candidates[i];
            }
        }

        // Improve the best solution.
        refine(best, 0.14, 0.00000000000001);
        
        // The result is one of this solver's own candidate objects, so the next solve overwrites
        // it.
        return best;
    }

    private void reseed() {
        // With fewer than two candidates, add four evenly spaced
        // seeds after the one kept.
        if (this.candidateCount < 2) {
            // Seeds are at 0.25, 0.75, 1.25 and 1.75 pi. After wrapping, the last two become -0.75
            // and -0.25 pi.
            final int N = 4;
            for (int i=0; i < N; ++i) {
                this.candidates[this.candidateCount + i].solveFromTrueAnom2(
                    (0.5 * i + 0.25) * Math.PI);
            }
            this.candidateCount += N;
        }
    }

    /**
    Polishes a specified candidate solution by a pattern search over
    both true anomalies.
    @param model  the candidate to polish
    @param da     the initial step, in radians
    @param minStep the smallest step to try, in radians
    */
    private static void refine(
        OrbitModel model, double da, final double minStep)
    {
        // Trials leave the model at the last point tested, which is why the best point is set
        // again after the loop.
        double s00 = model.getTrueAnom1();
        double s01 = model.getTrueAnom2();
        double d00 = model.getDistanceSquared();
        
        // Directions of the last step; all set means search all around.
        boolean stepDown = true;
        boolean stepUp = true;
        boolean stepLeft = true;
        boolean stepRight = true;

        // Each round without improvement multiplies the step by 0.16. From 0.07 it takes five
        // shrinks to pass below 1e-5.
        while (da >= minStep) {
            int nStep = 0;
            if (stepLeft) ++nStep;
            if (stepRight) ++nStep;
            if (stepDown) ++nStep;
            if (stepUp) ++nStep;
            
            // After a straight step, only look further that way.
            int xMin = -1;
            int xMax = 1;
            int yMin = -1;
            int yMax = 1;
            // After a straight step, only the three points one step further that way are tested.
            // For example, after stepping right, only the column dx = 1 is tested.
            if (nStep == 1) {
                if (stepDown) yMax = -1;
                if (stepUp) yMin = 1;
                if (stepLeft) xMax = -1;
                if (stepRight) xMin = 1;
            }
            
            // After a diagonal step, only look in its row or column.
            boolean downRight = false;
            boolean downLeft = false;
            boolean upRight = false;
            boolean upLeft = false;
            if (nStep == 2) {
                if (stepDown && stepRight) downRight = true;
                if (stepDown && stepLeft) downLeft = true;
                if (stepUp && stepRight) upRight = true;
                if (stepUp && stepLeft) upLeft = true;
            }

            // All trial points are measured from this fixed centre, even after s00 and s01 move to
            // a better point.
            double s0 = s00;
            double s1 = s01;
            int bestAx = 0;
            int bestAy = 0;
            for (int dx = xMin; dx <= xMax; ++dx) {
                for (int dy = yMin; dy <= yMax; ++dy) {
                    // For a diagonal step, only the row and column on the side it moved toward are
                    // kept. After down-right, these are the five points with dy == -1 or dx == 1.
                    if (nStep == 2
                    && !((dy == -1 || (dx == 1 || !downRight) && (dx == -1 || !downLeft))
                    && (dy == 1 || (dx == 1 || !upRight) && (dx == -1 || !upLeft)))) {
                        continue;
                    }
                    if (dy == 0 && dx == 0) {
                        continue;
                    }

                    // Test the decision point.
                    model.setTrueAnoms(s0 + dx*da, s1 + dy*da);

                    // If this is better than our current optimum,
                    // take it.
                    if (d00 > model.getDistanceSquared()) {
                        s00 = model.getTrueAnom1();
                        s01 = model.getTrueAnom2();
                        d00 = model.getDistanceSquared();
                        bestAx = dx;
                        bestAy = dy;
                    }
                }
            }

            if (bestAx==0 && bestAy==0) {
                // No improvement: search all around with a smaller step.
                stepDown = true;
                stepUp = true;
                stepLeft = true;
                stepRight = true;
                da *= 0.16;
            } else {
                // Only the axes that moved are flagged, so the next round searches straight or
                // diagonally ahead.
                stepDown = (bestAy == -1);
                stepUp = (bestAy == 1);
                stepLeft = (bestAx == -1);
                stepRight = (bestAx == 1);
            }
        }

        // Set the new solution.
        model.setTrueAnoms(s00, s01);
    }

    /**
    Wraps an angle by one turn toward the range -pi (exclusive)
    to +pi (inclusive).
    */
    static double wrapAngle(double a) {
        // Only one turn is added or removed, so inputs in (-3pi, 3pi] land in range. For example,
        // 1.25pi becomes -0.75pi.
        if (a <= -Math.PI) {
            return a + 2.0*Math.PI;
        } else if (a > Math.PI) {
            return a - 2.0*Math.PI;
        } else {
            return a;
        }
    }
}

package syvidor;

/**
 * A running simulation.
 */
public final class Simulation {

    /** The model of the bodies at the current time. */
    public Model model;

    /**
     * The span of the current step that SweepDetector sweeps, as fractions 0 <= elapsed < duration
     * <= 1 of the step, and the frame velocity taken off every body's velocity.
     */
    public double elapsed, duration;
    public double originX, originY, originZ;
    /** Half the displacement factors at the end of the span (step times duration, duration²). */
    public double positionCoef, velocityCoef;
    /** The same factors at the start of the span (step times elapsed, elapsed²). */
    public double halfPositionCoef, halfVelocityCoef;
}

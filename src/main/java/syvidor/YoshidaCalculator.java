/*
 * Computes, for a linked chain of bodies, the change one split step of length dt would make,
 * without keeping that change in the bodies' state. step saves every body, runs the drift and kick
 * substeps of the configured order, and writes each body's difference from a straight-line move
 * into its accel. It then restores the saved state. Three or more bodies get their kicks from
 * gravityModel, while a two-body system goes to pairCollider, and the setters keep both in step
 * with muThreshold and radiationPressure.
 */
package syvidor;

public final class YoshidaCalculator implements SymplecticCalculator {

    public YoshidaCalculator() {
        // Delegates to the private constructor, which sets order to 6; the byte argument only
        // selects that constructor.
        this((byte) 0);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        StringBuilder string = new StringBuilder();
        string.append("YoshidaCalculator1");
        string.append(", muThreshold=").append(muThreshold);
        string.append(", radiationPressure=").append(radiationPressure);
        return string.toString();
    }

    @Override
    public final void setMuThreshold(double threshold) {
        // Stores the value for toString and pushes it to gravityModel and pairCollider, so the
        // many-body path and the two-body path use the same threshold.
        this.muThreshold = threshold;
        gravityModel.setMuThreshold(threshold);
        pairCollider.muThreshold = threshold;
    }

    @Override
    public final void setRadiationPressure(boolean setting) {
        this.radiationPressure = setting;
        gravityModel.setRadiationPressure(setting);
        pairCollider.radiationPressure = setting;
    }

    private YoshidaCalculator(byte tag) {
        this.order = 6;
    }

    /**
     * Nothing to reset. Per-step data is kept in each body's accel and savedState.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final void stop() {
        // stopRequested is volatile, so the stepping thread sees a call made from another thread.
        // step clears the flag on entry, so only a request made after step has started stays set.
        stopRequested = true;
    }

    public final void step(CompositeBody system, double dt) {
        stopRequested = false;
        if (system.size == 0) {
            return;
        }
        // A lone body gets a zero accel, and no substeps run.
        if (system.size == 1) {
            system.head.child.accel.clear();
            return;
        }
        // Two bodies bypass the integrator. Their accel is zeroed and the pair goes to
        // pairCollider.collide instead.
        if (system.size == 2) {
            // head.child is the first body and tail the last, so with size 2 these are the two
            // bodies.
            Node body1 = system.head.child;
            Node body2 = system.tail;
            body1.accel.clear();
            body2.accel.clear();
            pairCollider.collide(body1, body2, dt);
            return;
        }
        CompositeBody child = system;
        // Saving every body first lets the substeps move state freely. The loop at the end
        // restores it, so the caller sees the bodies unchanged apart from accel.
        for (Node body = child.head.child; body != null; body = body.child) {
            body.saveState();
        }
        // Alternating drift and kick substeps of the chosen integrator order.
        switch (order) {
            case 2: {
                drift(child, 0.5 * dt);
                updateVelocities(child, dt);
                drift(child, 0.5 * dt);
                break;
            }
            case 4: {
                drift(child, Yoshida4Coefficients.C1 * dt);
                updateVelocities(child, Yoshida4Coefficients.D1 * dt);
                drift(child, Yoshida4Coefficients.C2 * dt);
                updateVelocities(child, Yoshida4Coefficients.D2 * dt);
                drift(child, Yoshida4Coefficients.C3 * dt);
                updateVelocities(child, Yoshida4Coefficients.D3 * dt);
                drift(child, Yoshida4Coefficients.C4 * dt);
                break;
            }
            // The constructors set order to 6, so they select this sequence of eight drifts and
            // seven velocity updates, the same pattern PairwiseGravity.applyStep uses for three
            // bodies.
            case 6: {
                drift(child, Yoshida6Coefficients.C1 * dt);
                updateVelocities(child, Yoshida6Coefficients.D1 * dt);
                drift(child, Yoshida6Coefficients.C2 * dt);
                updateVelocities(child, Yoshida6Coefficients.D2 * dt);
                drift(child, Yoshida6Coefficients.C3 * dt);
                updateVelocities(child, Yoshida6Coefficients.D3 * dt);
                drift(child, Yoshida6Coefficients.C4 * dt);
                updateVelocities(child, Yoshida6Coefficients.D4 * dt);
                drift(child, Yoshida6Coefficients.C5 * dt);
                updateVelocities(child, Yoshida6Coefficients.D5 * dt);
                drift(child, Yoshida6Coefficients.C6 * dt);
                updateVelocities(child, Yoshida6Coefficients.D6 * dt);
                drift(child, Yoshida6Coefficients.C7 * dt);
                updateVelocities(child, Yoshida6Coefficients.D7 * dt);
                drift(child, Yoshida6Coefficients.C8 * dt);
                break;
            }
            case 8: {
                drift(child, Yoshida8Coefficients.C1 * dt);
                updateVelocities(child, Yoshida8Coefficients.D1 * dt);
                drift(child, Yoshida8Coefficients.C2 * dt);
                updateVelocities(child, Yoshida8Coefficients.D2 * dt);
                drift(child, Yoshida8Coefficients.C3 * dt);
                updateVelocities(child, Yoshida8Coefficients.D3 * dt);
                drift(child, Yoshida8Coefficients.C4 * dt);
                updateVelocities(child, Yoshida8Coefficients.D4 * dt);
                drift(child, Yoshida8Coefficients.C5 * dt);
                updateVelocities(child, Yoshida8Coefficients.D5 * dt);
                drift(child, Yoshida8Coefficients.C6 * dt);
                updateVelocities(child, Yoshida8Coefficients.D6 * dt);
                drift(child, Yoshida8Coefficients.C7 * dt);
                updateVelocities(child, Yoshida8Coefficients.D7 * dt);
                drift(child, Yoshida8Coefficients.C8 * dt);
                updateVelocities(child, Yoshida8Coefficients.D8 * dt);
                drift(child, Yoshida8Coefficients.C9 * dt);
                updateVelocities(child, Yoshida8Coefficients.D9 * dt);
                drift(child, Yoshida8Coefficients.C10 * dt);
                updateVelocities(child, Yoshida8Coefficients.D10 * dt);
                drift(child, Yoshida8Coefficients.C11 * dt);
                updateVelocities(child, Yoshida8Coefficients.D11 * dt);
                drift(child, Yoshida8Coefficients.C12 * dt);
                updateVelocities(child, Yoshida8Coefficients.D12 * dt);
                drift(child, Yoshida8Coefficients.C13 * dt);
                updateVelocities(child, Yoshida8Coefficients.D13 * dt);
                drift(child, Yoshida8Coefficients.C14 * dt);
                updateVelocities(child, Yoshida8Coefficients.D14 * dt);
                drift(child, Yoshida8Coefficients.C15 * dt);
                updateVelocities(child, Yoshida8Coefficients.D15 * dt);
                drift(child, Yoshida8Coefficients.C16 * dt);
                break;
            }
        }
        // After the substeps, accel holds state minus savedState, with position further reduced by
        // savedState velocity times dt.
        for (Node body = child.head.child; body != null; body = body.child) {
            // The velocity fields of accel get the velocity change over dt. The position fields
            // get the displacement beyond savedState velocity * dt. Example: a velocity of 0.5
            // that becomes 0.8 gives accel vx 0.3.
            PhaseVector accel = body.accel;
            PhaseVector saved = body.savedState;
            accel.copyFrom(body.state);
            accel.subtractPositionX(saved.positionX);
            accel.subtractPositionY(saved.positionY);
            accel.subtractPositionZ(saved.positionZ);
            accel.subtractVelocityX(saved.velocityX);
            accel.subtractVelocityY(saved.velocityY);
            accel.subtractVelocityZ(saved.velocityZ);
            // For example, state.x=10, savedState.x=2, savedState vx=0.5 and dt=4 give accel.x =
            // 10 - 2 - 2 = 6.
            accel.subtractPositionX(saved.velocityX * dt);
            accel.subtractPositionY(saved.velocityY * dt);
            accel.subtractPositionZ(saved.velocityZ * dt);
            // restoreState runs only after accel has been read from the advanced state, which is
            // why it comes last in the loop.
            body.restoreState();
        }
    }

    /**
     * Moves each body by its current velocity times dt and changes positions only. No body reads
     * another's position here, so the order of bodies does not matter.
     */
    private static void drift(CompositeBody system, double dt) {
        for (Node body = system.head.child; body != null; body = body.child) {
            body.addToX(body.state.velocityX * dt);
            body.addToY(body.state.velocityY * dt);
            body.addToZ(body.state.velocityZ * dt);
        }
    }

    private void updateVelocities(CompositeBody system, double dt) {
        for (Node body = system.head.child; body != null; body = body.child) {
            // Every body's offset is cleared before updateGravity runs, and velocities change in a
            // separate pass only after it has processed the whole system.
            body.clearOffset();
        }
        gravityModel.updateGravity(system);
        for (Node body = system.head.child; body != null; body = body.child) {
            body.addOffsetToVelocity(dt);
        }
    }

    private int order;
    private double muThreshold;
    private boolean radiationPressure;
    /**
     * Created per instance and public; configure it through setMuThreshold and
     * setRadiationPressure so that pairCollider gets the same values.
     */
    public GravityModel gravityModel = new GravityModel();
    private AbstractCollider pairCollider = new DefaultCollider();
    public volatile boolean stopRequested;
}

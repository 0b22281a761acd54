/*
 * Integrates a private CompositeBody, prepared from the Model, on a low-priority thread. It runs
 * either to a TimeEventSpec's time or until a PhaseEventSpec's event is found. Backward runs
 * negate every velocity and set decreasing, and velocities are flipped back whenever state goes to
 * the Model. Handing state to the display uses renderGate and syncGate with SearchFinisher on the
 * event dispatch thread. The event search brackets the event with a sliding three-sample window,
 * then zooms in with quartered steps, rewinding through StateSnapshot.
 */
package syvidor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public final class SearchThread extends Thread {
    Model model;
    public Integrator integrator;
    public EventSpec event;
    public boolean showSteps;
    boolean beepWhenDone;
    /**
     * True while running backwards with negated velocities. stepOnce and NodeEventCondition both
     * read it.
     */
    boolean decreasing;
    /**
     * Working copy owned by this thread; it is written to the Model only through applyResult.
     */
    private CompositeBody state;
    /**
     * Advanced by stepOnce and reset whenever a snapshot is restored.
     */
    public double currentTime;
    /**
     * Acquired in notifyDisplay before posting the finisher, and released by SearchFinisher after
     * the view refresh.
     */
    BooleanMonitor renderGate;
    /**
     * Released by SearchFinisher after applyResult, which lets a waiting notifyDisplay return.
     */
    BooleanMonitor syncGate;
    private StateSnapshot stateSnapshot, prevSnapshot, curSnapshot, trialSnapshot;
    private SearchFinisher finisher;
    /**
     * Set from another thread; it is polled between steps, so a cancel takes effect after the
     * current step.
     */
    public volatile boolean cancelled;
    /** Busy indicator, cleared by CompletionNotifier; set by the caller before start(). */
    public ProgressView progressView;

    /** Shows whether a run is going on. */
    public interface ProgressView {
        void setBusy(boolean busy);
    }

    public SearchThread(final Model model, final Integrator integrator, final EventSpec event, final boolean showSteps, final boolean beepWhenDone)
    {
        this.model = model;
        this.integrator = integrator;
        this.event = event;
        this.showSteps = showSteps;
        this.beepWhenDone = beepWhenDone;
        // Provisional; run() reads model.time again once the state is prepared.
        this.currentTime = model.time;
        setName("RunThread");
        setPriority(Thread.MIN_PRIORITY);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void run() {
        // The stepper is attached on this thread before any stepping.
        integrator.stepper.attach(integrator);
        cancelled = false;

        // A fresh state each run, so earlier runs leave nothing behind.
        state = new CompositeBody();
        model.prepareState(state);
        currentTime = model.time;

        renderGate = new BooleanMonitor(false);
        syncGate = new BooleanMonitor(true);
        stateSnapshot = new StateSnapshot();
        prevSnapshot = new StateSnapshot();
        curSnapshot = new StateSnapshot();
        trialSnapshot = new StateSnapshot();
        finisher = new SearchFinisher(this);

        // A time run computes a step count and size; a phase run hands off to searchEvent.
        if (event instanceof TimeEventSpec) {
            final TimeEventSpec spec = (TimeEventSpec)event;
            double timeStep = integrator.defaultStep;

            long stepCount;
            final double endTime = spec.time;
            // When the target lies exactly one default step ahead or behind, a single step of that
            // size is taken.
            if (model.time + timeStep == endTime) {
                stepCount = 1;
                decreasing = false;
            } else if (model.time - timeStep == endTime) {
                stepCount = 1;
                decreasing = true;
            } else if (Double.isInfinite(endTime)) {
                stepCount = Long.MAX_VALUE;
                decreasing = (endTime == Double.NEGATIVE_INFINITY);
            } else {
                // Set path step size.
                double endTimeSpan = Math.abs(endTime - model.time);
                // A finite maxStep replaces the default step for longer spans.
                if (integrator.maxStep < Double.POSITIVE_INFINITY) {
                    timeStep = integrator.maxStep;
                }
                // For example, a span of 10 with step 3 gives 3.33…, which rounds up to 4 steps.
                double rawSteps = endTimeSpan / timeStep;
                if (rawSteps > Long.MAX_VALUE) {
                    stepCount = Long.MAX_VALUE;
                } else {
                    // Small tolerance keeps rounding error from adding a step.
                    stepCount = (long)Math.ceil(rawSteps - 10.0*Math.ulp(rawSteps));
                }
                // Equal steps that cover the span. For example, 10/4 gives 2.5.
                timeStep = endTimeSpan / stepCount;
                decreasing = endTime < model.time;
            }

            // Negating the velocities lets stepOnce integrate the reversed motion while the time
            // bookkeeping uses decreasing.
            if (decreasing) {
                reverseVelocities(state);
            }
            // Nothing is stepped when already at the end time.
            if (endTime != currentTime) {
                // The loop takes stepCount-1 steps. For example, with 4 steps of 2.5 it takes
                // three and stops at 7.5.
                if (stepCount > 1) {
                    advanceTime(timeStep);
                    while (stepCount > 1) {
                        stepOnce(showSteps);
                        if (cancelled) {
                            break;
                        }
                        // Long.MAX_VALUE stands for an unbounded run.
                        if (stepCount < Long.MAX_VALUE) {
                            stepCount--;
                        }
                    }
                }
                if (!cancelled) {
                    // The final step spans the exact remainder (here |10 - 7.5| = 2.5), so
                    // accumulated rounding does not make the run miss endTime.
                    advanceTime(Math.abs(endTime - currentTime));
                    // The last step is never handed to the display.
                    stepOnce(false);
                }
            }
        } else {
            final PhaseEventSpec spec = (PhaseEventSpec)event;
            // The integrator's mode is forced to 0 during the search and restored afterwards.
            int mode = integrator.modeSwitch;
            integrator.setModeSwitch(0);

            // Each kind maps to a condition and its wanted direction; an unknown kind throws.
            switch (spec.kind) {
            case "Pericenter":
                searchEvent(new ApsisEventCondition(this, spec, true, false));
                break;
            case "Apocenter":
                searchEvent(new ApsisEventCondition(this, spec, false, true));
                break;
            case "AscNode":
                searchEvent(new NodeEventCondition(this, spec, true, false));
                break;
            case "DescNode":
                searchEvent(new NodeEventCondition(this, spec, false, true));
                break;
            case "Opposition":
                searchEvent(new AngleEventDetector(this, spec, true, false));
                break;
            case "Conjunction":
                searchEvent(new AngleEventDetector(this, spec, false, true));
                break;
            case "Quadrature":
                searchEvent(new CrossingDetector(this, spec));
                break;
            case "Transit":
                searchEvent(new ApproachEventDetector(this, spec, true, false));
                break;
            case "Occultation":
                searchEvent(new ApproachEventDetector(this, spec, false, true));
                break;
            case "Overlap":
                searchEvent(new ApproachEventDetector(this, spec, true, true));
                break;
            case "MinDist":
                searchEvent(new DistanceEventCondition(this, spec, true, false));
                break;
            case "MaxDist":
                searchEvent(new DistanceEventCondition(this, spec, false, true));
                break;
            case "MinAngle":
                searchEvent(new AngleEventCondition(this, spec, true, false));
                break;
            case "MaxAngle":
                searchEvent(new AngleEventCondition(this, spec, false, true));
                break;
            case "Collision":
                searchEvent(new CollisionEventCondition(this, spec));
                break;
            default:
                throw new IllegalArgumentException();
            }
            integrator.setModeSwitch(mode);
        }

        // Blocks until CompletionNotifier has run on the event dispatch thread. A cancelled run skips
        // it.
        if (!cancelled) {
            try {
                // Any exception from CompletionNotifier arrives wrapped in
                // InvocationTargetException. It is printed and the thread still finishes.
                SwingUtilities.invokeAndWait(new CompletionNotifier(this));
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (cancelled) {
            // Wake any waiters left behind by the cancelled run.
            renderGate.signal();
            // Both gates are signalled so neither this thread's handoff partner nor a pending
            // finisher stays blocked.
            syncGate.signal();
        }
    }

    /**
     * An invalid condition is reported on the event dispatch thread, and the search ends without
     * stepping. Otherwise refineEvent repeats until an event passes isInRange or the run is
     * cancelled, then restores forward velocities and clears decreasing.
     */
    private void searchEvent(final EventCondition targetCondition) {
        final PhaseEventSpec spec = (PhaseEventSpec)event;
        String checkStatus = targetCondition.checkError();
        if (checkStatus != null) {
            // Report the invalid condition on the event dispatch thread.
            assert !SwingUtilities.isEventDispatchThread();
            SwingUtilities.invokeLater(new ShowMessageTask(this, targetCondition));
            return;
        }

        // The direction comes from the spec, not from a time comparison.
        decreasing = spec.isDecreasing();
        if (decreasing) {
            reverseVelocities(state);
        }
        while (!cancelled) {
            refineEvent(targetCondition);
            boolean inRange = targetCondition.isInRange();
            if (!inRange) {
                // Continue searching from the state after the bracketed event.
                currentTime = stateSnapshot.restore(state);
            }
            if (inRange) {
                break;
            }
        }
        if (decreasing) {
            // This always sets decreasing to false, and velocities go back to their forward sense.
            decreasing = !decreasing;
            reverseVelocities(state);
        }
    }

    /**
     * Finds one event by coarse bracketing, then zooms in. It leaves state at the middle sample of
     * the final window, or rewound on zoom failure, with stateSnapshot holding the post-bracket
     * state.
     */
    private void refineEvent(final EventCondition targetCondition) {
        final PhaseEventSpec spec = (PhaseEventSpec)event;
        double bracketTime, zoomTime, cutoffTime, stepMag;

        // For example, period 64 gives a limit of 1. With an infinite maxStep, stepMag is 1; a
        // maxStep of 5 shrinks 5 → 1.25 → 0.3125.
        final double stepLimit = spec.period*(1.0/64.0);
        stepMag = integrator.maxStep;
        if (stepMag == Double.POSITIVE_INFINITY) {
            stepMag = stepLimit;
        } else {
            while (stepMag > stepLimit) {
                stepMag *= 0.25;
            }
        }
        bracketTime = stepMag;
        // With stepMag 1, zoomTime is 1/256 and cutoffTime is 1/16384.
        zoomTime = bracketTime*(1.0/256.0);
        // timeStep search cutoff.
        cutoffTime = zoomTime*(1.0/64.0);

        // The first window is the start, the start plus zoomTime, and then (after rewinding) the
        // start plus bracketTime.
        prevSnapshot.capture(state, currentTime, targetCondition);

        advanceTime(zoomTime);
        stepOnce(false);

        curSnapshot.capture(state, currentTime, targetCondition);
        currentTime = prevSnapshot.restore(state);

        advanceTime(bracketTime);
        // The window slides one bracketTime step at a time until the three values trigger, with
        // prev, cur and trial shifted down by copying.
        while (!cancelled) {
            stepOnce(showSteps);
            trialSnapshot.capture(state, currentTime, targetCondition);
            if (targetCondition.isTriggered(prevSnapshot.value, curSnapshot.value, trialSnapshot.value)) break;
            prevSnapshot.copyFrom(curSnapshot);
            curSnapshot.copyFrom(trialSnapshot);
        }
        stateSnapshot.capture(state, currentTime, targetCondition);

        // Zoom in on the bracketed event with ever smaller steps.
        while (!cancelled) {
            currentTime = prevSnapshot.restore(state);
            // Exact powers of two: 1 → 1/16384 after 7 quarterings, so success is possible from
            // the seventh round on.
            bracketTime *= 0.25;
            advanceTime(bracketTime);
            stepOnce(false);
            curSnapshot.capture(state, currentTime, targetCondition);
            int reducer = 8;
            while (--reducer >= 0) {
                stepOnce(false);
                trialSnapshot.capture(state, currentTime, targetCondition);
                if (targetCondition.isTriggered(prevSnapshot.value, curSnapshot.value, trialSnapshot.value)) {
                    // Finished once the step is small enough, and state is left at the middle
                    // sample of the window. Otherwise the loop breaks and the next round zooms
                    // further from the updated prev.
                    if (bracketTime <= cutoffTime) {
                        currentTime = curSnapshot.restore(state);
                        return;
                    }
                    break;
                }
                // Eight steps without a trigger means the bracket was lost, so the state rewinds
                // to prev and the search gives up on zooming.
                if (reducer == 0) {
                    System.out.println("Zoom failure: timeStep = " + bracketTime + ", " + spec);
                    currentTime = prevSnapshot.restore(state);
                    return;
                }
                prevSnapshot.copyFrom(curSnapshot);
                curSnapshot.copyFrom(trialSnapshot);
            }
        }
    }

    /**
     * Walks the head's child chain and compares only nodes whose active flag is false. It returns
     * the first one whose code equals body.id, and null for a null body or no match.
     */
    final LeafNode findBody(Body body) {
        if (body == null) {
            return null;
        }
        final int bodyId = body.id;
        Node item = state.head.child;
        while (item != null) {
            Node p = item;
            item = item.child;
            if (!p.active) {
                if (((LeafNode)p).code == bodyId) {
                    return (LeafNode)p;
                }
            }
        }
        return null;
    }

    // Cosine of the angle at be1 between be3 and be4, both projected
    // onto the plane spanned by the position and velocity of be1
    // relative to be2. Returns 1.0 if either projected distance is zero.
    static double cosAngleBetween(final LeafNode be1,
                               final LeafNode be2,
                               final LeafNode be3,
                               final LeafNode be4)
    {
        // Relative positions
        double
            refx = be1.state.positionX - be2.state.positionX, // AB
            refy = be1.state.positionY - be2.state.positionY,
            refz = be1.state.positionZ - be2.state.positionZ,

            relVx = be1.state.velocityX - be2.state.velocityX, // V_AB
            relVy = be1.state.velocityY - be2.state.velocityY,
            relVz = be1.state.velocityZ - be2.state.velocityZ;

        // Compute (AB X V_AB) in (cx,cy,cz)
        double
            cx = refy*relVz - refz*relVy,
            cy = refz*relVx - refx*relVz,
            cz = refx*relVy - refy*relVx,

            lenSq = cx*cx + cy*cy + cz*cz;

        // Project be3 onto the plane normal to (cx,cy,cz), relative to be1.
        double
            dx = be3.state.positionX - be2.state.positionX,
            dy = be3.state.positionY - be2.state.positionY,
            dz = be3.state.positionZ - be2.state.positionZ,

            l = (dx*cx + dy*cy + dz*cz)/lenSq,
            projBx = dx - l*cx - refx,
            projBy = dy - l*cy - refy,
            projBz = dz - l*cz - refz,
            projBSq = projBx*projBx + projBy*projBy + projBz*projBz;

        // Project be4 onto the plane normal to (cx,cy,cz), relative to be1.
        double
            ux = be4.state.positionX - be2.state.positionX,
            uy = be4.state.positionY - be2.state.positionY,
            uz = be4.state.positionZ - be2.state.positionZ,

            m = (ux*cx + uy*cy + uz*cz)/lenSq,
            projCx = ux - m*cx - refx,
            projCy = uy - m*cy - refy,
            projCz = uz - m*cz - refz,
            projCSq = projCx*projCx + projCy*projCy + projCz*projCz;

        // Get the angle by means of the Law of Cosines.
        double
            dpx = projBx - projCx,
            dpy = projBy - projCy,
            dpz = projBz - projCz,

            sideSq = dpx*dpx + dpy*dpy + dpz*dpz;

        // A zero projected length would make the division below divide by zero; 1.0 reports a zero
        // angle instead.
        if (projBSq == 0.0 || projCSq == 0.0) {
            return 1.0;
        }
        // This is the law of cosines, (b²+c²−a²)/(2bc), since √(4b²c²) = 2bc. For example, b²=1,
        // c²=1, a²=2 gives 0, a right angle. The clamp absorbs rounding past ±1.
        return MathUtil.clamp(-1.0, (projBSq + projCSq - sideSq)/Math.sqrt(4.0*projBSq*projCSq), 1.0);
    }

    // Advance time by @span.
    private void advanceTime(final double span) {
        // The span is always positive; the direction comes from decreasing.
        assert span > 0.0;
        integrator.stepper.setStepSize(span);
    }

    // Take one integrator step, optionally handing the new state to the display.
    private void stepOnce(final boolean showStep) {
        assert !SwingUtilities.isEventDispatchThread();
        final double span = integrator.stepper.stepSize();
        // The stepper gets the direction, and currentTime moves backwards by span when decreasing.
        integrator.stepper.step(state, currentTime, decreasing);
        currentTime += decreasing ? -span : span;
        if (showStep) {
            if (!cancelled) {
                notifyDisplay();
            }
        }
    }

    private void notifyDisplay() {
        assert !SwingUtilities.isEventDispatchThread();

        // Taken before posting, and released by SearchFinisher only after its refresh.
        renderGate.acquire();

        // Let the event dispatch thread take over the new state
        SwingUtilities.invokeLater(finisher);

        // Blocks until SearchFinisher has committed the state, so the next step cannot change
        // state while it is being copied.
        syncGate.acquire();
    }

    // Copy the computed state into the Model for rendering.
    final void applyResult()
    {
        // Runs on the event dispatch thread while the search thread waits on syncGate.
        assert SwingUtilities.isEventDispatchThread();
        if (decreasing) {
            // Forward velocities are restored for the commit, then negated again so backward
            // integration continues unchanged.
            reverseVelocities(state);
        }

        model.commitState(state, currentTime);
        if (decreasing) {
            reverseVelocities(state);
        }
    }

    // Refresh the display with the updated Model snapshot
    final void refreshView() {
        assert SwingUtilities.isEventDispatchThread();
        // Called after syncGate is released, so the search may already be stepping again; it reads
        // only the Model.
        model.view.refresh();

        model.notifyListeners(0);
        model.notifyListeners(2);
    }

    // Time-reverse path
    private static void reverseVelocities(final CompositeBody state) {
        // Flattening first makes every node on the chain a leaf, which the assert below expects.
        state.flatten();
        for (Node p = state.head.child; p != null; p = p.child) {
            assert !p.active;
            p.negateVelocity();
        }
    }
}

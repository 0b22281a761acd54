/*
 * Drifter that keeps the mu threshold and radiation-pressure flag and forwards each to its own
 * DefaultCollider, so the collider sees every change made through the setters. toString reports
 * the drifter name and both current values. reset does nothing, and stop only sets a volatile
 * flag.
 */
package syvidor;

/** Drifter settings reported as "DrifterYoshida1". */
public final class YoshidaDrifter implements DrifterModel {

  private AbstractCollider model = new DefaultCollider();
  private int steps;
    private double muThreshold;
    private boolean radiationPressure;
    public YoshidaDrifter() {
	this((byte)0);
    }
    public YoshidaDrifter(byte placeStatus) {
	super();
	this.steps = 6;
    }
    @Override
    protected final void finalize() throws Throwable {
	super.finalize();
    }
    @Override
    public final String toString() {
	StringBuilder b = new StringBuilder();
	b.append("DrifterYoshida1").append(", muThreshold=").append(this.muThreshold)
	    .append(", radiationPressure=").append(this.radiationPressure);
	return b.toString();
    }
    @Override
    public final void reset() {
    }
    @Override
    public final void setMuThreshold(double t) {
	this.muThreshold = t;
	// Both copies are written here; setting model.muThreshold alone would leave this.muThreshold
	// stale for toString.
	this.model.muThreshold = t;
    }
    @Override
    public final void setRadiationPressure(boolean f) {
	this.radiationPressure = f;
	this.model.radiationPressure = f;
    }

    private volatile boolean stopped;

    @Override
    public final void stop() {
	this.stopped = true;
    }

   }

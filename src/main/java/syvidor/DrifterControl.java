/*
 * Contract for a drifter's settings and lifecycle: mu threshold, radiation pressure, stop and
 * reset.
 */
package syvidor;

public interface DrifterControl {
    void setMuThreshold(double t);
    void setRadiationPressure(boolean a);
    void stop();
    void reset();
}

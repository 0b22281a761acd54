/*
 * Simulation control contract: mode, type and label, run-state flags, time get and set, a
 * listener, adding bodies, and start and stop.
 */
package syvidor;

public interface SimulationControl {
    byte getMode();
    byte getType();
    String getLabel();

    boolean isRunning();
    boolean isPaused();
    boolean isDone();
    boolean isValid();

    double getTime();
    void setTime(double t);

    void setListener(Integrator listener);
    void addBody(CompositeBody m, double dx, boolean dr);

    void start();
    void stop();

}

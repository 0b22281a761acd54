package syvidor;

/**
Read-only public interface for a closest approach between two paths.
*/
public interface OrbitResult
{
    /** Returns the distance at closest approach. */
    double getDistance();

    /** Returns the true anomaly at closest approach on the first path. */
    double getTrueAnom1();

    /** Returns the true anomaly at closest approach on the second path. */
    double getTrueAnom2();
}

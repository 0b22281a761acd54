package syvidor;

/**
Common internal interface for all models of a Kepler orbit pair.
*/
interface OrbitModel extends OrbitResult
{
    /** Returns the squared distance for the current true anomalies. */
    double getDistanceSquared();
    
    /**
    Sets the two paths; the first must have zero inclination,
    ascending node and longitude of periapsis.
    */
    void setEndpoints(KeplerElements d1, KeplerElements d2);
    
    /**
    Solves for the other true anomaly associated with the least distance
    between the two paths for a specified true anomaly on path 2.
    */
    void solveFromTrueAnom2(double s);
    
    /**
    Sets both true anomalies and computes their distance.
    */
    void setTrueAnoms(double v1, double v2);

}

package syvidor;

public final class PlanetEphemeris {
    /**
     * Indexed like barycentricGM; within this class it is read for the ratios below and by
     * getEarthMoonOrbit.
     */
    static double[] planetLocalGM = {
        1.3271244021008476E20,
        2.2031780027914004E13,
        3.2485859241159225E14,
        4.035032360134942E14,
        4.282837526826296E13,
        1.2671276480000046E17,
        3.794058520000004E16,
        5.794548600000007E15,
        6.836527100580023E15,
        9.769999999999996E11
    };

    /**
     * Index 0 is NaN; indices 1 to 9 serve the orbit with the same index.
     */
    private static final double[] barycentricGM = {
        Double.NaN,
        1.3271246224186478E20,
        1.3271278710045719E20,
        1.3271319060369320E20,
        1.3271323343206846E20,
        1.3283994619686846E20,
        1.3287788678206846E20,
        1.3288368133066845E20,
        1.3289051785776903E20,
        1.3289051883476904E20
    };

    private static final double[] planetGMRatio = new double[barycentricGM.length];

    static {
        for (int i = 0; i < planetGMRatio.length; ++i) {
            // Index 0 comes out NaN and is never read by updateToTime, whose loop runs from 9 down
            // to 1.
            planetGMRatio[i] = planetLocalGM[i] / barycentricGM[i];
        }
    }

    /**
     * Reference instant for the elements' mean anomalies and for the linear central motion, in
     * Unix seconds from a fixed Julian day.
     */
    private static double epochSecs = LeapSeconds.jdToUnixSeconds(2460311.0);

    /**
     * Seeds cumulativePos[10] at epochSecs; getCentralAccelerationAt adds centralVelocity times
     * the seconds elapsed.
     */
    private static final ReadableVector centralAcceleration = new Vector3(
        -0.016725346188679800,
        -0.021904091855866300,
        +0.000431196156962874
    );

    /**
     * Rate added per second to centralAcceleration; also seeds cumulativeVel[10].
     */
    private static final ReadableVector centralVelocity = new Vector3(
        +7.034177550024510E-10,
        -7.465723353142970E-11,
        -2.383954432740110E-11
    );

    /**
     * NaN compares unequal to every time, so the first call always computes, and a NaN evalTime
     * recomputes on every call.
     */
    private double lastEvalTime = Double.NaN;
    /**
     * Length 11, indexed by body id 1 to 10; slot 0 is allocated but never written.
     */
    private Vector3[] barycentricPos = new Vector3[planetGMRatio.length + 1];
    private Vector3[] barycentricVel = new Vector3[planetGMRatio.length + 1];
    /**
     * cumulative[i] holds the central value minus the ratio-scaled states of bodies 9 down to i,
     * so cumulative[1] becomes body 10's result.
     */
    private Vector3[] cumulativePos = new Vector3[barycentricPos.length];
    private Vector3[] cumulativeVel = new Vector3[barycentricVel.length];
    /**
     * Scratch vectors reused on every evaluation.
     */
    private Vector3 bodyTempPos;
    private Vector3 bodyTempVel;

    private static final Orbit mercuryBodyPos =
        new KeplerElements(
            5.79091288405844E+10 ,
            0.205631251500449 ,
            0.122235571123423 ,
            0.843006855653575 ,
            1.35249630977633 ,
            2.554874043448988
        );

    private static final Orbit venusBodyPos =
        new KeplerElements(
            1.08208063424654E+11 ,
            0.00674235172052626 ,
            0.059243242484002 ,
            1.337132920111512 ,
            2.301331969743128 ,
            3.26179013101672
        );

    private static final Orbit earthBodyPos =
        new KeplerElements(
            1.49597470442288E+11 ,
            0.0166871536955851 ,
            5.6011077695E-05 ,
            3.033957835942194 ,
            1.797438809202278 ,
            1.749190968352134
        );

    private static final Orbit marsBodyPos =
        new KeplerElements(
            2.27939642187306E+11 ,
            0.0932982940785998 ,
            0.03225137030465 ,
            0.863763320422517 ,
            5.866833661934026 ,
            4.517964402046164
        );

    private static final Orbit jupiterBodyPos =
        new KeplerElements(
            7.78240986408215E+11 ,
            0.0482855256318363 ,
            0.022751606114496 ,
            1.754375908121783 ,
            0.243993913238882 ,
            0.79484311675537
        );

    private static final Orbit saturnBodyPos =
        new KeplerElements(
            1.428023569337E+12,
            0.0546867541003681,
            0.043415277474729,
            1.982648652282289,
            1.602656116874184,
            5.891746765515974
        );

    private static final Orbit uranusBodyPos =
        new KeplerElements(
            2.87111269390557E+12,
            0.0472355866510601,
            0.013475190473105,
            1.29168626880156,
            2.983683730756952,
            0.895056679013182
        );

    private static final Orbit neptuneBodyPos =
        new KeplerElements(
            4.49925966571272E+12,
            0.00874977798311204,
            0.030896360019088,
            2.30004512159781,
            0.773603855161161,
            6.223424740142454
        );

    private static final Orbit plutoBodyPos =
        new KeplerElements(
            5.90747138022294E+12 ,
            0.249018174638418 ,
            0.299161103132825 ,
            1.925115302029908 ,
            3.910848422092944 ,
            5.235556928134368
        );

    /**
     * Indexed by orbitId 1 to 9; slot 0 is null, and getOrbitPosition rejects 0.
     */
    private static final Orbit[] bodyMeanCtr =
    {
        null,
        mercuryBodyPos,
        venusBodyPos,
        earthBodyPos,
        marsBodyPos,
        jupiterBodyPos,
        saturnBodyPos,
        uranusBodyPos,
        neptuneBodyPos,
        plutoBodyPos
    };

    /**
     * Single shared instance; the constructor is private.
     */
    public static final PlanetEphemeris I = new PlanetEphemeris();

    private PlanetEphemeris() {
        for (int i = cumulativePos.length; --i >= 0; ) {
            cumulativePos[i] = new Vector3();
        }
        for (int i = cumulativeVel.length; --i >= 0; ) {
            cumulativeVel[i] = new Vector3();
        }
        for (int i = barycentricPos.length; --i >= 0; ) {
            barycentricPos[i] = new Vector3();
        }
        for (int i = barycentricVel.length; --i >= 0; ) {
            barycentricVel[i] = new Vector3();
        }
        bodyTempPos = new Vector3();
        bodyTempVel = new Vector3();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * id must be 1 to 10; the returned vector is the internal cache slot, which the next
     * evaluation at another time changes.
     */
    public final ReadableVector getBarycentricPosition(int id, double time)
    {
        if (id <= 0 || id > 10)
            throw new IllegalArgumentException(Integer.toString(id));
        updateToTime(time);
        return barycentricPos[id];
    }

    public final ReadableVector getBarycentricVelocity(int id, double time)
    {
        if (id <= 0 || id > 10)
            throw new IllegalArgumentException(Integer.toString(id));
        updateToTime(time);
        return barycentricVel[id];
    }

    /**
     * All calls share the same time, so after the first updateToTime the getters reuse the cache;
     * the velocity is body 3's minus body 10's.
     */
    public final StatePair getSolarBarycentricState(double time)
    {
        updateToTime(time);
        ReadableVector vecPbb = new Vector3(
            getBarycentricPosition(10, time),
            getBarycentricPosition(3, time));
        ReadableVector vecVbb = new Vector3(
            getBarycentricVelocity(3, time)).subtract(
            getBarycentricVelocity(10, time));
        return new StateVector(
            vecPbb.getX(),
            vecPbb.getY(),
            vecPbb.getZ(),
            vecVbb.getX(),
            vecVbb.getY(),
            vecVbb.getZ());
    }

    public final Orbit getEarthMoonOrbit(double evalTime)
    {
        updateToTime(evalTime);
        // The literal equals planetLocalGM[0]; adding planetLocalGM[3] gives the parameter for the
        // returned orbit.
        final double gmBarycenter = 1.3271244021008476E20 + planetLocalGM[3];
        StatePair state = getSolarBarycentricState(evalTime);
        return new KeplerElements(gmBarycenter, state);
    }

    /**
     * Propagates the stored elements of orbitId from epochSecs to evalTime by advancing the mean
     * anomaly at 2*pi per period, with period = 2*pi*sqrt(a^3/GM). Example: a dt of half a period
     * adds pi.
     */
    private StatePair getOrbitPosition(int orbitId, double evalTime)
    {
        if (orbitId <= 0 || orbitId > 9)
            throw new IllegalArgumentException(Integer.toString(orbitId));

        updateToTime(evalTime);
        double gmBarycenter = barycentricGM[orbitId];
        // setMeanAnomaly is later called on this new instance, not on the table entry.
        KeplerElements orbit = new KeplerElements(bodyMeanCtr[orbitId]);

        double dt = evalTime - epochSecs;
        double gmBody = barycentricGM[orbitId];
        double a = bodyMeanCtr[orbitId].getSemiMajorAxis();
        double aCubed = a * a * a;
        double orbitPeriodSecs = 2.0 * Math.PI * Math.sqrt(aCubed / gmBody);
        double epochMeanAnomaly = orbit.getMeanAnomaly();
        // Normalized so the angle stays in MathUtil.normalizeAngle's range however far dt is from
        // the epoch.
        double targetMeanAnomaly =
            MathUtil.normalizeAngle(
                epochMeanAnomaly + dt / orbitPeriodSecs * 2.0 * Math.PI);
        orbit.setMeanAnomaly(targetMeanAnomaly);
        return new StateVector(gmBarycenter, orbit);
    }

    /**
     * Fills every cache slot for evalTime. It starts from the central value in slot 10 and walks
     * ids 9 down to 1. For each id, the barycentric vector is the running sum from the next id
     * plus (1 - ratio) times the orbit state, and the running sum drops ratio times that state.
     * Example: ratio 0.25, state x = 4 and previous sum x = 1 give barycentric x = 4 and a new sum
     * of x = 0.
     */
    private void updateToTime(double evalTime)
    {
        if (lastEvalTime != evalTime) {
            // Set before any work, so the nested updateToTime calls inside getOrbitPosition return
            // at once.
            lastEvalTime = evalTime;
            cumulativePos[10].setFrom(getCentralAccelerationAt(evalTime));
            cumulativeVel[10].setFrom(getCentralVelocity());
            for (int planetId = 10; --planetId > 0; ) {
                double planetGMRatio = PlanetEphemeris.planetGMRatio[planetId];
                StatePair state = getOrbitPosition(planetId, evalTime);
                bodyTempPos.setFrom(state.getPosition());
                bodyTempVel.setFrom(state.getVelocity());
                cumulativePos[planetId].setFrom(cumulativePos[planetId + 1]);
                cumulativePos[planetId].subtract(bodyTempPos.scale(planetGMRatio));
                cumulativeVel[planetId].setFrom(cumulativeVel[planetId + 1]);
                cumulativeVel[planetId].subtract((ReadableVector) bodyTempVel.scale(planetGMRatio));
                // Reloaded from state so the (1 - ratio) factor applies to the orbit's own values,
                // whatever the first scale call left in the temporaries.
                bodyTempPos.setFrom(state.getPosition());
                bodyTempVel.setFrom(state.getVelocity());
                barycentricPos[planetId].setFrom(cumulativePos[planetId + 1]);
                barycentricPos[planetId].add(bodyTempPos.scale(1.0 - planetGMRatio));
                barycentricVel[planetId].setFrom(cumulativeVel[planetId + 1]);
                barycentricVel[planetId].addVector(bodyTempVel.scale(1.0 - planetGMRatio));
            }
            // Body 10 takes the sum left after every body's share has been removed.
            barycentricPos[10].setFrom(cumulativePos[1]);
            barycentricVel[10].setFrom(cumulativeVel[1]);
        }
    }

    private static Vector3 getCentralAccelerationAt(double evalTime)
    {
        // Linear in time: centralAcceleration + centralVelocity * (evalTime - epochSecs).
        Vector3 current = PlanetEphemeris.getCentralVelocity().scale(evalTime - epochSecs);
        return new Vector3(centralAcceleration).add(current);
    }

    private static Vector3 getCentralVelocity()
    {
        // A new Vector3 on each call, so a caller that scales the result acts on that instance
        // rather than on the constant.
        return new Vector3(centralVelocity);
    }
};

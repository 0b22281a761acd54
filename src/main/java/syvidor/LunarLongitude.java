/*
 * Returns an angle in radians and its time derivative, from days since year 2000.0 obtained via
 * RotationModel.secondsToJulianYear. The periodic phases and rates are shared static arrays taken
 * from MoonRotation, so both methods read the same tables; getRate differentiates getAngle term by
 * term. The static block checks all three array lengths when assertions are enabled.
 */
package syvidor;

/**
 * Evaluates an angle from a linear-plus-quadratic term in days from year 2000.0 plus 13 periodic
 * terms. getRate returns the time derivative of that angle.
 */
public class LunarLongitude implements PrimeMeridian
  {
    private static double[] phases = MoonRotation.baseAngles;
    private static double[] rates = MoonRotation.angularRates;
    private static final double[] amplitudes = {
        3.561, 0.1208, -0.0642, 0.0158, 0.0252, -0.0066, -0.0047,
        -0.0046, 0.0028, 0.0052, 0.004, 0.0019, -0.0044};
    /**
     * Both loops run i from termCount - 1 down to 0, so this must not exceed the array lengths
     * checked below.
     */
    private int termCount = 13;


  /*++++++++++++++
  .
  .  TEST: verify assumptions about length of arrays.
  .
  .-------------*/
    private static boolean assertionsDisabled = !LunarLongitude.class.desiredAssertionStatus();
    /**
     * Static initializers run in textual order, so the arrays are already assigned when this block
     * runs.
     */
    static
      {
        if (!assertionsDisabled)
          {
            if (phases.length != 13 ) throw new AssertionError();
            if (rates.length != 13 ) throw new AssertionError();
            if (amplitudes.length != 13 ) throw new AssertionError();
          }
      }


  /*++++++++++++++
  .
  .  CONSTRUCTOR.
  .
  .-------------*/
    public LunarLongitude ()
      {
      }

  /*+++++++++
  .
  .   METHOD:  finalize(), toString(), duplicate(),
  .           getAngle(), getRate()
  .
  .--------*/
    protected void finalize() throws Throwable
      {
        super.finalize();
      }

    public String toString()
      {
        final String CLASS_NAME = this.getClass().getName();
        return CLASS_NAME;
      }

    private LunarLongitude duplicate()
      {
        try
          { return (LunarLongitude)super.clone(); }
        catch (CloneNotSupportedException e)
          { throw new java.lang.InternalError(); }
      }

    final public double getAngle (double time)
      {
        double days, tempTime, dAngle;
        int i;

        days = 365.25*(RotationModel.secondsToJulianYear(time) - 2000.0);
        // Only the quadratic term uses days clamped to plus or minus 10000 Julian years; the
        // linear term uses the raw day count.
        tempTime = MathUtil.clamp(-365.25*10000.0, days, 365.25*10000.0);
        dAngle = 38.3213 + 13.17635815*days - 1.4E-12*tempTime*tempTime;

        // days converted to Julian centuries
        tempTime = days * 2.7378507871321012e-05;
        i = termCount;
        while (--i >= 0)
          {
            if (amplitudes[i] == 0.0) continue;
            // Phases are in degrees and rates in degrees per Julian century, so the sine argument
            // is converted from degrees to radians.
            dAngle += amplitudes[i] * Trig.sin((phases[i] + rates[i]*tempTime) * 0.017453292519943295);
          }
        return dAngle * 0.017453292519943295;
      }

    final public double getRate (double time)
      {
        double tempTime, phase, der;
        int i;

        tempTime = 365.25*(RotationModel.secondsToJulianYear(time) - 2000.0);
        // 2.8E-12 is twice the 1.4E-12 of getAngle, the derivative of the quadratic term.
        der = 13.17635815 - 2.8E-12 * MathUtil.clamp(-365.25*10000.0, tempTime, 365.25*10000.0);

        // days converted to Julian centuries
        tempTime *= 2.7378507871321012e-05;
        i = termCount;
        while (--i >= 0)
          {
            if (amplitudes[i] == 0.0) continue;
            phase = phases[i] + rates[i]*tempTime;
            // Chain rule: amplitude times rate per century, times centuries per day, times radians
            // per degree, keeps der in degrees per day.
            der +=  amplitudes[i] * rates[i] * 2.7378507871321012e-05 *
              0.017453292519943295 * Trig.cos(phase*0.017453292519943295);
          }
        return der * 2.0200570046230665e-07;
      }

    public Object clone ()
      {
        return duplicate();
      }

    final public PrimeMeridian copy()
      {
        return duplicate();
      }

  }

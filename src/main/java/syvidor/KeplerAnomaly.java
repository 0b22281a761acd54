package syvidor;

/**  <code>KeplerAnomaly</code> provides static conversions between anomalies
  of an elliptic orbit and a solver for Kepler's equation.

*/
final public class KeplerAnomaly extends SeriesCoefficients
  {

/**
Private constructor because this class's methods are static.<p>

*/
  private KeplerAnomaly ()
    {
    }


/**
Evaluates Kepler's equation, <em>E - e sin E</em>. For high eccentricity
and small angles a series is used.<p>

@param     ma  an anomaly angle in the range [-pi, +pi] radians
@param     e   the eccentricity in the range [0.0, 1.0]
@return        the value of Kepler's equation in radians
@throws java.lang.AssertionError if the test conditions are not met

*/
  private static double keplerResidual
   (final double ma, final double e)
    {
    assert (-Math.PI <= ma && ma <= Math.PI) : ma;
    assert (0 <= e && e <= 1) : e;

    // For e > 0.5 and small |ma|, the direct form ma - e sin ma loses digits to cancellation. The
    // series instead computes (1-e)ma + e·ma³·P(ma²), with P built from the SIN constants.
    if (e <= 0.5 || Math.abs(ma) >= 1.2)
      return ma - e * Trig.sin(ma);

    final double ma2 = ma*ma;
    return (1.0 - e)*ma + e*ma*ma2*(SIN_1 - ma2*(SIN_2 - ma2*
         (SIN_3 - ma2*(SIN_4 - ma2*(SIN_5 - ma2*(SIN_6 - ma2*(SIN_7 - ma2*
         (SIN_8 - ma2*SIN_9))))))));
    }


/**
Returns the true anomaly for an eccentric anomaly.
<p>
@param     ea the eccentric anomaly in the range [-pi, +pi] radians
@param     e  the eccentricity in the range [0.0, 1.0)
@throws java.lang.AssertionError if any of the parameters are outside
the specified ranges

*/
  public static final double trueFromEccentric
   (final double ea, final double e)
    {
    assert (-Math.PI <= ea && ea <= Math.PI) : ea;
    assert (0 <= e && e < 1) : e;

    // Uses tan(ν/2) = sqrt((1+e)/(1-e)) tan(E/2). Requiring e < 1 keeps 1 - e positive.
    return 2.0*Trig.atan
     (Math.sqrt((e + 1)/(1 - e))
     *Trig.tan(ea*0.5));
    }


/**
Returns the eccentric anomaly for a true anomaly.
<p>
@param     ta the true anomaly in the range [-pi, +pi] radians
@param     e  the eccentricity in the range [0.0, 1.0)
@throws java.lang.AssertionError if any of the parameters are outside
the specified ranges

*/
  public static final double eccentricFromTrue
   (final double ta, final double e)
    {
    assert (-Math.PI <= ta && ta <= Math.PI) : ta;
    assert (0 <= e && e < 1) : e;

    return 2.0*Trig.atan
     (Math.sqrt((1 - e)/(e + 1))
     *Trig.tan(ta*0.5));
    }


/**
Evaluates Kepler's equation and clamps the result to [-pi, pi].
<p>
@param ma  the anomaly, in the range [-pi, pi] radians
@param e   the eccentricity, in the range [0.0, 1.0]
@return    the clamped value

@throws java.lang.AssertionError if either argument is out of range

*/
  public static final double clampedResidual
   (final double ma, final double e)
    {

      double de = keplerResidual(ma, e);

      if (de < -Math.PI) de = -Math.PI;
      else if (de > Math.PI) de = Math.PI;
      return de;
    }


/**
Solves Kepler's equation for the eccentric anomaly, from a cubic starting
estimate refined by one higher-order correction step.<p>

@param     ma  the mean anomaly, in the range [-pi, pi]
@param     e   the eccentricity in the range [0, 1)
@return        the eccentric anomaly
@throws java.lang.AssertionError if preconditions fail

*/
  public static final double solveKepler
  (double ma, final double e)
    {
    assert (-Math.PI <= ma && ma <= Math.PI) : ma;
    assert (0 <= e && e < 1) : e;

    // Solve for non-negative anomalies, restore the sign at the end
    final boolean isMaNegative = ma < 0.0;
    // Kepler's equation is odd in E, so the negative case reuses the positive one.
    if (isMaNegative) ma = -ma;

    // Starting estimate from the root of a cubic
    double scale = 1.0/(e*4.0 + 0.5);
    // Cardano root of s³ + 3ps = 2q. For example, e = 0 and ma = 0 give p = 2, root = √2 and s =
    // 0.
    double p = (1.0 - e)*scale;
    double q = ma*0.5*scale;
    double root = Trig.cbrt(q + Math.sqrt(q*q + p*p*p));
    // Guards the division p/root below.
    if (root == 0.0) return 0.0;

    double s = root - p/root;
    // Rounding can leave s slightly negative, but the estimate assumes s ≥ 0.
    if (s <= 0.0) s = 0.0;
    double s2 = s*s;
    double s1 = s - s2*0.078*s2*s/(e + 1.0);
    double E0 = ma + e*s1*(3.0 - s1*4.0*s1);

    // esinE and ecosE at the estimate, residual and derivative of M(E)
    double sinTerm;
    double cosTerm;
    double residual;
    double derivative;
    // This is the region where keplerResidual switches to its series. Here sinTerm works out to e
    // sin E0 and cosTerm to e cos E0.
    if (!(ma >= 0.5) && !(e <= 0.5))
      {
      residual = ma - keplerResidual(E0, e);

      assert (-Math.PI <= E0 && E0 <= Math.PI) : E0;
      assert (0 <= e && e <= 1) : e;

      double der;
      // The same cancellation appears in 1 - e cos E0, so it is handled with the COS series.
      if (!(e <= 0.5) && !(Math.abs(E0) >= 1.05))
        {
        double E2 = E0*E0;
        der = 1.0 - e + e*E2*(COS_1 - E2*(COS_2 - E2*(COS_3 - E2*(COS_4 - E2*
         (COS_5 - E2*(COS_6 - E2*(COS_7 - E2*(COS_8 - E2*COS_9))))))));
        }
      else
        {
        der = 1.0 - e*Trig.cos(E0);
        }
      derivative = der;
      sinTerm = residual - ma + E0;
      cosTerm = 1.0 - derivative;
      }
    else
      {
      // Below π/4 the sine is computed and the cosine taken as the positive root; between π/4 and
      // 3π/4 the roles are reversed. Above that the cosine root is negative, and E0 is capped at
      // π.
      if (E0 < 0.7853981633974483)
        {
        sinTerm = e*Trig.sin(E0);
        cosTerm = Math.sqrt(e*e - sinTerm*sinTerm);
        }
      else if (E0 < 2.356194490192345)
        {
        cosTerm = e*Trig.cos(E0);
        sinTerm = Math.sqrt(e*e - cosTerm*cosTerm);
        }
      else
        {
        if (E0 > Math.PI) E0 = Math.PI;
        sinTerm = e*Trig.sin(E0);
        cosTerm = -Math.sqrt(e*e - sinTerm*sinTerm);
        }
      residual = ma - E0 + sinTerm;
      derivative = 1.0 - cosTerm;
      }

    // Higher-order correction, with more terms for larger eccentricity
    double step = residual/(derivative + residual/derivative*0.5*sinTerm);
    double delta = residual/(derivative + step*0.5*(sinTerm + step*0.3333333333333333*cosTerm));
    // Larger eccentricities add the fourth- and fifth-order terms.
    if (e > 0.2)
      delta = residual/(derivative + delta*0.5*(sinTerm + delta*0.3333333333333333*
       (cosTerm - delta*0.25*sinTerm)));
    if (e > 0.5)
      delta = residual/(derivative
       + delta*0.5*(sinTerm + delta*0.3333333333333333*(cosTerm - delta*0.25*
       (sinTerm + delta*0.2*cosTerm))));

    double result = E0 + delta;
    if (isMaNegative) return -result;
    return result;
    }

  }

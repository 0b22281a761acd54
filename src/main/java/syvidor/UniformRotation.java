package syvidor;

/**  <code>UniformRotation</code> is an implementation of the
  <code>PrimeMeridian</code> interface with a constant angular speed.

  @see        PrimeMeridian

*/
public final class UniformRotation implements PrimeMeridian
  {

  /**
    The angle at time zero.

    @serial  */
    private double primeMeridian0;


  /**
    The constant angular speed, in radians per second.

    @serial
  */
    private double angularSpeed;

  /**  A constructor, given the values of the set of <code>private</code>
      attributes.

      @param  primeMeridian0  the angle at time zero
      @param  angularSpeed    the angular speed
  */
  public UniformRotation
    (final double primeMeridian0, final double angularSpeed)
    {
      // Neither value is checked. A zero speed gives a fixed angle and a negative speed turns
      // backwards. primeMeridian0 is stored unnormalized; only the result of getAngle
      // is normalized.
      this.primeMeridian0 = primeMeridian0;
      this.angularSpeed = angularSpeed;
    }


  /**  Calls the superclass finalizer.

      @throws  java.lang.Throwable
  */
    protected final void finalize() throws java.lang.Throwable
      {
        super.finalize();
      }


  /**
    Returns the angle at time zero and the angular speed, in degrees
    and degrees per day.<p>
  */
    public final String toString()
      {
        // The fields hold radians and radians per second, but the text reports degrees and degrees
        // per day.
        StringBuilder sb = new StringBuilder();
        sb.append("primeMeridian0 = ");
        sb.append(Math.toDegrees(primeMeridian0));
        sb.append(" degrees");
        sb.append(", angularSpeed = ");
        // Radians per second times 86400 seconds per day. For example, 7.2921e-5 rad/s prints as
        // about 361 degrees per day.
        sb.append(Math.toDegrees(angularSpeed * 86400.0));
        sb.append(" degrees per day");
        return sb.toString();
      }


  /**
      Used in the <code>clone()</code> method.
      <p>
      @return  a copy of this object
  */
    private UniformRotation duplicate()
      {
        // Both fields are primitive doubles, so the shallow clone shares no state with this
        // object.
        try
          { return (UniformRotation)super.clone(); }
        catch (CloneNotSupportedException e)
          { throw new java.lang.InternalError(); }
      }


  /**
    Returns the normalized angle reached at the given time.

    @param  time  elapsed time in seconds
    @return       the angle at that time
  */
    public final double getAngle (final double time)
      { return MathUtil.normalizeAngle(primeMeridian0 + time*angularSpeed); }


  /**
    Returns the angular speed, which does not depend on time.

    @param  time  the elapsed time in seconds
    @return       the angular speed
  */
    public final double getRate (final double time)
      { return angularSpeed; }


  /**
    Performs a duplication operation.
    @return  a copy of this object.
  */
    public final Object clone()
      { return duplicate(); }


  /**
    Performs a public duplication operation.
    @return  a copy of this object.
  */
    public final PrimeMeridian copy()
      { return duplicate(); }

  }

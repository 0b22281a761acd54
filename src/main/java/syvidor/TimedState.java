package syvidor;

/**  <code>TimedState</code> extends the <code>Comparable</code> interface
  with a time, a position and a velocity.

  @see         TimedStateVector

*/
public interface TimedState extends StatePair, java.lang.Cloneable, java.lang.Comparable
  {

  /**
  Returns the time
  @return    the time value
  */
    public double getTime ();


  /**
  Returns a read-only view of the position.
  <p>

  @return           a read-only view of the position

  @see              ReadableVector

  */
    public ReadableVector getPosition ();


  /**
  Returns a read-only view of the velocity.
  <p>

  @return           a read-only view of the velocity

  */
    public ReadableVector getVelocity ();

  }

package syvidor;

/**  <code>TimeStamped</code> extends the <code>Comparable</code>
  interface and adds a <code>ReadableVector</code> position, so that
  implementers can be sorted by time<p>

  @see         TimedPosition
  @see         ReadableVector

*/
public interface TimeStamped extends java.lang.Cloneable, java.lang.Comparable
  {

  /**
  Returns the time value of this object.
  <p>
  @return    the time value

  */
  public double getTime ();


  /**
  Returns the position of this object.
  <p>

  @return           a read-only view of the position

  @see              ReadableVector

  */
  public ReadableVector getPosition ();

  }

package syvidor;

/**  <code>SphericalView</code> is the abstract interface for
  spherical-coordinate view classes.

  @see         SphericalVector

*/
public interface SphericalView extends java.lang.Cloneable
  {

  /**
  Returns the radial distance.

  @return    the radius

  */
  public double getRadius ();


  /**
  Returns the longitude angle.
  <p>

  @return    the longitude

  */
  public double getLongitude ();


  /**
  Returns the latitude angle.
  <p>

  @return    the latitude

  */
  public double getLatitude ();


  /**
  Writes the Cartesian representation of this spherical coordinate
  vector into the given vector.
  <p>

  @param     reference  the receiving 3-D vector

  @return     the Vector3 result

  @see       Vector3

  */
  public Vector3 toCartesian (Vector3 reference);

  }

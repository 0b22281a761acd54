package syvidor;

/**  <code>ReadableVector</code> provides a read-only interface for
  Cartesian vectors.

  @see     Vector3

*/
public interface ReadableVector extends java.lang.Cloneable
  {

  /**
   * The zero vector. Building Vector3 here loads that class during this interface's
   * initialization, even though Vector3 itself implements this interface.
   */
  final static ReadableVector ZERO = new Vector3();


  /**  Returns the value of the x component of this object.

    @return  the Cartesian x position value
  */
    double getX ();


  /**  Returns the value of the y component of this object.

    @return  the Cartesian y position value
  */
    double getY ();


  /**  Returns the value of the z component of this object.

    @return  the z position value
  */
    double getZ ();


  /**  Returns the length of this vector.

    @return  the Euclidean norm of this object
  */
    double length();


  /**  Returns the square of the length of this vector.

    @return  the squared Euclidean norm of this object
  */
    public double lengthSquared();


  /**  Returns the distance to another vector.

    @param   vector  a vector to determine spatial separation
    @return          the three dimensional Euclidean distance between the two
                     vector endpoints
  */
    public double distance (Vector3 vector);


  /**  The squared distance between two vectors.

    @param  vector  the other vector
    @return         the squared Euclidean distance between two vectors
  */
    public double distanceSquared (ReadableVector vector);

  }

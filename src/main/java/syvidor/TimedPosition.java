package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**  <code>TimedPosition</code> stores a position together with a time
  stamp.

  @see         TimeStamped

*/
public final class TimedPosition implements BinarySerializable, Transformable, TimeStamped
  {

  /**
  A time value, stored as a real value.

  */
    public double time;


  /**
  The Cartesian position coordinates of the point in 3-D space.
  */
    public Vector3 position;

  public TimedPosition()
    {

      // Time starts at 0.0 and position at a fresh zero vector that is not shared with any other
      // instance.
      position = new Vector3();

    }

  /**
  Calls the superclass finalizer.

  @throws  java.lang.Throwable  if there is an error in any of the superclass
  <code>finalize</code> methods up the superclass chain
  */

    protected final void finalize() throws java.lang.Throwable
      {
        super.finalize();
      }

  /**
  Two instances are equal when time and position are equal.<p>
  */
    public final boolean equals
    (Object object)
      {
        if (object == this) return true;
        if (!(object instanceof TimedPosition)) return false;

        TimedPosition position = (TimedPosition)object;
        // Time is compared with ==, so a NaN time is equal only through the identity check.
        // Position uses Vector3.equals.
        if ( this.time == position.time
                && this.position.equals(position.position)
           ) return true;
        else return false;
      }

  /**
  Provides a hash code consistent with <code>equals()</code>.<p>
  */
    public final int hashCode()
      {
        long temporary;
        int result = 17;

        // Adding 0.0 turns -0.0, which equals 0.0, into 0.0.
        temporary = Double.doubleToLongBits(time + 0.0);
        result = 31 * result + (int)(temporary ^ (temporary >>> 32));
        // Mixes in the position hash so that instances equal under equals also hash alike.
        result = 31 * result + position.hashCode();
        return result;
      }

  /**
  Returns the string format of the <code>TimedPosition</code>.
  <p>

  @return    the output string representation
  */
    public final String toString()
      {
        return "time=" + time + ", position=" + position;
      }

  /**
  Returns the time
  @return    the time value
  */
    public final double getTime ()
      {
        return time;
      }

  /**
  Performs a duplication operation, copying the position as well.
  @return  a copy of this object.
  */
    public final TimedPosition duplicate()
      {
        try
          { TimedPosition copy = (TimedPosition)super.clone();
            // super.clone() copies the position reference. Duplicating it keeps later changes to
            // one copy out of the other.
            copy.position = copy.position.duplicate();
            return copy;
          }
        catch (CloneNotSupportedException e)
          { throw new java.lang.InternalError();
          }
      }

  /**
  Sets the components of this <code>TimedPosition</code> instance from another
  <code>TimedPosition</code> object.
  <p>
  @param     time_position the <code>TimedPosition</code> to copy from
  @return    the current <code>TimedPosition</code> state
  */
    public final TimedPosition setFrom
    (TimedPosition time_position)
      {
        time = time_position.time;
        // Copies components into the existing position rather than taking the argument's vector,
        // so the two stay independent.
        position.copyFrom(time_position.position);
        return this;
      }

  /**
  Transforms the <code>position</code> field of the <code>TimedPosition</code> object.
  <p>
  @param     matrix   a 3 x 3 matrix
  @see       Vector3
  */
    public final void transform (Matrix matrix)
      {
        position.transform (matrix);
      }

  /**
  Adds an offset to the <code>position</code> field.
  <p>
  @param     offset   the offset to add
  */
    public final void add (ReadableVector offset)
      {
        position.add (offset);
      }

  /**
  Advances this <code>TimedPosition</code> time by the given interval.
  <p>
  @param     step   the <code>"dt"</code> value
  */
    public final void advanceTime (StateConsumer step)
      {
        // Only time moves; position is left unchanged.
        time += step.getInterval();
      }

  /**
  Reads the time and position fields from a binary input stream.
  <p>

  @param     in  the input stream
  @throws  java.io.IOException  if there is an error in reading the object
  */
    public final void readFrom
    (DataInput in) throws java.io.IOException
      {
        // The layout is time, then x, y, z: four doubles, 32 bytes. writeTo must keep the same
        // order.
        this.time = in.readDouble();
        this.position.readFrom(in);
      }

  /**
  Writes the time and position fields to a binary output stream.
  <p>
  @param     out  the output stream
  @throws  IOException  if there is an error in writing the object
  */
    public final void writeTo
    (DataOutput out) throws java.io.IOException
      {
        out.writeDouble (time);
        position.writeTo (out);
      }

  /**
  Allows existing <code>TimedPosition</code> objects to be updated without creating a new 
  <code>TimedPosition</code> instance, for each update.
  <p>
  @param     position   the new position
  @see       Vector3
  */
    public final void setPosition
    (ReadableVector position)
      {
        // Copies the components; the argument itself is not kept.
        this.position.setFrom (position);
      }

  /**
  Performs a duplication operation.
  @return  a copy of this object.
  */
    public final Object clone()
      { return duplicate();
      }

  /**
  Returns the position.
  @see      ReadableVector
  */
    public final ReadableVector getPosition()
      {
        // Returns the live field, not a copy, so callers see later changes to this object.
        return position;
      }

  /**
  Compares two <code>TimeStamped</code> objects by time.
  <p>
  @param     object   the object to compare with
  @return    the result of comparing the two time values
  */
    public final int compareTo (Object object)
      {
        // A non-TimeStamped argument throws ClassCastException. Only time is compared, so
        // different positions at equal times compare as 0 even though equals is false.
        // Double.compare puts NaN after every number and -0.0 before 0.0.
        TimeStamped invariance = (TimeStamped)object;
        return Double.compare (this.time, invariance.getTime ());
      }

  }

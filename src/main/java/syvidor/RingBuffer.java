package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;

/** 
A ring buffer containing a list of timed positions.
The most recent entry is at the head; each successive
entry is older.
*/
public final class RingBuffer
implements BinarySerializable, Transformable, Cloneable, Iterable
{
    /**
     * Array length is the capacity. It starts empty so that the constructor's resize has an array
     * to iterate.
     */
    public TimedPosition[] entries = new TimedPosition[0];

    /**  Index of the most recent entry. */
    int head;

    /** Number of entries. */
    int size;

    /**  Constructs a new ring buffer with initial size 50. */
    public RingBuffer() {
        this.head = 0;
        this.size = 0;
        
        // resize accepts capacities from 3 to 1000 inclusive; the buffer starts with no entries.
        this.resize(50);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        return this.getClass().getName()+": size = "+this.size;
    }

    /**
    Creates and returns a copy of this object.
    */
    public final RingBuffer copy() {
        RingBuffer result;

        try {
            result = (RingBuffer)super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new InternalError();
        }

        // Copy each entry.
        result.entries = this.entries.clone();
        // The array clone is shallow, so each non-null slot is replaced with its duplicate() to
        // keep the two buffers from sharing entry objects.
        for (int i=result.entries.length; --i >= 0;) {
            if (result.entries[i] != null) {
                result.entries[i] = result.entries[i].duplicate();
            }
        }

        return result;
    }

    /**
    Sets this object's state to the state of a second instance.
    The two objects may differ in size.

    @return this object.
    */
    public final RingBuffer copyFrom(RingBuffer other) {
        // Change the array size if it differs.
        if (this.entries.length != other.entries.length) {
            // A new array is allocated only when the lengths differ. Otherwise this buffer's
            // existing entry objects are reused through setFrom, and slots that are null in other
            // become null here.
            this.entries = new TimedPosition[other.entries.length];
        }

        // Copy each entry.
        for (int i=other.entries.length; --i >= 0;) {
            if (other.entries[i]==null) {
                this.entries[i] = null;
            } else {
                this.getOrCreate(i).setFrom(other.entries[i]);
            }
        }

        // head and size can be copied unchanged because both arrays now have the same length.
        this.head = other.head;
        this.size = other.size;

        return this;
    }

    /**
    Returns an iterator over this buffer's entries, in
    order of increasing age.
    */
    @Override
    public final Iterator iterator() {
        // The buffer and its size must not change while the iterator is in use.
        return new RingBufferIterator(this);
    }

    /**
    Applies a transform to every entry of this buffer.
    */
    @Override
    public final void transform(Matrix T) {
        // This visits every allocated slot, including stale entries outside the current size.
        for (int i=this.entries.length; --i >= 0;) {
            if (this.entries[i]!=null) {
                this.entries[i].transform(T);
            }
        }
    }
    
    /**
    Adds an offset to every entry of this buffer.
    */
    @Override
    public final void add(ReadableVector off) {
        for (int i=this.entries.length; --i >= 0;) {
            if (this.entries[i]!=null) {
                this.entries[i].add(off);
            }
        }
    }

    /**
    Passes a consumer to every entry of this buffer.
    */
    public final void forEachEntry(StateConsumer consumer) {
        for (int i=this.entries.length; --i >= 0;) {
            if (this.entries[i]!=null) {
                this.entries[i].advanceTime(consumer);
            }
        }
    }

    /**
    Reads the entries of this buffer from an input stream.
    The previous state of this buffer is cleared.
    */
    @Override
    public final void readFrom(DataInput in) throws IOException {
        byte version;

        // Only version 1 is understood; any other version throws CalculationException.
        version = in.readByte();
        switch (version) {
        case 1:
            // Read the array size.
            this.resize(in.readInt());
            
            // Read the size; the head is reset.
            this.head = 0;
            // The stored size must not exceed the stored array size. Entries are read newest first
            // into slots 0 to size-1, matching the order writeTo writes them and the head reset to
            // 0.
            this.size = in.readInt();
            
            // Read each entry.
            for (int i=0; i < this.size; ++i) {
                this.getOrCreate(i).readFrom(in);
            }
            
            break;

        default:
            throw new CalculationException(version);
        }
    }

    /**
    Writes the state of this buffer to an output stream.
    */
    @Override
    public final void writeTo(DataOutput out) throws IOException {
        // Write the version number.
        out.writeByte(1);

        // Write the array size and size.
        out.writeInt(this.entries.length);
        // The entries follow in iteration order, newest first, and exactly size of them are
        // written.
        out.writeInt(this.size);

        // Write each entry.
        for (TimedPosition state : (Iterable<TimedPosition>) this) {
            state.writeTo(out);
        }
    }

    /**
    Tests if this ring buffer is empty.
    */
    public final boolean isEmpty() {
        boolean result;

        if (this.size==0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
    Returns the time of the most recent entry.
    */
    public final double peekValue() {
        if (this.isEmpty()) {
            // An empty buffer has no time, so NaN is returned instead of throwing.
            return Double.NaN;
        } else {
            return this.entries[this.head].time;
        }
    }

    /**
    Returns the most recent position.
    */
    public final Vector3 peekState() {
        if (this.isEmpty()) {
            // An empty buffer returns null. Otherwise this is the head entry's own position field.
            return null;
        } else {
            return this.entries[this.head].position;
        }
    }

    /**
    Resizes this buffer to a specified size.
    */
    public final void resize(int size) {
        // Capacities outside 3 to 1000 throw, with the rejected size as the message.
        if (!(3 <= size && size <= 1000)) {
            throw new IllegalArgumentException(String.valueOf(size));
        }
        if (this.entries.length != size) {
            // Construct the new array.
            TimedPosition[] newEntries = new TimedPosition[size];

            // Copy data from the old array.
            int pos = 0;
            // The newest entries are kept, at most the new length of them, with the newest in slot
            // 0. For example, shrinking a full 50-entry buffer to 10 keeps its 10 newest entries.
            for (Iterator it = this.iterator(); it.hasNext();) {
                newEntries[pos] = (TimedPosition) it.next();
                ++pos;
                if (pos >= size) {
                    break;
                }
            }

            // Store the new array.
            this.entries = newEntries;
            this.head = 0;
            this.size = pos;
        }
    }

    /**
    Clears all of this buffer's entries.
    */
    public final void clear() {
        for (int i = this.tailIndex(); --i >= this.head;) {
            this.entries[i] = null;
        }
        // After a reset, the next addFirst wraps head from -1 to the last slot.
        this.head = 0;
        this.size = 0;
    }

    /**
    Adds a new entry to the front of this buffer.
    @see #clear
    */
    public final void addFirst(double time, ReadableVector pos) {
        // head moves back one slot with wraparound: with 50 slots, head 0 becomes 49. When the
        // buffer is full, this slot holds the oldest entry, which is overwritten.
        --this.head;
        if (this.head < 0) {
            this.head += this.entries.length;
        }
        TimedPosition next = this.getOrCreate(this.head);
        next.time = time;
        next.setPosition(pos);

        // size never exceeds the capacity, so a full buffer drops its oldest entry instead of
        // growing.
        if (this.size < this.entries.length) {
            ++this.size;
        }
    }

    /**
    Adds a new entry to the back of this buffer.
    @see #clear
    */
    public final void addLast(double time, ReadableVector pos) {
        // The new entry goes into the tail slot, one past the oldest entry.
        TimedPosition next = this.getOrCreate(this.tailIndex());
        next.time = time;
        next.setPosition(pos);

        if (this.size < this.entries.length) {
            ++this.size;
        } else if (++this.head >= this.entries.length) {
            // A full buffer's tail slot is the head: the newest entry was overwritten, so head
            // moves on to the next newest and the new entry becomes the oldest.
            this.head -= this.entries.length;
        }
    }

    /**
    Gets or creates the entry at a specified index.
    */
    private TimedPosition getOrCreate(int i) {
        // Slot objects are created once and reused afterwards, so adds into filled slots allocate
        // nothing.
        if (this.entries[i] == null) {
            this.entries[i] = new TimedPosition();
        }
        return this.entries[i];
    }

    /**
    Returns the index of the entry one past the last entry.
    */
    final int tailIndex() {
        // One subtraction is enough because head < length and size <= length. For example, head
        // 48, size 5 and length 50 give 3.
        int i = this.head + this.size;
        if (i >= this.entries.length) {
            i -= this.entries.length;
        }
        return i;
    }

    /** 
    Creates and returns a copy of this object.
    */
    @Override
    public final Object clone() {
        return this.copy();
    }
}

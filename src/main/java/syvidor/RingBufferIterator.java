package syvidor;

import java.util.Iterator;

/**  
Iterates over ring buffer entries (class RingBuffer),
in order of increasing age.
*/
final class RingBufferIterator implements Iterator
{
    /** The next entry to return, as an index into owner.entries. */
    private int index;

    /** The index just past end of iteration. */
    private int end;

    /**
    True until the first entry is returned, so that a full buffer,
    whose start and end indices coincide, is still iterated.
    */
    private boolean pending;

    /** The observed ring buffer. */
    private RingBuffer owner;

    /**
    Constructs an iterator over a specified ring buffer's
    entries in order of increasing age.  Neither the ring
    buffer nor its size may change while iterating.
    */
    RingBufferIterator(RingBuffer buf) {
        this.owner = buf;
        this.index = buf.head;
        this.end = buf.tailIndex();
        // An empty buffer also has index == end. Leaving pending false makes hasNext return false
        // at once.
        this.pending = (buf.size > 0);
    }

    @Override
    public final boolean hasNext() {
        // The iteration ends only after at least one next() call has returned to the end index.
        if (this.index == this.end && !this.pending) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        // Find the entry to return.
        final TimedPosition result = this.owner.entries[this.index];

        // Increment the index.
        ++this.index;
        // Index wraps from the last slot back to slot 0.
        if (this.index >= this.owner.entries.length) {
            this.index -= this.owner.entries.length;
        }

        // From now on, reaching the end index ends the iteration.
        this.pending = false;

        return result;
    }
}

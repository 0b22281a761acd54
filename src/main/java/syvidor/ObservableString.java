package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.EventListener;

/**
Memory manager for a single change-observable string value.
*/
public final class ObservableString
implements BinarySerializable, Cloneable
{
    /** The string whose changes are observed. */
    public String value;

    /** The listeners that handle events for this string. */
    private ListenerList listeners;

    /** Flags enabling change events; only the first one is used. */
    private boolean[] eventsEnabled;

    /** Constructs and initializes an observable string. */
    public ObservableString() {
        this.listeners = new ListenerList();
    
        // Enable all events by default.
        this.eventsEnabled = new boolean[1];
        // Only slot 0 is read, by fireChange.
        for (int i=this.eventsEnabled.length; --i >= 0;) {
            this.eventsEnabled[i] = true;
        }

        // Set the initial value.
        this.value = "";
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }
    
    /**
    Creates and returns a shallow duplicate of this object.
    Listeners are not copied.
    */
    private ObservableString copy() {
        ObservableString result;

        try {
            // Object.clone is shallow, so the copy shares value and the eventsEnabled array with
            // the original.
            result = (ObservableString)super.clone();
        } catch (CloneNotSupportedException ex) {
            // Should never happen.
            throw new InternalError();
        }

        // Clear the listeners.
        result.listeners = new ListenerList();

        return result;
    }

    /**
    Reads this ObservableString's properties from an input stream.
    */
    @Override
    public final void readFrom(DataInput in) throws IOException {
        byte version;
        
        // Read the data version.
        version = in.readByte();
        switch (version) {
        // Only version 2 is understood. Reading goes through setValue, so a different string fires
        // a change.
        case 2:
            // Read the properties; the trailing flag is ignored.
            this.setValue(in.readUTF());
            // The flag byte must still be consumed to keep the stream aligned with writeTo.
            in.readBoolean();
            break;
            
        default:
            throw new CalculationException(version);
        }
    }
    
    /**
    Writes this ObservableString's properties to an output stream.
    */
    @Override
    public final void writeTo(DataOutput out) throws IOException {
        // Write the data version.
        out.writeByte(2);
        
        // Write the properties.
        out.writeUTF(this.value);
        // Always written as false; readFrom discards it.
        out.writeBoolean(false);
    }

    /**
    Sets this object's value property to a new state, firing an event
    if appropriate.
    */
    public final void setValue(String state) {
        // Change the state?
        final boolean SHOULD_CHANGE = !this.value.equals(state);
        
        // Change the state.
        if (SHOULD_CHANGE) {
            // A null state is stored as is. After that, setValue throws NullPointerException at
            // equals, and writeTo throws at writeUTF.
            this.value = state;
        }
        
        // Fire a change event?
        if (SHOULD_CHANGE) {
            this.fireChange();
        }
    }
    
    /**  Fires change events to this string's listeners. */
    private void fireChange() {
        // Fire the event?
        if (this.eventsEnabled[0]) {
            new ValueChangeEvent(this);
            EventListener listener;
                
            // Walk all listeners; ValueChangeListener declares no callback.
            while ((listener = this.listeners.next()) != null) {
                // Every registered listener must be a ValueChangeListener, or this cast throws
                // ClassCastException.
                ValueChangeListener valueListener = (ValueChangeListener) listener;
            }
        }
    }
    
    /** Creates and returns a copy of this ObservableString. */
    @Override
    public final Object clone() {
        return this.copy();
    }
}

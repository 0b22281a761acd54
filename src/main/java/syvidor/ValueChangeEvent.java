package syvidor;

import java.util.EventObject;

/**
An object describing a change of a single ObservableString.

@see ObservableString
*/
public final class ValueChangeEvent
extends EventObject
{
    /** Event code; always 0. */
    private int code;

    /**
    Constructs an event which reports a state change in some
    change-observable string.
    */
    public ValueChangeEvent(ObservableString source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.code = 0;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }
}

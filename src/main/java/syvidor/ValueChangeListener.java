package syvidor;

import java.util.EventListener;

/**
A change-sensitive listener for an ObservableString.

@see ObservableString
*/
public interface ValueChangeListener
extends EventListener
{
}

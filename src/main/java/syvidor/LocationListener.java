/*
 * Marker listener type for LocationList changes; declares no callback methods.
 */
package syvidor;

import java.util.EventListener;

public abstract interface LocationListener extends EventListener
{
}

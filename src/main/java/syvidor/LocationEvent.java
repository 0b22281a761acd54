/*
 * Event object carrying the changed LocationList as its source plus an integer change code.
 */
package syvidor;

import java.util.EventObject;

public final class LocationEvent extends EventObject
{
   private int changeType;

   public LocationEvent(LocationList paramLocationList, int paramInt)
   {
      super(paramLocationList);
      this.changeType = paramInt;
   }

   protected final void finalize() throws Throwable {
      super.finalize();
   }
}

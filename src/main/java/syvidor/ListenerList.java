/*
 * Keeps event listeners in insertion order, each held either directly or through a WeakReference,
 * and hands them out one at a time through an internal cursor. A caller walks the list by calling
 * next until it returns null, which resets the cursor to -1; stopping earlier leaves the cursor
 * where it was for the following call. Weakly held listeners whose referent is gone are dropped
 * during that walk, and remove shifts the cursor so a walk in progress neither skips nor repeats
 * an entry.
 */
package syvidor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public final class ListenerList
{
   /**
    * Raw list mixing EventListener and WeakReference entries; getListener unwraps either kind.
    */
   private List listeners;
   /**
    * Index of the entry last returned by next, or -1 when no walk is in progress.
    */
   private int cursor;

   public ListenerList()
   {
      this.listeners = new ArrayList();
      this.cursor = -1;
   }

   protected final void finalize() throws Throwable {
      super.finalize();
   }

   public final String toString()
   {
      int j = this.listeners.size();
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(j).append(" listeners");
      if (j > 0)
      {
         localStringBuilder.append(":");
         for (int i = 0; i < j; ++i)
         {
            String str = Integer.toString(i);
            localStringBuilder.append("\n");
            int k = str.length();
            // Right-aligns the index in four characters: index 7 gets three spaces, index 12 gets
            // two.
            while (k < 4)
            {
               localStringBuilder.append(" ");
               ++k;
            }
            Object localObject = this.listeners.get(i);
            if (localObject == null)
            {
               localStringBuilder.append(str).append(": type = ").append("null,  ");
               localStringBuilder.append(" listener = ").append(getListener(i));
            }
            else if ((localObject instanceof WeakReference))
            {
               localStringBuilder.append(str).append(": type = ").append("weak,  ");
               localStringBuilder.append(" listener = ").append(getListener(i));
            }
            else
            {
               localStringBuilder.append(str).append(": type = ").append("strong,");
               localStringBuilder.append(" listener = ").append(getListener(i));
            }
         }
      }
      return localStringBuilder.toString();
   }

   public final void add(EventListener paramEventListener, boolean paramBoolean)
   {
      assert paramEventListener != null;
      // True stores a strong reference; false stores a WeakReference, so this list does not keep
      // the listener alive and next prunes it once it is collected.
      if (paramBoolean)
         this.listeners.add(paramEventListener);
      else
         this.listeners.add(new WeakReference(paramEventListener));
   }

   public final void remove(EventListener paramEventListener)
   {
      assert paramEventListener != null;
      int i = this.listeners.size();
      // Searches from the end by identity, so the most recently added matching entry is removed,
      // one per call; a listener not present leaves the list unchanged.
      while (--i >= 0)
         if (getListener(i) == paramEventListener)
         {
            // Keeps an ongoing walk aligned: with cursor 2, removing index 1 moves the cursor to
            // 1, so the next call visits the entry that slid down from 3 to 2.
            if (i <= this.cursor)
               this.cursor -= 1;
            this.listeners.remove(i);
            return;
         }
   }

   public final EventListener next()
   {
      ++this.cursor;
      while (this.cursor < this.listeners.size())
      {
         EventListener localEventListener;
         if ((localEventListener = getListener(this.cursor)) != null)
            return localEventListener;
         // Removal slides the following entry into the cursor slot, so the cursor is not advanced
         // before the loop tests again.
         this.listeners.remove(this.cursor);
      }
      this.cursor = -1;
      return null;
   }

   private EventListener getListener(int paramInt)
   {
      Object localObject;
      // Returns null both for a null slot and for a weak reference whose referent has been
      // collected.
      if ((localObject = this.listeners.get(paramInt)) == null)
         return null;
      if ((localObject instanceof WeakReference))
         return (EventListener)((WeakReference)localObject).get();
      return (EventListener)localObject;
   }
}

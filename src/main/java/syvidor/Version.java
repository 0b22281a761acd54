/*
 * Stores a version as a growable array of integer components plus minus and plus flags, printed as
 * components joined by '/' with a trailing '-', '+' or '*'. The array starts at the increment's
 * length and grows by that increment whenever add finds it full, so only the first size entries
 * are meaningful. equals checks increment, used components and both flags, while compare and
 * compareTo order by components alone.
 */
package syvidor;

import java.util.Arrays;

public class Version implements Cloneable, Comparable
{
   /**
    * Growth step and initial capacity; it must be positive, since with 0 the first add finds a
    * full zero-length array and fails.
    */
   private int increment;
   private int[] components;
   public int size;
   boolean minus;
   boolean plus;

   public Version()
   {
      this(4);
   }

   public Version(int paramInt)
   {
      this.increment = paramInt;
      this.components = new int[paramInt];
      this.size = 0;
   }

   protected void finalize() throws Throwable
   {
      super.finalize();
   }

   public final boolean equals(Object paramObject)
   {
      if (paramObject == this)
         return true;
      if (!(paramObject instanceof Version))
         return false;
      Version localVer = (Version)paramObject;
      if (this.increment != localVer.increment)
         return false;
      // Only the first size components are compared, so spare capacity is ignored.
      if (this.size != localVer.size)
      {
         return false;
      }
      int i = this.size;
      while (--i >= 0)
         if (this.components[i] != localVer.components[i])
            return false;
      if (this.minus != localVer.minus)
         return false;
      if (this.plus != localVer.plus)
         return false;
      return true;
   }

   public int hashCode()
   {
      // Combines increment, size and both flags with the usual 31 multiplier.
      int i = 17 * 31 + this.increment;
      Arrays.hashCode(this.components);
      i = i * 31 + this.size;
      i = i * 31 + (this.minus ? 1 : 0);
      i = i * 31 + (this.plus ? 1 : 0);
      return i;
   }

   public String toString()
   {
      // Components 1 and 2 with minus set print "1/2-"; with both flags set they print "1/2*".
      StringBuilder localStringBuilder = new StringBuilder(5 * this.size);
      for (int i = 0; i < this.size; ++i)
      {
         if (i > 0)
            localStringBuilder.append('/');
         localStringBuilder.append(this.components[i]);
      }
      if ((this.minus) && (this.plus))
      {
         localStringBuilder.append('*');
      }
      else
      {
         if (this.minus)
            localStringBuilder.append('-');
         if (this.plus)
            localStringBuilder.append('+');
      }
      return localStringBuilder.toString();
   }

   public final Version duplicate()
   {
      try
      {
         // super.clone copies fields shallowly, so the components array is cloned to keep the copy
         // independent.
         Version localVer = (Version)super.clone();
           localVer.components = this.components.clone();
         return localVer;
      }
      catch (CloneNotSupportedException localCloneNotSupportedException)
      {
      }
      // Reached only if clone fails, which the Cloneable declaration rules out.
      throw new InternalError();
   }

   public final int compare(Version paramVer)
   {
      // Compares the shared prefix and then length: 1/2 against 1/2/0 gives -1, and 1/3 against
      // 1/2/9 gives 1; flags and increment play no part.
      int i = Math.min(this.size, paramVer.size);
      for (int j = 0; j < i; ++j)
      {
         if (this.components[j] < paramVer.components[j])
            return -1;
         if (this.components[j] > paramVer.components[j])
            return 1;
      }
      if (this.size < paramVer.size)
         return -1;
      if (this.size > paramVer.size)
         return 1;
      return 0;
   }

   public final Version copyFrom(Version paramVer)
   {
      this.increment = paramVer.increment;
      // New array of the source's length; only the first size entries are copied and the rest stay
      // zero.
      this.components = new int[paramVer.components.length];
      int i = paramVer.size;
      while (--i >= 0)
         this.components[i] = paramVer.components[i];
      this.size = paramVer.size;
      this.minus = paramVer.minus;
      this.plus = paramVer.plus;
      return this;
   }

   public final void add(int paramInt)
   {
      // With increment 4, the fifth add finds length 4 full and grows the array to length 8.
      if (this.size == this.components.length)
      {
         int[] arrayOfInt = this.components;
         this.components = new int[arrayOfInt.length + this.increment];
         System.arraycopy(arrayOfInt, 0, this.components, 0, arrayOfInt.length);
      }
      this.components[(this.size++)] = paramInt;
   }

   public Object clone()
   {
      return duplicate();
   }

   /**
    * A non-Version argument throws ClassCastException; two versions differing only in flags return
    * 0 although equals is false.
    */
   public int compareTo(Object o)
   {
      return compare((Version)o);
   }
}

/*
 * Describes a named place on a body given by reference number, with a type code, country, region
 * and name on top of the latitude, longitude and elevation kept by Ephemeris. It is persisted in
 * two ways: as a versioned binary record through readFrom and writeTo, and as keyed values in a
 * Preferences node through store and the Preferences constructor, which share the same keys.
 * Instances order by reference number, then type rank, then collated name, and equals and hashCode
 * cover every field.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.Collator;
import java.util.prefs.Preferences;

/**
 * A named coordinate location on a body.
 */

public final class Location extends Ephemeris implements Comparable
{
   /**
    * Public and mutable; changing a field after the object is placed in a hashed collection or
    * sorted list invalidates its hash or position.
    */
   public int refNo;
   public int type;
   public String country;
   public String region;
   public String name;

   /**
    * Type codes listed in sort order; the array is indexed by position, not by type.
    */
   private static final int[] sortOrder =
      { 0, 3, 6, 1, 2, 5, 4 };

   /**
    * Inverse of sortOrder, indexed by type code, giving that type's position in the sort.
    */
   private static final int[] sortRank = new int[sortOrder.length];

   static
   {
      // sortOrder[1] is 3, so sortRank[3] becomes 1 and type 3 sorts right after type 0;
      // sortOrder[6] is 4, so type 4 sorts last.
      for (int i = sortOrder.length; --i >= 0;)
         sortRank[sortOrder[i]] = i;
   }

   public Location()
   {
      // Defaults are refNo 399, type 3, empty strings and zero coordinates, all routed through the
      // private constructor.
      this(399, 3, "", "", "", 0.0D, 0.0D, 0.0D);
   }

   public Location(String country, String region, String name)
   {
      this(399, 3, country, region, name, 0.0D, 0.0D, 0.0D);
   }

   public Location(int type, String country, String region, String name, double latitude, double longitude, double elevation)
   {
      this(399, type, country, region, name, latitude, longitude, elevation);
   }

   public Location(int refNo, String country, String region, String name)
   {
      this(refNo, 3, country, region, name, 0.0D, 0.0D, 0.0D);
   }

   private Location(int refNo, int type, String country, String region, String name, double latitude, double longitude, double elevation)
   {
      super(latitude, longitude, elevation);
      this.refNo = refNo;
      this.type = type;
      this.country = country;
      this.region = region;
      this.name = name;
   }

   public Location(DataInput paramDataInput) throws IOException
   {
      readFrom(paramDataInput);
   }

   public Location(Preferences paramPreferences, Location paramLocation)
   {
      // Every key falls back to the matching field of the given location, so a node missing all
      // keys yields a copy of those values; LocationList relies on this to detect empty nodes.
      this.refNo = paramPreferences.getInt("Particle Ref No", paramLocation.refNo);
      this.type = paramPreferences.getInt("Type", paramLocation.type);
      this.country = paramPreferences.get("Country", paramLocation.country);
      this.region = paramPreferences.get("Region", paramLocation.region);
      this.name = paramPreferences.get("Name", paramLocation.name);
      setLatitude(paramPreferences.getDouble("Latitude", paramLocation.latitude));
      setLongitude(paramPreferences.getDouble("Longitude", paramLocation.longitude));
      super.elevation = paramPreferences.getDouble("Elevation", paramLocation.elevation);
   }

   public final boolean equals(Object paramObject)
   {
      if (paramObject == this)
         return true;
      if (!(paramObject instanceof Location))
         return false;
      Location localLocation = (Location)paramObject;
      // Strings must be non-null; doubles are compared with !=, so 0.0 matches -0.0 and NaN never
      // matches itself.
      if (this.refNo != localLocation.refNo)
         return false;
      if (this.type != localLocation.type)
         return false;
      if (!this.country.equals(localLocation.country))
         return false;
      if (!this.region.equals(localLocation.region))
         return false;
      if (!this.name.equals(localLocation.name))
         return false;
      if (super.latitude != localLocation.latitude)
         return false;
      if (super.longitude != localLocation.longitude)
         return false;
      if (super.elevation != localLocation.elevation)
         return false;
      return true;
   }

   public final int hashCode()
   {
      int i = 17;
      i = i * 31 + this.refNo;
      i = i * 31 + this.type;
      i = i * 31 + this.country.hashCode();
      i = i * 31 + this.region.hashCode();
      i = i * 31 + this.name.hashCode();
      // Adding 0.0 turns -0.0, which equals 0.0, into 0.0.
      long l = Double.doubleToLongBits(super.latitude + 0.0);
      // Folds the 64-bit pattern into 32 bits by XORing the high half into the low half.
      i = i * 31 + (int)(l ^ l >>> 32);
      l = Double.doubleToLongBits(super.longitude + 0.0);
      i = i * 31 + (int)(l ^ l >>> 32);
      l = Double.doubleToLongBits(super.elevation + 0.0);
      i = i * 31 + (int)(l ^ l >>> 32);
      return i;
   }

   public final String toString()
   {
      StringBuilder localStringBuilder = new StringBuilder(200);
      localStringBuilder.append("refNo = ").append(this.refNo);
      localStringBuilder.append(", type = ").append(this.type);
      localStringBuilder.append(", country = ").append(this.country);
      localStringBuilder.append(", region = ").append(this.region);
      localStringBuilder.append(", name = ").append(this.name);
      localStringBuilder.append(", ").append(super.toString());
      return localStringBuilder.toString();
   }

   public final Location copy()
   {
      return (Location)super.copy();
   }

   @Override
   public final void readFrom(DataInput paramDataInput) throws IOException
   {
      byte i;
      // The leading byte selects the record layout; 5 is what writeTo emits. Older layouts fill
      // absent fields: 4 has no refNo or region, 3 also stores coordinates as three raw doubles
      // instead of the Ephemeris record, 2 has no country, and 1 has no type, which becomes 3. Any
      // other byte throws CalculationException carrying that byte before a field changes.
      if ((i = paramDataInput.readByte()) == 5)
      {
         // The stream value passes through Body.checkRefNo before being stored.
         this.refNo = Body.checkRefNo(paramDataInput.readInt());
         this.type = paramDataInput.readInt();
         this.country = paramDataInput.readUTF();
         this.region = paramDataInput.readUTF();
         this.name = paramDataInput.readUTF();
         super.readFrom(paramDataInput);
      }
      else if (i == 4)
      {
         this.refNo = 399;
         this.type = paramDataInput.readInt();
         this.country = paramDataInput.readUTF();
         this.region = "";
         this.name = paramDataInput.readUTF();
         super.readFrom(paramDataInput);
      }
      else if (i == 3)
      {
         this.refNo = 399;
         this.type = paramDataInput.readInt();
         this.country = paramDataInput.readUTF();
         this.region = "";
         this.name = paramDataInput.readUTF();
         setLatitude(paramDataInput.readDouble());
         setLongitude(paramDataInput.readDouble());
         super.elevation = paramDataInput.readDouble();
      }
      else if (i == 2)
      {
         this.refNo = 399;
         this.type = paramDataInput.readInt();
         this.country = "";
         this.region = "";
         this.name = paramDataInput.readUTF();
         setLatitude(paramDataInput.readDouble());
         setLongitude(paramDataInput.readDouble());
         super.elevation = paramDataInput.readDouble();
      }
      else if (i == 1)
      {
         this.refNo = 399;
         this.type = 3;
         this.country = "";
         this.region = "";
         this.name = paramDataInput.readUTF();
         setLatitude(paramDataInput.readDouble());
         setLongitude(paramDataInput.readDouble());
         super.elevation = paramDataInput.readDouble();
      }
      else
      {
         throw new CalculationException(i);
      }
   }

   @Override
   public final void writeTo(DataOutput paramDataOutput) throws IOException
   {
      // Always writes the newest layout, so re-saving upgrades an older record; the write order
      // must match the version 5 branch of readFrom.
      paramDataOutput.writeByte(5);
      paramDataOutput.writeInt(this.refNo);
      paramDataOutput.writeInt(this.type);
      paramDataOutput.writeUTF(this.country);
      paramDataOutput.writeUTF(this.region);
      paramDataOutput.writeUTF(this.name);
      super.writeTo(paramDataOutput);
   }

   public final void store(Preferences paramPreferences)
   {
      // Keys match those read by the Preferences constructor, so storing and then constructing
      // from the same node restores every field.
      paramPreferences.putInt("Particle Ref No", this.refNo);
      paramPreferences.putInt("Type", this.type);
      paramPreferences.put("Country", this.country);
      paramPreferences.put("Region", this.region);
      paramPreferences.put("Name", this.name);
      paramPreferences.putDouble("Latitude", super.latitude);
      paramPreferences.putDouble("Longitude", super.longitude);
      paramPreferences.putDouble("Elevation", super.elevation);
   }

   public final Body lookupIn(Model paramModel)
   {
      HitItem localHitItem;
      // Null when the model has no item with this refNo.
      if ((localHitItem = paramModel.findByRefNo(this.refNo)) == null)
         return null;
      return localHitItem.body;
   }

   public final Object clone()
   {
      // Same result as copy, typed as Object.
      return super.copy();
   }

   public final int compareTo(Object paramObject)
   {
      // Casts without checking, so a non-Location throws ClassCastException. refNo 399 sorts
      // first, then 301, then the other refNos ascending (10 before 20); ties go to type rank,
      // which needs a type between 0 and 6, and then to name.
      Location localLocation = (Location)paramObject;
      if ((this.refNo == 399) && (localLocation.refNo != 399))
         return -1;
      if ((this.refNo != 399) && (localLocation.refNo == 399))
         return 1;
      if ((this.refNo == 301) && (localLocation.refNo != 301))
         return -1;
      if ((this.refNo != 301) && (localLocation.refNo == 301))
         return 1;
      if (this.refNo < localLocation.refNo)
         return -1;
      if (this.refNo > localLocation.refNo)
         return 1;
      if (sortRank[this.type] < sortRank[localLocation.type])
         return -1;
      if (sortRank[this.type] > sortRank[localLocation.type])
         return 1;
      // Uses the default locale's Collator rather than String.compareTo, so names order by locale
      // rules.
      return Collator.getInstance().compare(this.name, localLocation.name);
   }
}

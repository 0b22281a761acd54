/*
 * Holds the program's list of Location objects and fills it at construction from three sources in
 * turn: locations saved in a Preferences tree, a fallback list when that data is missing or
 * incomplete, and four bundled text resources. Entries from the resources get types 6, 1, 2 and 5,
 * while save writes only type 3 entries, so resource entries are reloaded rather than stored. add,
 * sort and the constructor call fireEvent with a change code that must index the enabled array,
 * and the list is sorted last using Location.compareTo.
 */
package syvidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class LocationList implements Iterable
{
   /**
    * Latitude and longitude are given in degrees and converted to radians; elevation is passed as
    * given.
    */
   private static final Location unitedKingdom = new Location(4, "United Kingdom", "Nottinghamshire", "John Doe", Math.toRadians(52.9126D), Math.toRadians(-1.238D), 28.0D);
   private static final Location unitedStates = new Location(4, "United States", "Texas", "Jane Roe", Math.toRadians(30.47742D), Math.toRadians(-95.55136D), 80.0D);
   private static final Location netherlands = new Location(4, "Netherlands", "", "Jan Jansen", Math.toRadians(52.52D), Math.toRadians(6.09D), 5.0D);
   /**
    * Parsers used by parseLine for the latitude and longitude fields of resource lines.
    */
   private CoordinateFormat latitudeFormat = new CoordinateFormat(CoordinateType.LATITUDE, "11-22-33", Locale.ENGLISH);
   private CoordinateFormat longitudeFormat = new CoordinateFormat(CoordinateType.LONGITUDE, "11-22-33", Locale.ENGLISH);
   /**
    * Public; changes made directly through this field fire no event.
    */
   public List locations;
   /**
    * Sentinel passed as the defaults when reading each preferences node and then compared by
    * equals to detect a node that holds no data.
    */
   private static final Location nullLocation;
   private ListenerList listeners;
   /**
    * One flag per change code 0 to 5, all set true by the constructor; clearing one silences that
    * code in fireEvent.
    */
   private boolean[] enabled;

   static
   {
      Arrays.asList(new Location[] { unitedKingdom, unitedStates, netherlands });
      nullLocation = new Location("", "", "Null Location");
   }

   public LocationList()
   {
      this.locations = new ArrayList();
      this.listeners = new ListenerList();
      this.enabled = new boolean[6];
      for (int i = this.enabled.length; --i >= 0;)
         this.enabled[i] = true;
   }

   public LocationList(Preferences paramPreferences, LocationList paramLocationList)
   {
      this();

      int m = this.locations.size();
      for (int k = m; --k >= 0;)
      {
         Location localLocation1;
         if ((localLocation1 = get(k)).type == 3)
            this.locations.remove(localLocation1);
      }
      if (this.locations.size() < m)
         fireEvent(4);

      // Set to 1 when the preferences cannot supply the list, which triggers the fallback below.
      int i = 0;
      int j;
      // A negative Size falls back to the given list; zero reads nothing and does not fall back.
      if ((j = paramPreferences.getInt("Size", 0)) >= 0)
      {
         for (int l = 0; l < j; ++l)
         {
            Location localLocation2;
            // A node with no keys reads back equal to nullLocation, since every field defaults to
            // it; reading stops there. With Size 3 and Location 1 empty, Location 0 is added and
            // then discarded by the clear below.
            if ((localLocation2 = new Location(paramPreferences.node(new StringBuilder().append("Location ").append(l).toString()), nullLocation)).equals(nullLocation))
            {
               i = 1;
               break;
            }
            this.locations.add(localLocation2);
         }
         fireEvent(2);
      }
      else
      {
         i = 1;
      }

      if (i != 0)
      {
         if (!isEmpty())
         {
            this.locations.clear();
            fireEvent(0);
         }
         // Copies references, so this list and the fallback list share the same Location objects.
         this.locations.addAll(paramLocationList.locations);
         fireEvent(2);
      }

      // Each call gives the type assigned to every entry and whether the name field is a label key
      // to translate.
      loadFile("Resources/Locations/Centers.txt", 6, true);
      loadFile("Resources/Locations/Geometric.txt", 1, true);
      loadFile("Resources/Locations/Cities.txt", 2, false);
      loadFile("Resources/Locations/Observatories.txt", 5, false);

      fireEvent(2);
      // Sorting after all sources are in fires change code 5.
      sort();
   }

   protected final void finalize() throws Throwable
   {
      super.finalize();
   }

   public final String toString()
   {
      if (isEmpty())
         return "Empty List!";
      StringBuilder localStringBuilder;
      (localStringBuilder = new StringBuilder(size() << 4)).append(size()).append(" locations:\n");

      for (Iterator localIterator = this.locations.iterator(); localIterator.hasNext();)
      {
         localStringBuilder.append(localIterator.next()).append("\n");
      }
      // Drops the final newline; the early return guarantees at least one line.
      localStringBuilder.setLength(localStringBuilder.length() - 1);
      return localStringBuilder.toString();
   }

   public final Iterator iterator()
   {
      return this.locations.iterator();
   }

   public final void save(Preferences paramPreferences)
   {
      int j = 0;
      // Only type 3 entries are written, renumbered consecutively: types 3, 6, 3 produce nodes
      // Location 0 and Location 1 with Size 2.
      for (int i = 0; i < size(); ++i)
         if (get(i).type == 3)
         {
            get(i).store(paramPreferences.node(new StringBuilder().append("Location ").append(j).toString()));
            ++j;
         }
      paramPreferences.putInt("Size", j);
      try
      {
         // Removes nodes left from an earlier, longer save, from Location j upward until the first
         // missing one; going from 5 saved entries to 2 removes Location 2, 3 and 4.
         for (String str = new StringBuilder().append("Location ").append(j).toString(); paramPreferences.nodeExists(str); str = new StringBuilder().append("Location ").append(j).toString())
         {
            paramPreferences.node(str).removeNode();
            ++j;
         }
      }
      catch (BackingStoreException localBackingStoreException)
      {
      }
   }

   public final int size()
   {
      return this.locations.size();
   }

   public final boolean isEmpty()
   {
      return this.locations.isEmpty();
   }

   public final Location get(int paramInt)
   {
      return (Location)this.locations.get(paramInt);
   }

   public final void add(Location paramLocation)
   {
      this.locations.add(paramLocation);
      fireEvent(1);
   }

   public final void sort()
   {
      Collections.sort(this.locations);
      fireEvent(5);
   }

   public final Location findByName(String paramString)
   {
      int i = size();
      // Returns the first entry whose name matches exactly and case-sensitively, or null if none
      // does.
      for (int j = 0; j < i; ++j)
         if (get(j).name.equals(paramString))
            return get(j);
      return null;
   }

   private void loadFile(String paramString, int paramInt, boolean paramBoolean)
   {
      InputStream localInputStream;
      // Resolved through the system class loader; a missing resource prints a message and leaves
      // the list unchanged.
      if ((localInputStream = ClassLoader.getSystemResourceAsStream(paramString)) == null)
      {
         System.out.println("doesn't exist: " + paramString);
         return;
      }
      try
      {
         try (InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream, "UTF-8");
              BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader))
         {
            String str;
            while ((str = localBufferedReader.readLine()) != null)
            {
               Location localLocation;
               // Lines are parsed in order; a ParseException ends this file at that line while
               // earlier entries stay. A NumberFormatException from the refNo or elevation field
               // is not caught here.
               if ((localLocation = parseLine(str, paramBoolean)) != null)
               {
                  // Overwrites the default type 3 set by the Location constructor.
                  localLocation.type = paramInt;
                  this.locations.add(localLocation);
               }
            }
         }
      }
      catch (IOException localIOException)
      {
         System.out.println("cannot read: " + paramString);
         localIOException.printStackTrace();
      }
      catch (ParseException localParseException)
      {
         System.out.println(localParseException.getMessage() + ", error offset = " + localParseException.getErrorOffset());
         localParseException.printStackTrace();
      }
   }

   private Location parseLine(String paramString, boolean paramBoolean) throws ParseException
   {
      // Blank lines and lines starting with '#' are skipped.
      if ((paramString.length() == 0) || (paramString.charAt(0) == '#'))
         return null;

      String[] arrayOfString;
      // split drops trailing empty strings, so a line ending in ";" with an empty elevation has
      // five fields and is skipped; fields after the sixth are ignored.
      if ((arrayOfString = paramString.split(";")).length < 6)
         return null;

      Location localLocation;
      (localLocation = new Location()).refNo = Integer.parseInt(arrayOfString[0]);
      localLocation.country = arrayOfString[1];
      // When true, the field is used as a key into the Label bundle and the looked-up text becomes
      // the name.
      localLocation.name = (paramBoolean ? Messages.get("Resources/Bundles/Label/Label", arrayOfString[2], new Object[0]) : arrayOfString[2]);

      localLocation.setLatitude(this.latitudeFormat.parse(arrayOfString[3]).doubleValue());
      localLocation.setLongitude(this.longitudeFormat.parse(arrayOfString[4]).doubleValue());
      localLocation.elevation = Double.parseDouble(arrayOfString[5]);

      return localLocation;
   }

   public final void fireEvent(int paramInt)
   {
      // A code outside 0 to 5 throws ArrayIndexOutOfBoundsException; the walk runs until next
      // returns null, which resets the listener cursor.
      if (this.enabled[paramInt])
      {
         new LocationEvent(this, paramInt);
         EventListener localEventListener;
         // LocationListener declares no callback, so listeners are only visited
         while ((localEventListener = this.listeners.next()) != null)
         {
            LocationListener localLocationListener = (LocationListener)localEventListener;
         }
      }
   }
}

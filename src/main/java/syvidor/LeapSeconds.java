package syvidor;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**  Provides a list of leap seconds from 1972 on.  */
public class LeapSeconds {
    /** January 1, 1970 as a Julian day number. */
    private static final double EPOCH = 2440587.5;
    
    /** Parses dates of the form "1972 Jan 1". */
    private static final DateTimeFormatter dateFormat =
        DateTimeFormatter.ofPattern("u MMM d", Locale.US);

    /**  List of leap second correction values.  */
    private static final List entries = new ArrayList();
    
    static {
        /*
        Each value is TAI - UTC in seconds from the given date on;
        addEntry adds 32.184 to it.
        */
        addEntry("1972 Jan 1", 10.0);
        addEntry("1972 Jul 1", 11.0);
        addEntry("1973 Jan 1", 12.0);
        addEntry("1974 Jan 1", 13.0);
        addEntry("1975 Jan 1", 14.0);
        addEntry("1976 Jan 1", 15.0);
        addEntry("1977 Jan 1", 16.0);
        addEntry("1978 Jan 1", 17.0);
        addEntry("1979 Jan 1", 18.0);
        addEntry("1980 Jan 1", 19.0);
        addEntry("1981 Jul 1", 20.0);
        addEntry("1982 Jul 1", 21.0);
        addEntry("1983 Jul 1", 22.0);
        addEntry("1985 Jul 1", 23.0);
        addEntry("1988 Jan 1", 24.0);
        addEntry("1990 Jan 1", 25.0);
        addEntry("1991 Jan 1", 26.0);
        addEntry("1992 Jul 1", 27.0);
        addEntry("1993 Jul 1", 28.0);
        addEntry("1994 Jul 1", 29.0);
        addEntry("1996 Jan 1", 30.0);
        addEntry("1997 Jul 1", 31.0);
        addEntry("1999 Jan 1", 32.0);
        addEntry("2006 Jan 1", 33.0);
        addEntry("2009 Jan 1", 34.0);
        addEntry("2012 Jul 1", 35.0);
        addEntry("2015 Jul 1", 36.0);
        addEntry("2017 Jan 1", 37.0);
    }
    
    /**  Suppresses the default constructor. */
    private LeapSeconds() {
    }

    /**
    Returns the current date and time in Terrestrial Time.
    @return seconds since the UNIX epoch
    */
    public static final double currentTerrestrialTime() {
        return toTerrestrialTime(0.001 * System.currentTimeMillis());
    }
    
    /**
    Converts a time from Terrestrial Time to UTC.
    @param jd  seconds since the UNIX epoch
    */
    public static final double toUtc(double jd) {
        return jd - leapOffsetAt(jd);
    }
    
    /**
    Converts a time from UTC to Terrestrial Time.
    @param jd  seconds since the UNIX epoch
    */
    public static final double toTerrestrialTime(double jd) {
        // The entries start at TT instants, each the UTC date plus the previous offset plus one
        // second, so a UTC time is looked up with the offset before it plus one second.
        return jd + leapOffsetAt(jd + leapOffsetAt(jd) + 1.0);
    }
    
    /**
    Converts a Julian day number to a UNIX time value.
    @param jd  Julian day number == (UNIX time)/(24*60*60) + 2440587.5
    */
    public static final double jdToUnixSeconds(double jd) {
        // For example, JD 2440588.5 gives 86400.
        return (jd - EPOCH) * 24.0 * 60.0 * 60.0;
    }

    /**
    Converts a modified Julian day (JD - 2400000.5) to a UNIX time value.
    */
    public static final double mjdToUnixSeconds(double mjd) {
        // For example, MJD 40587 is JD 2440587.5, which gives 0.
        return jdToUnixSeconds(mjd + 2400000.5);
    }

    /**
    Adds an entry to the leap seconds list.
    @param utcDate  the UTC date;  format "u MMM d"
    @param tai  TAI - UTC in seconds from this date on
    @pre   The current list must be empty or the date must
    follow the dates of all of the current entries.
    */
    private static void addEntry(String utcDate, double tai) {
        // The stored offset is TAI - UTC plus 32.184 s. For example, 37.0 becomes 69.184.
        tai += 32.184;  // leap seconds plus constant
        double t = LocalDate.parse(utcDate, dateFormat)
            .toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC);
        
        // Shift the start by the previous entry's offset.
        double u0;
        if (entries.size() > 0) {
            u0 = ((LeapEntry)entries.get(entries.size()-1)).offset;
        } else {
            // For the first entry, u0 is chosen so that u0 + 1 equals its own offset.
            u0 = tai - 1.0;
        }
        double u = tai;
        // The start is UTC midnight of the date plus the previous offset plus one second. For 2017
        // Jan 1, this is 1483228800 + 68.184 + 1 = 1483228869.184.
        t += u0 + 1.0;
        // Entries must be added in increasing date order. This check runs only when assertions are
        // enabled.
        assert entries.isEmpty() ||
            t > ((LeapEntry)entries.get(entries.size()-1)).start;

        // Add to the entries array.
        entries.add(new LeapEntry(t, u));
    }

    /*
    Returns the leap seconds correction to use at a specified date.
    @param t   a time in UNIX time
    @return    coordinate correction to add, in seconds
    */
    private static double leapOffsetAt(double t) {
        // Entries are scanned newest first, and the first one whose start is not after t wins.
        for (int i=entries.size(); --i >= 0;) {
            if (t >= ((LeapEntry)entries.get(i)).start) {
                return ((LeapEntry)entries.get(i)).offset;
            }
        }
        
        // The date is not represented in the array.
        return ((LeapEntry)entries.get(0)).offset - 1.0;
    }
}

package syvidor;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats model times as dates in the date system chosen in the settings.
 */
public final class LabelFormatter {

    /** The date and time. */
    private static final DateTimeFormatter dateTime =
            DateTimeFormatter.ofPattern("uuuu-MM-dd, HH:mm:ss.SSS", Locale.ENGLISH);

    /** The date and time, followed by the zone name. */
    private static final DateTimeFormatter zonedDateTime =
            DateTimeFormatter.ofPattern("uuuu-MM-dd, HH:mm:ss.SSS zzz", Locale.ENGLISH);

    /** The settings that choose the date system. */
    private final Settings settings;

    /**
     Creates a formatter.
     @param simulation the simulation whose model times are formatted.
     @param settings the settings that choose the date system.
     */
    public LabelFormatter(final Simulation simulation, final Settings settings) {
        this.settings = settings;
    }

    /**
     Formats a model time, such as "2000-01-01, 11:58:55.816 UT" or "JD 2451545.00000".
     @param time the time, in seconds of terrestrial time since 1970 Jan 01, 00:00:00.
     @return the formatted date.
     */
    public final String format(final double time) {
        switch (settings.get(SettingKey.G_DATE).dateSystem) {
            case DateSystem.UNIVERSAL_TIME:
                return dateAt(LeapSeconds.toUtc(time)) + " UT";
            case DateSystem.LOCAL_TIME:
                return zonedDateTime.format(
                        instant(LeapSeconds.toUtc(time)).atZone(ZoneId.systemDefault()));
            case DateSystem.JULIAN_DATE:
                return String.format(Locale.ENGLISH, "JD %.5f", time / 86400 + 2440587.5);
            default:
                return dateAt(time) + " TDB";
        }
    }

    /** Formats seconds since 1970 as the date and time at Greenwich. */
    private static String dateAt(final double seconds) {
        return dateTime.format(instant(seconds).atZone(ZoneOffset.UTC));
    }

    /** Returns the instant of seconds since 1970, rounded down to the millisecond. */
    private static Instant instant(final double seconds) {
        return Instant.ofEpochMilli((long) Math.floor(seconds * 1000));
    }
}

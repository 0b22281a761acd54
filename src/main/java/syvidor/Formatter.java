package syvidor;

import java.util.Locale;

/**
 * Formats angles and places for display.
 */
public final class Formatter {

    private Formatter() {
    }

    /**
     Formats an angle in degrees, minutes and seconds, to a tenth of a second: 1.5° gives
     "1°30'00.0\"".
     @param angle the angle, in radians.
     */
    public static String formatAngle(final double angle) {
        final long tenths = Math.round(Math.toDegrees(Math.abs(angle)) * 36000);
        return String.format(Locale.ENGLISH, "%s%d°%02d'%04.1f\"", angle < 0 ? "-" : "",
                             tenths / 36000, tenths / 600 % 60, tenths % 600 / 10.0);
    }

    /**
     Formats a place: its name, latitude, longitude and elevation, such as "Greenwich, 51°28'40.0"
     N, 0°00'05.0" W, 0.046 km".
     @param location the place.
     @param settings the settings, whose distance format shows the elevation.
     */
    public static String formatLocation(final Location location, final Settings settings) {
        final NumberFormat distance = settings.get(SettingKey.T_DISTANCE);
        return location.name + ", " +
               formatAngle(Math.abs(location.latitude)) + (location.latitude < 0 ? " S, " : " N, ") +
               formatAngle(Math.abs(location.longitude)) + (location.longitude < 0 ? " W, " : " E, ") +
               distance.format(location.elevation, 3) + " " + distance.getUnitSymbol();
    }
}

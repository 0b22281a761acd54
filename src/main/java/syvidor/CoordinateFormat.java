package syvidor;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reads angles written as degrees, minutes and seconds, such as "51-28-40" or "-0-07-39.5".
 */
public final class CoordinateFormat {

    /** The kind of coordinate, which limits its range. */
    private final CoordinateType type;

    /** The separator between degrees, minutes and seconds, taken from the pattern. */
    private final char separator;

    /** The decimal separator of the seconds. */
    private final char decimal;

    /**
     Creates a format.
     @param type the kind of coordinate.
     @param pattern an example of the format, such as "11-22-33": its first non-digit character
            separates the fields.
     @param locale the locale whose decimal separator the seconds use.
     */
    public CoordinateFormat(final CoordinateType type, final String pattern, final Locale locale) {
        this.type = type;
        separator = pattern.replaceAll("[0-9]", "").charAt(0);
        decimal = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
    }

    /**
     Reads an angle. A leading '-' makes it negative. Minutes and seconds may be left out.
     @param text the text, degrees[-minutes[-seconds]].
     @return the angle, in radians.
     @throws ParseException if a field is not a number, a minute or second is 60 or more, or the
             angle is beyond the coordinate's range.
     */
    public final Number parse(final String text) throws ParseException {
        final String trimmed = text.trim();
        final boolean negative = trimmed.startsWith("-");
        final String[] fields = trimmed.substring(negative ? 1 : 0).split(
                Pattern.quote(String.valueOf(separator)), -1);
        if (fields.length > 3)
            throw new ParseException("too many fields: " + text, 0);
        final double[] values = new double[3];
        for (int i = 0; i < fields.length; ++i) {
            try {
                values[i] = Double.parseDouble(fields[i].replace(decimal, '.'));
            }
            catch (NumberFormatException e) {
                throw new ParseException("not a number: " + text, text.indexOf(fields[i]));
            }
            if (values[i] < 0 || i > 0 && values[i] >= 60)
                throw new ParseException("field out of range: " + text, text.indexOf(fields[i]));
        }
        final double degrees = values[0] + values[1] / 60 + values[2] / 3600;
        if (degrees > type.limit)
            throw new ParseException("beyond " + type.limit + " degrees: " + text, 0);
        return Math.toRadians(negative ? -degrees : degrees);
    }
}

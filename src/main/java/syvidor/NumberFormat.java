package syvidor;

import java.util.Locale;

/**
 * Formats values given in SI units as numbers of a display unit, such as metres as kilometres.
 */
public final class NumberFormat {

    /** The name of the display unit. */
    private final String unitName;

    /** The symbol of the display unit. */
    private final String unitSymbol;

    /** The size of the display unit in SI units, e.g. 1000 for kilometres. */
    private final double unitSize;

    /**
     Creates a format.
     @param unitName the name of the display unit.
     @param unitSymbol the symbol of the display unit.
     @param unitSize the size of the display unit in SI units.
     */
    public NumberFormat(final String unitName, final String unitSymbol, final double unitSize) {
        this.unitName = unitName;
        this.unitSymbol = unitSymbol;
        this.unitSize = unitSize;
    }

    /**
     Formats a value in the display unit, without the unit.
     @param value the value, in SI units.
     @param precision the number of digits after the decimal point.
     */
    public final String format(final double value, final int precision) {
        return String.format(Locale.ENGLISH, "%." + precision + "f", value / unitSize);
    }

    public final String getUnitName() {
        return unitName;
    }

    public final String getUnitSymbol() {
        return unitSymbol;
    }
}

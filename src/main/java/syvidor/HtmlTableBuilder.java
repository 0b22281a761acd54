package syvidor;

/**
 Builder of HTML tables of labeled cell values, arranged in a given number of columns.
 */
final class HtmlTableBuilder {

    /** The HTML text, with the table's data formatted into cells. */
    private StringBuilder html;

    /** The number of columns in the table. */
    int columns = 1;

    /** The number of cells added to the current row. */
    private int columnIndex = 0;

    /**
     Creates an HTML table builder with an initial <code>capacity</code> characters of storage
     capacity.
     @param capacity the initial capacity, in characters.
     */
    public HtmlTableBuilder(final int capacity) {
        html = new StringBuilder(capacity);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     Returns the HTML formatted table. The closing tags are appended only for the result, so
     further cells may still be added.
     @return the formatted table.
     */
    public final String toString() {
        // The closing tags are appended and then cut off again. The builder stays open for more
        // cells, and repeated calls with no new cells return equal text.
        html.append("</tr></table></html>");
        final String output = html.toString();
        html.setLength(html.length() - "</tr></table></html>".length());
        return output;
    }

    /**
     Adds a labeled cell to the table.
     @param label the cell label.
     @param value the cell value.
     */
    public final void addCell(final String label, final String value) {
        appendCell(localizeLabel(label), value, null);
    }

    /**
     Adds a labeled cell of the specified <code>value</code>, formatted with the specified
     <code>precision</code> and followed by its unit. A NaN value is shown as "?".
     @param label the cell label.
     @param withFormat the format of the value.
     @param value the value.
     @param precision the precision passed to the format.
     */
    public final void addValueCell(final String label, final NumberFormat withFormat,
                      final double value, final int precision) {
        // NaN values are shown as "?" and get no unit.
        if (Double.isNaN(value))
            addCell(label, "?");
        else
            appendCell(localizeLabel(label), withFormat
                                                                           .format(value, precision),
                                    withFormat.getUnitSymbol());
    }

    /**
     Appends a cell to the current row. The new cell holds the specified label and value. If the
     current cell is not the first in the row, then it is separated from the previous cell by
     three spaces.
     @param label the cell label.
     @param value the value, or null if there is no value.
     @param dim the unit of the value, or null if there is none.
     @see #addValueCell
     */
    final void appendCell(final String label, final String value, final String dim) {

        // The table header is written with the first cell, so an empty builder yields only the
        // closing tags.
        if (html.length() == 0)
            html.append("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");

        html.append("<td>");
        // The spacing is placed inside the cell, not between cells.
        if (columnIndex > 0)
            html.append("&nbsp;&nbsp;&nbsp;");

        html.append(label);
        if (value != null) {
            html.append(":&nbsp;").append(value);
            if (dim != null)
                html.append("&nbsp;").append(dim);
        }

        html.append("</td>");

        // After `columns` cells the row is closed and a new one opened. A columns value of 1 or
        // less puts every cell in its own row.
        if (++columnIndex >= columns) {
            html.append("</tr><tr>");
            columnIndex = 0;
        }
    }

    /**
     Returns the localized string to represent a cell label.
     @param labelKey the key of the label to localize.
     @return the display string.
     */
    private static String localizeLabel(final String labelKey) {
        // Keys starting with "?" are looked up in the Element bundle with "+10" appended. All
        // other keys come from the Label bundle.
        return labelKey.startsWith("?") ?
               Messages.get("Resources/Bundles/Element/Element",
                                       labelKey +
                                       "+10", new Object[0]) :
               Messages.get("Resources/Bundles/Label/Label",
                                       labelKey,
                                       new Object[0]);
    }

}

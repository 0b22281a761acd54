/*
 * Checks that HtmlTableBuilder puts cells into rows of a set column count, joins label and value
 * with non-breaking spaces, and shows NaN values as a question mark.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HtmlTableBuilderTest {
    @Test
    void cellsFillRowsOfTheGivenWidth() {
        HtmlTableBuilder table = new HtmlTableBuilder(100);
        table.columns = 2;
        NumberFormat km = new NumberFormat("kilometres", "km", 1000);
        table.addCell("Fixed", "Earth");
        // The second cell of a row gets three leading non-breaking spaces. With the format's
        // factor of 1000 and one decimal, 1500 shows as 1.5 km.
        table.addValueCell("Distance", km, 1500, 1);
        // With two columns, this third cell opens a new row.
        table.addValueCell("Radius", km, Double.NaN, 1);
        assertEquals("<html><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>"
                + "<td>Fixed:&nbsp;Earth</td><td>&nbsp;&nbsp;&nbsp;Distance:&nbsp;1.5&nbsp;km</td>"
                + "</tr><tr><td>Radius:&nbsp;?</td></tr></table></html>", table.toString());
    }
}

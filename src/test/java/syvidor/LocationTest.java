/*
 * Checks Location's binary form. A place written by writeTo reads back equal through the stream
 * constructor, and a first byte that names an unknown format makes reading throw
 * CalculationException.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.Test;

class LocationTest {
    @Test
    void placeWrittenInBinaryReadsBackEqual() throws Exception {
        Location place = new Location(2, "Chile", "Antofagasta", "Paranal",
                                      Math.toRadians(-24.627), Math.toRadians(-70.404), 2635);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        place.writeTo(new DataOutputStream(bytes));
        Location back = new Location(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(place, back);

        byte[] unknown = bytes.toByteArray();
        // The first byte is read as the format tag, and 9 matches no format.
        unknown[0] = 9; // no such format
        assertThrows(CalculationException.class,
                () -> new Location(new DataInputStream(new ByteArrayInputStream(unknown))));
    }
}

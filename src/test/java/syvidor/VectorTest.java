/*
 * Tests the vector types: arithmetic and a rotation applied in place, conversion between Cartesian
 * and spherical form, binary round trips through one data stream, bodies that follow a tracked
 * centre, and the trail buffer's order when full.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class VectorTest {
    /** A quarter turn about z: (x, y, z) to (-y, x, z). */
    private static final Matrix QUARTER = new Matrix3(0, -1, 0, 1, 0, 0, 0, 0, 1);

    @Test
    void arithmeticAndFrameChange() {
        Vector3 v = new Vector3(1, 2, 3).add(new Vector3(1, 1, 1)).scale(2);
        assertEquals(new Vector3(4, 6, 8), v);
        // The quarter turn maps (4, 6, 8) to (-6, 4, 8); adding ZERO changes nothing and adding
        // (1, 0, 0) gives (-5, 4, 8).
        v.transform(QUARTER);
        v.add(ReadableVector.ZERO);
        v.add(new Vector3(1, 0, 0));
        assertEquals(new Vector3(-5, 4, 8), v);

        SphericalVector s = new SphericalVector(2, 0, 0);
        // The point at radius 2 with zero angles is (2, 0, 0); the turn makes it (0, 2, 0) and the
        // shift (0, 0, 2), straight above the origin.
        s.transform(QUARTER);
        s.add(new Vector3(0, -2, 2));
        assertEquals(2, s.radius, 1e-12);
        assertEquals(Math.PI / 2, s.latitude, 1e-12);

        TimedStateVector st = new TimedStateVector(5, new Vector3(1, 0, 0), new Vector3(0, 1, 0));
        // Both position and velocity are turned, but the added offset also lands on the velocity,
        // taking (-1, 0, 0) to (-1, 0, 1).
        st.transform(QUARTER);
        st.add(new Vector3(0, 0, 1));
        assertEquals(new Vector3(0, 1, 1), st.position);
        assertEquals(new Vector3(-1, 0, 1), st.velocity);
    }

    @Test
    void cartesianSphericalConversion() {
        SphericalVector s = new SphericalVector().setFromCartesian(new Vector3(0, -3, 4));
        assertEquals(5, s.radius, 1e-12);
        // atan2(-3, 0) is -π/2, reported within a full turn as 3π/2.
        assertEquals(1.5 * Math.PI, s.longitude, 1e-12);
        assertEquals(Math.atan2(4, 3), s.latitude, 1e-12);
        Vector3 back = s.toCartesian(new Vector3());
        assertEquals(0, back.distance(new Vector3(0, -3, 4)), 1e-12);
    }

    @Test
    void binaryWriteAndReadBack() throws IOException {
        RingBuffer trail = new RingBuffer();
        trail.addFirst(1, new Vector3(1, 2, 3));
        trail.addFirst(2, new Vector3(4, 5, 6));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        new Vector3(1, 2, 3).writeTo(out);
        new SphericalVector(1, 2, 0.5).writeTo(out);
        new TimedStateVector(7, new Vector3(1, 0, 0), new Vector3(0, 2, 0)).writeTo(out);
        // The values are read back in the same order they were written, and nothing may remain in
        // the stream afterwards.
        trail.writeTo(out);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(new Vector3(1, 2, 3), new Vector3(in));
        assertEquals(new SphericalVector(1, 2, 0.5), new SphericalVector(in));
        TimedStateVector st = new TimedStateVector();
        st.readFrom(in);
        assertEquals(new TimedStateVector(7, new Vector3(1, 0, 0), new Vector3(0, 2, 0)), st);
        RingBuffer read = new RingBuffer();
        read.readFrom(in);
        // The buffer's first entry is the one added last, at time 2.
        assertEquals(2, read.peekValue());
        assertEquals(new Vector3(4, 5, 6), read.peekState());
        assertEquals(1, read.entries[1].time);
        assertEquals(new Vector3(1, 2, 3), read.entries[1].position);
        assertEquals(0, in.available());
    }

    @Test
    void trackedVectorDragsItsBodies() {
        BodySet planet = new BodySet(5, 0, 0);
        BodySet moon = new BodySet(14, 0, 0);
        planet.add(moon);
        Vector3 center = planet.getCenter();
        // Scaling the planet's centre from 5 to 10 moves the moon by the same 5, from 14 to 19.
        center.scale(2);
        assertEquals(new Vector3(10, 0, 0), center);
        assertEquals(new Vector3(19, 0, 0), moon.getCenter());
        center.setY(3);
        assertEquals(new Vector3(19, 3, 0), moon.getCenter());
    }

    @Test
    void addLastOnFullBufferDropsNewest() {
        RingBuffer trail = new RingBuffer();
        trail.resize(3);
        for (int t = 1; t <= 3; ++t) {
            trail.addFirst(t, new Vector3(t, 0, 0));
        }
        // With three entries already in a buffer of size three, adding time 0 at the back drops
        // time 3 from the front.
        trail.addLast(0, new Vector3());
        StringBuilder times = new StringBuilder();
        for (Object entry : trail) {
            times.append(((TimedPosition) entry).time).append(' ');
        }
        assertEquals("2.0 1.0 0.0 ", times.toString());
        assertEquals(2, trail.peekValue());
    }
}

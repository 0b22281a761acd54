/*
 * Tests how LocationList is kept in java.util.prefs. Saved user places must load back, and a
 * stored count whose entries are missing makes the constructor use the given fallback list.
 * Built-in places come from the place files. Each test works in its own preferences node, removed
 * after the test.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.prefs.Preferences;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LocationListTest {
    /**
     * The nanoTime suffix keeps each test's node apart from other runs and from real user
     * settings.
     */
    private final Preferences node =
            Preferences.userRoot().node("syvidor-test-" + System.nanoTime());

    @AfterEach
    void removeNode() throws Exception {
        node.removeNode();
    }

    @Test
    void userPlacesSavedToPreferencesLoadBack() {
        Location home = new Location("Netherlands", "", "Home");
        home.setLatitude(Math.toRadians(52.52));
        home.setLongitude(Math.toRadians(6.09));
        LocationList list = new LocationList(node, new LocationList());
        list.add(home);
        list.save(node);
        // "Size" counts only the one added place, though the list also holds the built-in places.
        assertEquals(1, node.getInt("Size", 0));

        LocationList loaded = new LocationList(node, new LocationList());
        assertEquals(home, loaded.findByName("Home"));
        assertEquals(list.size(), loaded.size());
    }

    @Test
    void badStoredDataFallsBackToTheGivenList() {
        // Size claims two entries that do not exist, so loading fails and the fallback list is
        // used.
        node.putInt("Size", 2); // but no "Location 0" node
        LocationList fallback = new LocationList();
        fallback.add(new Location("", "", "Fallback"));
        assertNotNull(new LocationList(node, fallback).findByName("Fallback"));
    }

    @Test
    void builtInPlacesAreReadFromThePlaceFiles() {
        LocationList list = new LocationList(node, new LocationList());
        Location paranal = list.findByName("Paranal Observatory");
        assertEquals(5, paranal.type);
        assertEquals(399, paranal.refNo);
        // Latitude and longitude are held in radians.
        assertEquals(-24.6272, Math.toDegrees(paranal.latitude), 1e-4);
        assertEquals(-70.4042, Math.toDegrees(paranal.longitude), 1e-4);
        assertEquals(2635, paranal.elevation);
        assertEquals(2, list.findByName("London").type);
        // The list is sorted so that places with refNo 399 come first.
        assertEquals(399, list.get(0).refNo); // Earth's places sort first
    }
}

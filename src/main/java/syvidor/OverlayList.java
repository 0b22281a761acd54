package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay items drawn over the model, such as grids and markers.
 */
public final class OverlayList {

    /** The overlay items, in drawing order. */
    public final List<Item> items = new ArrayList<Item>();

    /** Returns the overlay item at the specified index. */
    public final Item get(final int index) {
        return items.get(index);
    }
}

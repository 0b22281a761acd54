package syvidor;

/**
 * Where a viewer stands: floating in space, at a body, or at a location on a body's surface.
 */
public final class Viewpoint {

    /** The code of the body the viewpoint is at (Body.id), or -1 if it is not at a body. */
    public int bodyId = -1;

    /** The surface location of the viewpoint, or null if it is not on a surface. */
    public Location location;

    /** Returns true if the viewpoint is at a body, but not on its surface. */
    public final boolean isAtBody() {
        return location == null && bodyId >= 0;
    }

    /** Returns true if the viewpoint is at a location on a body's surface. */
    public final boolean isOnSurface() {
        return location != null;
    }

    /**
     Returns the model item the viewpoint belongs to.
     @param model the model.
     @return the item of the viewpoint's body, or null if the viewpoint is floating or its body is
             not in the model.
     */
    public final Item getItem(final Model model) {
        if (isOnSurface())
            return model.findByRefNo(location.refNo);
        return isAtBody() ? model.findByRefNo(bodyId) : null;
    }

    /**
     Describes the viewpoint: the location name and its body, or the body name.
     @param model the model.
     @return the description, or "Floating" if the viewpoint belongs to no item of the model.
     */
    public final String describe(final Model model) {
        final Item item;
        if ((item = getItem(model)) == null)
            return Messages.get("Resources/Bundles/Label/Label", "Floating");
        return isOnSurface() ? location.name + ", " + item.name : item.name;
    }
}

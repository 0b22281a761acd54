package syvidor;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * The bodies at the model time, the scene items drawn for them, the view that shows them and the
 * listeners told of changes. A search copies the bodies out with prepareState and hands its
 * result back with commitState on the event dispatch thread.
 */
public final class Model {
    /** Current model time; a search starts here. */
    public double time;
    public final ArrayList<Body> bodies = new ArrayList<Body>();
    public final ArrayList<HitItem> items = new ArrayList<HitItem>();
    public View view;
    public final ListenerList listeners = new ListenerList();

    /** What shows the model. */
    public interface View {
        void refresh();
    }

    /** Told of a change of the model, with a change code. */
    public interface Listener extends EventListener {
        void modelChanged(int code);
    }

    public final HitItem getItem(final int index) {
        return items.get(index);
    }

    /** Returns the first item whose body has the id refNo, or null. */
    public final HitItem findByRefNo(final int refNo) {
        for (HitItem item : items) {
            if (item.body.id == refNo) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends one inactive leaf per body, in body order, with its code, mass, size, radiation
     * values and state.
     */
    public final void prepareState(final CompositeBody state) {
        for (Body body : bodies) {
            final LeafNode leaf = new LeafNode();
            leaf.code = body.id;
            leaf.mass = body.mass;
            leaf.radius = body.radius;
            leaf.crossSection = body.crossSection;
            leaf.densityFactor = body.densityFactor;
            leaf.orientation = body.orientation;
            leaf.state.copyFrom(body.state);
            state.append(leaf);
        }
    }

    /**
     * Copies each leaf's state, mass and radius to the body with its code, takes a body whose leaf
     * was merged away out of the model with its item, and sets the model time.
     */
    public final void commitState(final CompositeBody state, final double time) {
        for (int i = bodies.size(); --i >= 0; ) {
            final Body body = bodies.get(i);
            Node p = state.head.child;
            while (p != null && ((LeafNode)p).code != body.id) {
                p = p.child;
            }
            if (p == null) {
                bodies.remove(i);
                items.removeIf(item -> item.body == body);
            } else {
                body.state.copyFrom(p.state);
                body.mass = p.mass;
                body.radius = ((LeafNode)p).radius;
            }
        }
        this.time = time;
    }

    public final void notifyListeners(final int code) {
        EventListener listener;
        while ((listener = listeners.next()) != null) {
            ((Listener)listener).modelChanged(code);
        }
    }
}

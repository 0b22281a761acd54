package syvidor;

import java.util.ArrayList;

/**
 * A body with the bodies that move with it, such as a planet with its moons. Its centre is a
 * TrackedVector, so every change of the centre moves each member, and each member's own members
 * in turn.
 */
public final class BodySet {
    private final TrackedVector center;
    private final ArrayList<BodySet> members = new ArrayList<>();

    public BodySet(double x, double y, double z) {
        center = new TrackedVector(this, x, y, z);
    }

    /** Returns the centre; changing it moves every member. */
    public Vector3 getCenter() {
        return center;
    }

    /** Returns this body's position as seen by the set that holds it: its centre. */
    public Vector3 getVector() {
        return center;
    }

    public int size() {
        return members.size();
    }

    public BodySet get(int i) {
        return members.get(i);
    }

    public void add(BodySet member) {
        members.add(member);
    }
}

package syvidor;

/**
 * Sweeps the free bodies over the step. A body moves by its velocity times the elapsed time plus
 * its accel position term times the square of the elapsed fraction (as driftBodies and
 * hermiteStep move it), and a Sphere encloses that motion over a span of the step. Spheres over
 * the whole step that overlap are paired inside a Box around all of them, which is halved along
 * its longest side while that splits them up. The span of each pair is then halved, earlier half
 * first, wherever the pair's spheres overlap, down to 2^-SPLITS of the step; the start of the
 * first span in which the pair comes within the sum of the radii while approaching is the
 * contact time.
 */
public final class SweepDetector extends CollisionDetector {
    /** Lists of at most this many spheres are paired directly. */
    private static final int PAIR_COUNT = 8;
    private static final int MAX_DEPTH = 32;
    private static final int SPLITS = 20;

    private final Simulation simulation = new Simulation();
    private final SphereList spheres = new SphereList(simulation);
    /** Overlapping pairs of the last detect, entries 2k and 2k + 1. */
    private final SphereList pairs = new SphereList(simulation);
    /** Halved boxes and their spheres, two per depth. */
    private final SphereList[] lists = new SphereList[2 * MAX_DEPTH];
    private final Box[] boxes = new Box[2 * MAX_DEPTH + 1];
    private final Sphere sphere1 = new Sphere(simulation), sphere2 = new Sphere(simulation);
    private double timeStep;
    /** Relative state of the pair searched: position, velocity·step, accel terms, contact. */
    private double rx, ry, rz, wx, wy, wz, px, py, pz, ax, ay, az, contact;

    public SweepDetector() {
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new SphereList(simulation);
        }
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new Box();
        }
    }

    @Override
    public boolean detect(Node first, double timeStep) {
        this.timeStep = timeStep;
        spheres.count = 0;
        pairs.count = 0;

        int n = 0;
        double ox = 0.0, oy = 0.0, oz = 0.0;

        for (Node bp = first; bp != null; bp = bp.child) {
            n++;
            ox += bp.state.velocityX;
            oy += bp.state.velocityY;
            oz += bp.state.velocityZ;
        }
        if (n < 2) {
            return false;
        }
        // Spheres are taken about the mean velocity, which keeps them small.
        simulation.originX = ox / n;
        simulation.originY = oy / n;
        simulation.originZ = oz / n;
        span(0.0, 1.0);

        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;

        for (Node bp = first; bp != null; bp = bp.child) {
            Sphere s = spheres.count < spheres.spheres.length ? spheres.spheres[spheres.count] : null;

            if (s == null) {
                s = new Sphere(simulation);
            }
            s.body = (LeafNode) bp;
            s.update();
            spheres.add(s);
            minX = Math.min(minX, s.x - s.radius);
            minY = Math.min(minY, s.y - s.radius);
            minZ = Math.min(minZ, s.z - s.radius);
            maxX = Math.max(maxX, s.x + s.radius);
            maxY = Math.max(maxY, s.y + s.radius);
            maxZ = Math.max(maxZ, s.z + s.radius);
        }

        Box box = boxes[2 * MAX_DEPTH];
        box.centerX = 0.5 * (minX + maxX);
        box.centerY = 0.5 * (minY + maxY);
        box.centerZ = 0.5 * (minZ + maxZ);
        box.halfX = 0.5 * (maxX - minX);
        box.halfY = 0.5 * (maxY - minY);
        box.halfZ = 0.5 * (maxZ - minZ);
        collect(spheres, box, 0);

        return earliest();
    }

    /**
     * Searches again only the pairs that the last detect found, over the rest of the step. A pair
     * that only the last bounce brings together is not seen until the next detect.
     */
    @Override
    public boolean detectInterleaved(Node first, double timeStep) {
        this.timeStep = timeStep;
        return earliest();
    }

    /** Adds the overlapping pairs of list, halving box while that splits the list up. */
    private void collect(SphereList list, Box box, int depth) {
        if (list.count > PAIR_COUNT && depth < MAX_DEPTH) {
            SphereList lower = lists[2 * depth], upper = lists[2 * depth + 1];
            Box lowerBox = boxes[2 * depth], upperBox = boxes[2 * depth + 1];

            halve(box, lowerBox, upperBox);
            keep(list, lower, lowerBox);
            keep(list, upper, upperBox);
            if (lower.count < list.count && upper.count < list.count) {
                collect(lower, lowerBox, depth + 1);
                collect(upper, upperBox, depth + 1);
                return;
            }
        }
        // A pair that lies across a halving is found on both sides; the search gives it the same
        // time twice.
        for (int i = 0; i < list.count; i++) {
            for (int j = i + 1; j < list.count; j++) {
                if (list.spheres[i].overlaps(list.spheres[j])) {
                    pairs.add(list.spheres[i]);
                    pairs.add(list.spheres[j]);
                }
            }
        }
    }

    private static void keep(SphereList list, SphereList part, Box box) {
        part.count = 0;
        for (int i = 0; i < list.count; i++) {
            if (list.spheres[i].overlapsBox(box)) {
                part.add(list.spheres[i]);
            }
        }
    }

    private static void halve(Box box, Box lower, Box upper) {
        lower.centerX = upper.centerX = box.centerX;
        lower.centerY = upper.centerY = box.centerY;
        lower.centerZ = upper.centerZ = box.centerZ;
        lower.halfX = upper.halfX = box.halfX;
        lower.halfY = upper.halfY = box.halfY;
        lower.halfZ = upper.halfZ = box.halfZ;
        if (box.halfX >= box.halfY && box.halfX >= box.halfZ) {
            lower.halfX = upper.halfX = 0.5 * box.halfX;
            lower.centerX -= lower.halfX;
            upper.centerX += upper.halfX;
        } else if (box.halfY >= box.halfZ) {
            lower.halfY = upper.halfY = 0.5 * box.halfY;
            lower.centerY -= lower.halfY;
            upper.centerY += upper.halfY;
        } else {
            lower.halfZ = upper.halfZ = 0.5 * box.halfZ;
            lower.centerZ -= lower.halfZ;
            upper.centerZ += upper.halfZ;
        }
    }

    /** Searches every pair for its first contact and keeps the earliest. */
    private boolean earliest() {
        double best = 1.0;

        for (int k = 0; k < pairs.count; k += 2) {
            LeafNode a = pairs.spheres[k].body, b = pairs.spheres[k + 1].body;

            sphere1.body = a;
            sphere2.body = b;
            rx = b.state.positionX - a.state.positionX;
            ry = b.state.positionY - a.state.positionY;
            rz = b.state.positionZ - a.state.positionZ;
            wx = (b.state.velocityX - a.state.velocityX) * timeStep;
            wy = (b.state.velocityY - a.state.velocityY) * timeStep;
            wz = (b.state.velocityZ - a.state.velocityZ) * timeStep;
            px = b.accel.positionX - a.accel.positionX;
            py = b.accel.positionY - a.accel.positionY;
            pz = b.accel.positionZ - a.accel.positionZ;
            ax = (b.accel.velocityX - a.accel.velocityX) * timeStep;
            ay = (b.accel.velocityY - a.accel.velocityY) * timeStep;
            az = (b.accel.velocityZ - a.accel.velocityZ) * timeStep;
            contact = a.radius + b.radius;

            double s = search(0.0, 1.0, 0, best);

            if (s >= 0.0) {
                best = s;
                body1 = a;
                body2 = b;
            }
        }
        if (best == 1.0) {
            return false;
        }
        time = best * timeStep;
        return true;
    }

    /** Start of the first span within [e0, e1) and before limit where the pair meets, or -1. */
    private double search(double e0, double e1, int depth, double limit) {
        if (e0 >= limit) {
            return -1.0;
        }
        span(e0, e1);
        sphere1.update();
        sphere2.update();
        if (!sphere1.overlaps(sphere2)) {
            return -1.0;
        }

        double gap0 = gap(e0), gap1 = gap(e1);
        boolean approaching0 = approaching(e0);

        if (gap0 <= 0.0 && approaching0) {
            return e0;
        }
        if (depth == SPLITS) {
            return gap0 > 0.0 && gap1 <= 0.0 && approaching0 ? e0 : -1.0;
        }
        // In contact and receding at both ends: the pair is parting all through the span.
        if (gap0 <= 0.0 && gap1 <= 0.0 && !approaching(e1)) {
            return -1.0;
        }

        double middle = 0.5 * (e0 + e1);
        double s = search(e0, middle, depth + 1, limit);

        return s >= 0.0 ? s : search(middle, e1, depth + 1, limit);
    }

    /** Squared distance less squared contact distance at fraction s of the step. */
    private double gap(double s) {
        double dx = rx + s * wx + s * s * px;
        double dy = ry + s * wy + s * s * py;
        double dz = rz + s * wz + s * s * pz;
        return dx * dx + dy * dy + dz * dz - contact * contact;
    }

    private boolean approaching(double s) {
        double dx = rx + s * wx + s * s * px;
        double dy = ry + s * wy + s * s * py;
        double dz = rz + s * wz + s * s * pz;
        return dx * (wx + s * ax) + dy * (wy + s * ay) + dz * (wz + s * az) < 0.0;
    }

    /** Sets the simulation to the span [elapsed, duration] of the step. */
    private void span(double elapsed, double duration) {
        simulation.elapsed = elapsed;
        simulation.duration = duration;
        simulation.halfPositionCoef = 0.5 * elapsed * timeStep;
        simulation.halfVelocityCoef = 0.5 * elapsed * elapsed;
        simulation.positionCoef = 0.5 * duration * timeStep;
        simulation.velocityCoef = 0.5 * duration * duration;
    }
}

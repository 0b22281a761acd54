package syvidor;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Console start: builds the Sun, the planet barycentres, the Earth and the Moon at the ephemeris
 * epoch, runs one SearchThread and prints what it committed.
 *
 *   run JD                                        run to the Julian date JD (TT)
 *   event KIND BODY [BODY [BODY]] [LOW] [HIGH] [back]
 *   view FROM TARGET JD WIDTH HEIGHT X Y          the scene viewer (see view)
 *
 * One body fills slot B, two fill B and C, three fill A, B and C. One bound is the upper one;
 * bounds are degrees for MinAngle/MaxAngle and AU otherwise. "back" searches backward in time.
 * After its own arguments, run or event takes the words of the engine's switches (SWITCHES).
 */
public final class Main {
    static final String[] NAMES = {"Sun", "Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn",
                                   "Uranus", "Neptune", "Pluto"};
    static final double START = LeapSeconds.jdToUnixSeconds(2460311.0);
    static final double DAY = 86400.0, AU = 1.495978707e11;
    /**
     * The engine's switches: merge on collision, record and bounce, the root forces of the Sun,
     * the Earth and the Moon, relativity and radiation pressure.
     */
    static final List<String> SWITCHES =
            Arrays.asList("merge", "bounce", "forces", "relativity", "radiation");

    private Main() {
    }

    public static void main(final String[] args) throws InterruptedException {
        if (args.length == 8 && args[0].equals("view")) {
            view(args);
            return;
        }
        final String[] own =
                Arrays.stream(args).filter(word -> !SWITCHES.contains(word)).toArray(String[]::new);
        final Model model = solarSystem();
        final EventSpec spec;
        if (own.length == 2 && own[0].equals("run")) {
            spec = timeSpec(own[1]);
        } else if (own.length >= 2 && own[0].equals("event")) {
            spec = phaseSpec(model, own);
        } else {
            System.out.println("usage: run JD [SWITCH ...] | event KIND BODY [BODY [BODY]] [LOW] [HIGH] [back]" +
                               " [SWITCH ...] | view FROM TARGET JD WIDTH HEIGHT X Y; SWITCH: " +
                               String.join(", ", SWITCHES));
            return;
        }
        search(model, spec, args);
        // A rejected event setup (its message is already shown) and a failed search leave the start.
        if (spec instanceof TimeEventSpec || model.time != START) {
            print(model, spec instanceof PhaseEventSpec ? own[1] : "Run");
        }
    }

    /** The search that takes the model to the Julian date jd (TT). */
    static TimeEventSpec timeSpec(final String jd) {
        final TimeEventSpec spec = new TimeEventSpec();
        spec.time = LeapSeconds.jdToUnixSeconds(Double.parseDouble(jd));
        return spec;
    }

    /**
     * Runs one SearchThread of spec on the model with the start's Integrator and the switches that
     * args name; an error of the search is printed (a bad kind of args[1] by name).
     */
    static void search(final Model model, final EventSpec spec, final String... args)
            throws InterruptedException {
        final Integrator integrator = integrator(args);
        final SearchThread search = new SearchThread(model, integrator, spec, false, false);
        model.view = () -> { };
        search.progressView = busy -> { };
        search.setUncaughtExceptionHandler((thread, e) -> System.out.println(
            e instanceof IllegalArgumentException ? "Unknown event kind: " + args[1] : e.toString()));
        search.start();
        search.join();
        integrator.stepper.stop();
    }

    /** The start's Integrator: steps of a day, with the switches that args name turned on. */
    static Integrator integrator(final String... args) {
        final Integrator integrator = new Integrator();
        integrator.defaultStep = DAY;
        integrator.maxStep = DAY;
        final List<String> words = Arrays.asList(args);
        integrator.modeSwitch = words.contains("merge") ? 1 : words.contains("bounce") ? 2 : 0;
        integrator.forcesFlag = words.contains("forces");
        integrator.relativisticFlag = words.contains("relativity");
        integrator.radiationFlag = words.contains("radiation");
        return integrator;
    }

    /**
     * The Sun (code 10) and the planet barycentres (codes 199 ... 999) with their GM as mass, the
     * Earth-Moon barycentre split into the Earth (399) and the Moon (301), at the start's epoch.
     */
    static Model solarSystem() {
        final Model model = new Model();
        model.time = START;
        for (int i = 0; i < NAMES.length; i++) {
            final HitItem item = PrimaryBodies.shapeOf(i == 0 ? 10 : 100*i + 99, NAMES[i]);
            final Body body = item.body;
            body.mass = PlanetEphemeris.planetLocalGM[i];
            body.primary = i == 0 ? null : model.bodies.get(0);
            final ReadableVector p = PlanetEphemeris.I.getBarycentricPosition(i == 0 ? 10 : i, START);
            body.state.positionX = p.getX();
            body.state.positionY = p.getY();
            body.state.positionZ = p.getZ();
            final ReadableVector v = PlanetEphemeris.I.getBarycentricVelocity(i == 0 ? 10 : i, START);
            body.state.velocityX = v.getX();
            body.state.velocityY = v.getY();
            body.state.velocityZ = v.getZ();
            model.bodies.add(body);
            model.items.add(item);
        }
        addMoon(model);
        // Radiation pressure: the Sun's L/(4πc) with L = 3.828E26 W, and every other body's area
        // per mass (kg), so that the product is the GM by which the Sun's light lowers its pull.
        for (Body body : model.bodies) {
            if (body.primary == null) {
                body.densityFactor = 1.0161E17;
            } else {
                body.crossSection = Math.PI*body.radius*body.radius/(body.mass/6.6725985E-11);
            }
        }
        return model;
    }

    /** GM of the Moon, the figure LunarSystem is built on. */
    static final double MOON_GM = 4.902800066E12;

    /**
     * Puts the Moon after the Earth. Its state relative to the Earth at the start's epoch, in the
     * model's axes, is the state of this model that best fits a lunar ephemeris over a year either
     * side of the epoch; the Earth and the Moon sit about the barycentre in the inverse ratio of
     * their GM.
     */
    private static void addMoon(final Model model) {
        final Body earth = model.bodies.get(3);
        final HitItem item = PrimaryBodies.shapeOf(301, "Moon");
        final Body moon = item.body;
        final StateVector relative = new StateVector(-3.8352277747E08, 1.2785260849E08, 2.2477754239E07,
                                                     -310.46558541, -913.48818894, -65.576631249);
        moon.mass = MOON_GM;
        moon.primary = earth;
        moon.state.copyFrom(earth.state);
        earth.mass -= MOON_GM;
        shift(earth.state, relative, -MOON_GM/(earth.mass + MOON_GM));
        shift(moon.state, relative, earth.mass/(earth.mass + MOON_GM));
        model.bodies.add(4, moon);
        model.items.add(4, item);
    }

    /** Adds share times the relative position and velocity to a state. */
    private static void shift(final PhaseVector state, final StateVector relative, final double share) {
        state.positionX += share*relative.position.x;
        state.positionY += share*relative.position.y;
        state.positionZ += share*relative.position.z;
        state.velocityX += share*relative.velocity.x;
        state.velocityY += share*relative.velocity.y;
        state.velocityZ += share*relative.velocity.z;
    }

    /** The event of args; period is the shortest solar orbit period of its bodies. */
    static PhaseEventSpec phaseSpec(final Model model, final String[] args) {
        final PhaseEventSpec spec = new PhaseEventSpec();
        spec.kind = args[1];
        spec.period = Double.POSITIVE_INFINITY;
        final Item[] slots = new Item[3];
        final double[] bounds = new double[2];
        int bodies = 0, count = 0;
        final double unit = spec.kind.endsWith("Angle") ? Math.PI/180.0 : AU;
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("back")) {
                spec.decreasing = true;
            } else if (Character.isDigit(args[i].charAt(0)) && count < 2) {
                bounds[count++] = Double.parseDouble(args[i])*unit;
            } else if (bodies < 3) {
                slots[bodies++] = find(model, args[i]);
            }
        }
        spec.lowerBound = count == 2 ? bounds[0] : 0.0;
        spec.upperBound = count == 0 ? Double.POSITIVE_INFINITY : bounds[count - 1];
        spec.bodyA = bodies == 3 ? slots[0] : null;
        spec.bodyB = slots[bodies == 3 ? 1 : 0];
        spec.bodyC = slots[bodies == 3 ? 2 : 1];
        final Body sun = model.bodies.get(0);
        for (Item slot : slots) {
            final Body body = PhaseEventSpec.bodyOf(slot);
            if (body != null && body != sun) {
                final double dx = body.state.positionX - sun.state.positionX;
                final double dy = body.state.positionY - sun.state.positionY;
                final double dz = body.state.positionZ - sun.state.positionZ;
                final double r = Math.sqrt(dx*dx + dy*dy + dz*dz);
                spec.period = Math.min(spec.period, 2.0*Math.PI*Math.sqrt(r*r*r/sun.mass));
            }
        }
        if (spec.period == Double.POSITIVE_INFINITY) {
            spec.period = 365.25*DAY;
        }
        return spec;
    }

    /**
     * view FROM TARGET JD WIDTH HEIGHT X Y: stands at FROM (a place of the location list or a body)
     * at JD (TT), in the start's model run to JD as run does, looks at the body TARGET on a
     * WIDTH x HEIGHT canvas and prints what is at pixel (X, Y), the status labels and, from a
     * place, TARGET's rise, transit and set (UT).
     */
    static SceneViewer view(final String[] args) throws InterruptedException {
        final Simulation simulation = new Simulation();
        final Model model = simulation.model = solarSystem();
        search(model, timeSpec(args[3]), args);
        for (HitItem item : model.items) {
            final PhaseVector s = item.body.state;
            item.position.set(s.positionX, s.positionY, s.positionZ);
        }
        final Location place = new LocationList(
            java.util.prefs.Preferences.userNodeForPackage(Main.class), new LocationList()).findByName(args[1]);
        final HitItem from = place == null ? (HitItem) find(model, args[1])
                                           : model.findByRefNo(place.refNo);
        final HitItem target = (HitItem) find(model, args[2]);
        if (from == null || target == null) {
            System.out.println("Unknown place or body: " + args[from == null ? 1 : 2]);
            return null;
        }
        final int height = Integer.parseInt(args[5]);
        final int x = Integer.parseInt(args[6]), y = Integer.parseInt(args[7]);
        final SceneContext context = new SceneContext(Integer.parseInt(args[4]), height, height);
        context.viewpoint.location = place;
        context.viewpoint.bodyId = from.body.id;
        context.fixedViewpoint.bodyId = target.body.id;
        context.position.setFrom(from.position);
        if (place != null) {
            context.position.add(
                from.body.orientation.getPositionAt(place, model.time, new Vector3()));
            context.refractionEnabled = place.refNo == 399;
        }
        PrimaryBodies.instance.shape.position.setFrom(model.findByRefNo(399).position);
        SecondaryBodies.instance.shape.position.setFrom(model.findByRefNo(301).position);
        final SceneViewer viewer =
                new SceneViewer(simulation, new Settings(), context, new OverlayList());
        viewer.rotationToVector(new Vector3(context.position, target.position), context.orientation);

        final HitItem hit = viewer.findItemAt(x, y);
        System.out.println("At (" + x + ", " + y + "): " + (hit == null ? "nothing" : hit.name));
        final Point earthPoint = viewer.getFirstBodyPoint(x, y);
        final Point moonPoint = viewer.getSecondaryBodyPoint(x, y);
        System.out.println("Earth point: " + (earthPoint == null ? "nothing" : earthPoint));
        System.out.println("Moon point: " + (moonPoint == null ? "nothing" : moonPoint));
        System.out.println(viewer.getFixedLabel());
        System.out.println(viewer.getViewpointLabel());
        System.out.println("Position: " + viewer.getPositionLabel());
        System.out.println("Size: " + viewer.getSizeLabel());
        if (place != null) {
            final PhaseVector a = from.body.state, b = target.body.state;
            final Vector3 position = new Vector3(b.positionX - a.positionX, b.positionY - a.positionY,
                                                   b.positionZ - a.positionZ);
            final Vector3 velocity = new Vector3(b.velocityX - a.velocityX, b.velocityY - a.velocityY,
                                                   b.velocityZ - a.velocityZ);
            final String[] events = {" rises ", ", transits ", ", sets "};
            String line = target.name;
            for (int i = 0; i < 3; i++) {
                line += events[i] + viewer.formatValue(viewer.solveEventTime(position, velocity, i));
            }
            System.out.println(line);
        }
        return viewer;
    }

    static Item find(final Model model, final String name) {
        for (HitItem item : model.items) {
            if (item.name.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    /** Prints the model time as a Julian date (TT) and in UTC, then each body's state. */
    static void print(final Model model, final String what) {
        final double utc = LeapSeconds.toUtc(model.time);
        System.out.printf(Locale.ROOT, "%s at JD %.6f TT = %s UTC%n", what,
                          model.time/DAY + 2440587.5,
                          Instant.ofEpochMilli(Math.round(utc*1000.0)));
        for (int i = 0; i < model.bodies.size(); i++) {
            final PhaseVector s = model.bodies.get(i).state;
            System.out.printf(Locale.ROOT, "%-8s r = (%.6e, %.6e, %.6e) m  v = (%.6e, %.6e, %.6e) m/s%n",
                              model.items.get(i).name, s.positionX, s.positionY, s.positionZ,
                              s.velocityX, s.velocityY, s.velocityZ);
        }
    }
}

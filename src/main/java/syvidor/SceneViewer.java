package syvidor;

/**
 * A view of a virtual scene consisting of a model and overlays.
 */
public final class SceneViewer {

    /** The model specifying the physical setup of bodies and frames. */
    Simulation simulation;

    /** The application's settings. */
    Settings settings;

    /** The current position and orientation of the viewer. */
    SceneContext context;

    /** The overlay items to display. */
    OverlayList overlays;

    /** Projects model items onto the viewer canvas. */
    private PathProjector projector;

    /** Formatter used for some event time labels. */
    private LabelFormatter formatter;

    /** Temporary vector used for rotation calculations. */
    private Vector3 position = new Vector3();

    /** Temporary vector used for rotation calculations. */
    private Vector3 direction = new Vector3();

    /** Temporary vector used for rotation calculations. */
    private Vector3 axis = new Vector3();

    /**
     Creates a viewer which will report data relating to a model.
     @param simulation the model to report data for.
     @param settings the application's settings.
     @param context the viewer's current position and orientation.
     @param overlays the overlay items to include.
     */
    public SceneViewer(final Simulation simulation,
                       final Settings settings,
                       final SceneContext context,
                       final OverlayList overlays) {
        // The projector and formatter are built once here, so assigning a new context, simulation
        // or settings to these fields later does not rebuild them.
        this.simulation = simulation;
        this.settings = settings;
        this.context = context;
        this.overlays = overlays;

        projector = new PathProjector(context);
        formatter = new LabelFormatter(simulation, settings);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        return getClass().getName();
    }

    /**
     Returns the body visible at the specified screen coordinates, or null if no body is visible
     at the specified screen position.
     @param x the screen x-coordinate.
     @param y the screen y-coordinate.
     @return the body at (x, y).
     */
    public final Body getBodyAt(final int x, final int y) {
        final HitItem hit;
        return (hit = findItemAt(x, y)) == null ? null : hit.body;
    }

    /**
     Finds the item visible at the specified screen coordinates. Items belonging to the body the
     viewpoint is located at are ignored.
     @param x the x-coordinate of the screen point, in canvas pixels.
     @param y the y-coordinate of the screen point, in canvas pixels.
     @return the item at (x, y), or null if no item is at that point.
     */
    public final HitItem findItemAt(final int x, final int y) {

        HitItem match2 = null;
        double depth2 = Double.POSITIVE_INFINITY;
        float distance = 0;

        final ProjectionState state = new ProjectionState();
        final Model model;
        int scan;

        // Items are scanned from last to first. An item becomes the match when the point lies
        // inside its projected radius and it is nearer than the current match. It also becomes the
        // match when the point is within 5 pixels of its center and its radius is at least the
        // largest accepted that way. Items at or behind the viewpoint, or with an infinite radius,
        // never match.
        scan = (model = simulation.model).items.size();
        while (--scan >= 0) {
            final HitItem hit = model.getItem(scan);
            // Items of the body the viewpoint sits at or on are skipped, so that body cannot be
            // picked from inside or on its surface.
            if (!isHiddenBy(hit.body)) {
                state.project(hit, context);
                final double hitDepth = state.viewPosition.z;
                if (0 < hitDepth && hitDepth < depth2) { // in front of the viewpoint
                    final float hitDistance;
                    if ((hitDistance = state.getRadiusSquared(context)) < Float.POSITIVE_INFINITY) {
                        final float dx = x - state.screenX;
                        final float dy = y - state.screenY;
                        final float minimumDistance;
                        // Both sides are squared pixel distances, so no square roots are needed.
                        if ((minimumDistance = dx * dx + dy * dy) < hitDistance) {
                            match2 = hit;
                            depth2 = hitDepth;
                        }
                        // 25 is 5 squared, a 5 pixel pick radius that lets small items be hit near
                        // their center. This test runs after the depth test, so it can replace a
                        // match found by depth without updating the depth.
                        if (minimumDistance < 25 && distance <= hitDistance) {
                            match2 = hit;
                            distance = hitDistance;
                        }
                    }
                }
            }
        }

        return match2;
    }

    /**
     Returns the primary body's point which appears at the specified screen coordinates.
     @param x the screen x-coordinate.
     @param y the screen y-coordinate.
     @return the point on the primary body at (x, y).
     */
    public final Point getFirstBodyPoint(final int x, final int y) {
        return projector.pointAt(PrimaryBodies.instance.shape, simulation.model.time, x, y);
    }

    /**
     Returns the secondary body's point which appears at the specified screen coordinates.
     @param x the screen x-coordinate.
     @param y the screen y-coordinate.
     @return the point on the secondary body at (x, y).
     */
    public final Point getSecondaryBodyPoint(final int x, final int y) {
        return projector.pointAt(SecondaryBodies.instance.shape, simulation.model.time, x, y);
    }

    /**
     Estimates the time at which a position moving with a constant velocity rises, transits or
     sets as seen from the viewpoint's location. The estimate is refined over several iterations
     unless the velocity is zero.
     @param currentPosition the position at the current model time.
     @param velocity the velocity of the position.
     @param category 0 for the rising time, 1 for the transit time, 2 for the setting time.
     @return the event time, or NaN if the viewpoint is not located on a body of the model.
     */
    final double solveEventTime(final Vector3 currentPosition, final ReadableVector velocity, final int category) {

        final double originTime = simulation.model.time;

        Location ephemeris;
        final Body body;
        // NaN is returned when the viewpoint's location names no body in the current model.
        if ((body = (ephemeris = context.viewpoint.location).lookupIn(simulation.model)) == null) {
            return Double.NaN;
        }

        // The body's rotation is taken once at the starting time and reused for every pass.
        final Matrix3 rotation =
                body.orientation.getPoleRotation(originTime, new Matrix3());

        final Vector3 eventPos = new Vector3();
        final SphericalVector astroRect = new SphericalVector();

        double eventTime = originTime;
        // With zero velocity every pass sees the same position, so one pass is enough. Otherwise
        // five passes each re-evaluate the position at the previous estimate.
        int iteration = velocity.equals(ReadableVector.ZERO) ? 1 : 5;
        while (iteration-- > 0) {
            eventPos.setFrom(currentPosition);
            // On the first pass the offset is zero, because the estimate starts at the current
            // model time.
            eventPos.addScaled(velocity, eventTime - originTime);
            astroRect.setFromCartesian(eventPos);
            astroRect.transform(rotation);

            // angles are converted to seconds using the sidereal day
            final double modLonEph, retro;
            // transit time
            modLonEph =
                    originTime +
                    MathUtil.normalizeAngle(astroRect.longitude - ephemeris.longitude) *
                    0.15915494309189535 * 86164.090530833;
            // hour angle of rising and setting, as a duration
            retro =
                    Trig.acos((Trig.sin(context.refractionEnabled ? SunModel.instance.refraction(0) :
                                        0) - Trig.sin(ephemeris.latitude) *
                            Trig.sin(astroRect.latitude)) /
                           (Trig.cos(ephemeris.latitude) *
                            Trig.cos(astroRect.latitude))) *
                    0.15915494309189535 * 86164.090530833;

            // 0.15915494309189535 is 1/(2π), turning radians into fractions of a turn. For
            // example, an hour angle of π/2 gives 0.25 × 86164.09 ≈ 21541 seconds. Rising and
            // setting lie that far before and after transit.
            switch (category) {
                case 0:
                    eventTime = modLonEph - retro;
                    break;
                case 1:
                    eventTime = modLonEph;
                    break;
                case 2:
                    eventTime = modLonEph + retro;
                    break;
                default:
                    // Any other category is rejected, but only after the first pass has been
                    // computed.
                    throw new IllegalArgumentException();
            }
        }
        return eventTime;
    }

    /**
     Computes the angle seen from the viewer between two points of the canvas, given relative to
     the center of the view.
     @param x1 the x coordinate of the first point.
     @param y1 the y coordinate of the first point.
     @param x2 the x coordinate of the second point.
     @param y2 the y coordinate of the second point.
     @return the angle between the points, in radians.
     */
    public final double angleBetween(final double x1, final double y1, final double x2,
                                    final double y2) {
        // This is the angle between the vectors (x1, y1, f) and (x2, y2, f): the arctangent of the
        // cross product's length over the dot product. For example, with f = 100, the points (100,
        // 0) and (0, 0) give 10000 / 10000, which is π/4.
        final double focalSquared = context.focalLength * context.focalLength;
        final double epsilon =
                Trig.atan(Math.sqrt((x1 * y2 - x2 * y1) * (x1 * y2 - x2 * y1) +
                                    focalSquared *
                                    ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))) /
                          (x1 * x2 + y1 * y2 + focalSquared));
        // A negative arctangent means the dot product is negative, that is, the angle is beyond a
        // right angle. Adding π keeps the result between 0 and π.
        return epsilon >= 0 ? epsilon : epsilon + Math.PI;
    }

    /**
     Returns the angle subtended at the viewer by the height of the view.
     @return the angular height of the view, in radians.
     */
    public final double getHeightAngle() {
        final int height;
        // The two points lie symmetrically above and below the center, so the result spans the
        // full height of the view.
        return angleBetween(0, -0.5 * (height = context.height), 0, 0.5 * height);
    }

    /**
     Returns a string giving the angle between two points of the canvas.
     @param x1 the x coordinate of the first point.
     @param y1 the y coordinate of the first point.
     @param x2 the x coordinate of the second point.
     @param y2 the y coordinate of the second point.
     */
    public final String formatAngleRange(final float x1, final float y1, final float x2,
                                         final float y2) {
        return Formatter.formatAngle(angleBetween(x1, y1, x2, y2));
    }

    /**
     Returns the fixed-body description string.
     */
    public final String getFixedLabel() {
        return Messages.get("Resources/Bundles/Label/Label", "Fixed", new Object[0]) +
               ": " + context.fixedViewpoint.describe(simulation.model);
    }

    /**
     Returns the viewpoint description string.
     */
    public final String getViewpointLabel() {

        final Viewpoint viewpoint;
        final String viewpointStr;

        // The viewpoint is shown as floating whenever it refers to no item of the current model.
        if ((viewpoint = context.viewpoint).getItem(simulation.model) == null)
            viewpointStr = Messages.get("Resources/Bundles/Label/Label", "Floating", new Object[0]);
        else
            viewpointStr = viewpoint.describe(simulation.model);

        return Messages.get("Resources/Bundles/Label/Label", "Viewpoint", new Object[0]) +
               ": " + viewpointStr;
    }

    /**
     Returns the position description string.
     */
    public final String getPositionLabel() {

        final Viewpoint viewpoint;
        String positionStr;
        final Item item;
        int i;

        // Surface viewpoints show their location. Otherwise coordinates are shown only when the
        // viewpoint has no item or a HitItem, and no overlay has an infinite extent.
        if ((viewpoint = context.viewpoint).isOnSurface())
            positionStr = Formatter.formatLocation(viewpoint.location, settings);

        else {
            if ((item = viewpoint.getItem(simulation.model)) == null ||
                item instanceof HitItem) {
                // i ends at -1 only if no overlay reports an infinite extent.
                for (i = overlays.items.size(); --i >= 0;) {
                    if (overlays.get(i).getExtent(context) ==
                        Float.POSITIVE_INFINITY)
                        break;
                }
                if (i < 0) {
                    // Each coordinate is printed with precision 4 in the distance format, followed
                    // by the format's unit name.
                    final NumberFormat nf =
                            settings.get(SettingKey.T_DISTANCE);
                    final ReadableVector point = context.position;
                    positionStr =
                            "(" + nf.format(point.getX(), 4) +
                            ", ";
                    positionStr +=
                    nf.format(point.getY(), 4) +
                    ", ";
                    positionStr +=
                    nf.format(point.getZ(), 4) +
                    ") ";
                    positionStr += nf.getUnitName();
                }
                else {
                    positionStr = Messages.get("Resources/Bundles/Label/Label",
                                                             "Viewpoint3",
                                                             new Object[0]);
                }
            }
            else {
                positionStr = Messages.get("Resources/Bundles/Label/Label",
                                                         "Viewpoint3",
                                                         new Object[0]);
            }

        }

        return positionStr;
    }

    /**
     Returns the angular width and height of the view, as described for the size readout.
     */
    public final String getSizeLabel() {
        // The first angle spans the view's width. The second comes from getHeightAngle, which spans
        // the view's height.
        return Formatter.formatAngle(
                       angleBetween(-0.5 * context.width, 0,
                                    0.5 * context.width, 0)) +
               " x " + Formatter.formatAngle(getHeightAngle());
    }

    /**
     Computes the rotation between the direction of a specified position and the z axis.
     @param target the target position.
     @param result the matrix to accept the calculated rotation, or null if a new matrix should be
            created.
     @return the calculated rotation.
     */
    public final Matrix3 rotationToVector(final ReadableVector target, final Matrix3 result) {
        // This method shares the position and direction scratch fields with rotationBetween, and
        // the axis field through rotationFromTo. These methods must not run concurrently on one
        // viewer.
        position.set(target.getX(), target.getY(), target.getZ());
        // The target is passed as the from direction, so the result turns the target's direction
        // onto +z.
        direction.set(0, 0, 1);
        return rotationFromTo(position, direction, result);
    }

    /**
     Computes the rotation between the directions of two positions.
     @param from the first position.
     @param target the second position.
     @param result the matrix to accept the calculated rotation, or null if a new matrix should be
            created.
     @return the calculated rotation.
     */
    public final Matrix3 rotationBetween(final Vector3 from, final Vector3 target,
                                         final Matrix3 result) {
        position.set(from.getX(), from.getY(), from.getZ());
        direction.set(target.getX(), target.getY(), target.getZ());
        return rotationFromTo(position, direction, result);
    }

    /**
     Returns a rotation by half a turn about an axis perpendicular to the specified vector, or the
     identity if the vector is zero.
     */
    private static Matrix3 axisRotation(final Vector3 axis, Matrix3 result) {
        if (result == null)
            result = new Matrix3();

        if (axis.isZero()) // zero axis of rotation
            result.setIdentity();
        else {
            Vector3 perpendicular;
            final double absX, absY, absZ;
            absX = Math.abs(axis.getX());
            absY = Math.abs(axis.getY());
            absZ = Math.abs(axis.getZ());
            perpendicular = new Vector3();
            // start from the coordinate axis least aligned with the vector
            if (absX < absY)
                if (absX < absZ)
                    perpendicular.set(1, 0, 0);
                else
                    perpendicular.set(0, 0, 1);
            else if (absY < absZ)
                perpendicular.set(0, 1, 0);
            else
                perpendicular.set(0, 0, 1);

            // Starting from the coordinate axis with the smallest component keeps this cross
            // product away from zero. Its length is then set to π for the half turn.
            perpendicular = (perpendicular.cross(axis));
            perpendicular.scale(Math.PI / Math.sqrt(perpendicular.lengthSquared()));
            result.setRotation(perpendicular);
        }
        return result;
    }

    /**
     Computes the rotation matrix between two directions.
     @param from the first direction.
     @param to the second direction.
     @param result the matrix to accept the calculated rotation, or null if a new matrix should be
            created.
     */
    public final Matrix3 rotationFromTo(final Vector3 from, final Vector3 to,
                                           Matrix3 result) {
        if (result == null)
            result = new Matrix3();

        // If either direction is zero, no rotation is defined, and the identity is returned.
        if (!from.isZero() &&
            !to.isZero()) {
            // c is the tangent of half the angle. The double-angle identities give sine =
            // 2c/(1+c²) and cosine = (1−c²)/(1+c²). For a right angle c = 1, so sine = 1 and
            // cosine = 0.
            final double c = to.tanHalfAngle(from);
            axis.setFrom(to);
            axis.cross(from);
            // A zero cross product means the directions are parallel. The branches below separate
            // the same and opposite cases.
            if (axis.lengthSquared() > 0) {
                axis.normalize();
                final double sine = c * 2 / (1 + c * c);
                final double cosine = (1 - c * c) / (1 + c * c);
                // c × sine equals 1 − cosine, the versine used in the axis-angle rotation matrix.
                final double versine = c * sine;

                final double x = axis.x, y = axis.y, z = axis.z;
                final double xv = x * versine, yv = y * versine, zv = z * versine;
                result.set(cosine + x * xv, y * xv + z * sine, z * xv - y * sine,
                           x * yv - z * sine, cosine + y * yv, z * yv + x * sine,
                           x * zv + y * sine, y * zv - x * sine, cosine + z * zv);
            }
            else if (from.dot(to) >= 0) // coincident from and to directions
                result.setIdentity();
            else // opposite from and to directions
                result = axisRotation(to, result);
        }
        else // zero from and/or to position
            result.setIdentity();
        return result;
    }

    /**
     Determines whether a body is the one the viewpoint is located at or on.
     @param body the body to check.
     @return true if the viewpoint belongs to the body.
     */
    private boolean isHiddenBy(final Body body) {
        final Viewpoint viewpoint;
        // True when the viewpoint is either attached to the body or located on its surface.
        return ((viewpoint = context.viewpoint).isAtBody() &&
                viewpoint.bodyId ==
                body.id) ||
               (viewpoint.isOnSurface() &&
                viewpoint.location.refNo ==
                body.id);
    }

    /**
     Formats the time of day part of a date value.
     @param value the value to format.
     @return the formatted value string, or "-" if the value is NaN.
     */
    final String formatValue(final double value) {
        if (Double.isNaN(value))
            return "-";
        else {
            final String time;
            int system;
            String str, date, rest;

            // Barycentric, universal and local times take the second branch. All other date
            // systems keep only the trailing digits of the formatted value.
            if ((system = settings.get(SettingKey.G_DATE).dateSystem) !=
                DateSystem.BARYCENTRIC_TIME &&
                system !=
                DateSystem.UNIVERSAL_TIME &&
                system !=
                DateSystem.LOCAL_TIME) {
                // For a string such as "12:34:56 UT", the first loop trims it to "12:34:56" and
                // the second keeps ":56".
                str = formatter.format(value);
                // drop everything after the last digit
                int decimal = str.length();
                while (--decimal >= 0) {
                    if (Character.isDigit(str.charAt(decimal))) {
                        str = str.substring(0, decimal + 1);
                        break;
                    }
                }
                // keep the trailing digits and the character before them
                int nondecimal = str.length();
                while (--nondecimal >= 0) {
                    if (!Character.isDigit(str.charAt(nondecimal)))
                        break;
                }
                time = nondecimal < 0 ? str : str.substring(nondecimal);
            }
            else {
                date =
                        formatter.format(value + 0.5);
                // This assumes the text after ", " has at least 12 characters. For "12:34:56.789
                // x", characters 8 to 11 are dropped, giving "12:34:56 x".
                str = date.substring(date.indexOf(", ") + 2);
                date = str.substring(0, 8);
                rest = str.substring(12);
                time = date + rest;
            }
            return time;
        }
    }

}

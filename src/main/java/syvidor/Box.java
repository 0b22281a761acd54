package syvidor;

/** Axis-aligned box given by its centre and its half-extents. */
final class Box {
    double centerX, centerY, centerZ;
    double halfX, halfY, halfZ;
}

/*
 * Plain mutable holder for a position and a velocity in three dimensions, with component-wise
 * copy, clear, add and subtract operations. No method allocates or validates. Callers share
 * instances and update them in place, so every alias sees each change at once.
 */
package syvidor;

/**
 * Six mutable components. YoshidaCalculator uses this type for state, accel and savedState alike.
 */
public final class PhaseVector {

    public double positionX;
    public double positionY;
    public double positionZ;
    public double velocityX;
    public double velocityY;
    public double velocityZ;

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        StringBuilder string = new StringBuilder();
        string.append("(").append(positionX);
        string.append(", ").append(positionY);
        string.append(", ").append(positionZ);
        string.append(")");
        string.append(" : ");
        string.append("(").append(velocityX);
        string.append(", ").append(velocityY);
        string.append(", ").append(velocityZ);
        string.append(")");
        return string.toString();
    }

    /**
     * Returns this, the destination, so further calls can be chained on the freshly copied vector.
     */
    public final PhaseVector copyFrom(PhaseVector src) {
        positionX = src.positionX;
        positionY = src.positionY;
        positionZ = src.positionZ;
        velocityX = src.velocityX;
        velocityY = src.velocityY;
        velocityZ = src.velocityZ;
        return this;
    }

    /**
     * Returns this, the source and not dest, so chained calls continue on the unchanged original.
     */
    public final PhaseVector copyTo(PhaseVector dest) {
        dest.positionX = positionX;
        dest.positionY = positionY;
        dest.positionZ = positionZ;
        dest.velocityX = velocityX;
        dest.velocityY = velocityY;
        dest.velocityZ = velocityZ;
        return this;
    }

    private void clearPosition() {
        positionX = 0.0;
        positionY = 0.0;
        positionZ = 0.0;
    }

    private void clearVelocity() {
        velocityX = 0.0;
        velocityY = 0.0;
        velocityZ = 0.0;
    }

    /**
     * Zeroes all six components. clearPosition and clearVelocity are private, so callers can clear
     * only both halves together.
     */
    public final void clear() {
        clearPosition();
        clearVelocity();
    }

    /**
     * Each add and subtract method changes exactly one component and returns nothing, so these
     * calls cannot be chained.
     */
    public final void addPositionX(double dx) {
        positionX = positionX + dx;
    }

    public final void addPositionY(double dy) {
        positionY = positionY + dy;
    }

    public final void addPositionZ(double dz) {
        positionZ = positionZ + dz;
    }

    public final void addVelocityX(double dvx) {
        velocityX = velocityX + dvx;
    }

    public final void addVelocityY(double dvy) {
        velocityY = velocityY + dvy;
    }

    public final void addVelocityZ(double dvz) {
        velocityZ = velocityZ + dvz;
    }

    /**
     * Each subtract method gives the same result as the matching add method called with the
     * negated argument.
     */
    public final void subtractPositionX(double dx) {
        positionX = positionX - dx;
    }

    public final void subtractPositionY(double dy) {
        positionY = positionY - dy;
    }

    public final void subtractPositionZ(double dz) {
        positionZ = positionZ - dz;
    }

    public final void subtractVelocityX(double dvx) {
        velocityX = velocityX - dvx;
    }

    public final void subtractVelocityY(double dvy) {
        velocityY = velocityY - dvy;
    }

    public final void subtractVelocityZ(double dvz) {
        velocityZ = velocityZ - dvz;
    }
}

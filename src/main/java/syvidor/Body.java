package syvidor;

/**
 * The model's description of one body. id is the body code (10 Sun, 199 Mercury, 301 Moon, 399
 * Earth ...), the same number as LeafNode.code and Location.refNo. state holds position and
 * velocity at the model time; primary is the body it orbits, null for the Sun. crossSection
 * (area per mass) and densityFactor (force of a radiating body) give, multiplied, the GM by which
 * radiation pressure lowers a pair's pull.
 */
public final class Body {
    public int id;
    public double mass;
    public double radius;
    public double crossSection;
    public double densityFactor;
    public PoleOrientation orientation;
    public Body primary;
    public final PhaseVector state = new PhaseVector();

    /**
     * Returns refNo if it is a body code: 10 or a three-digit code whose last two digits are not
     * 00. Anything else throws CalculationException.
     */
    public static int checkRefNo(final int refNo) throws CalculationException {
        if (refNo != 10 && (refNo < 101 || refNo > 999 || refNo % 100 == 0)) {
            throw new CalculationException();
        }
        return refNo;
    }
}

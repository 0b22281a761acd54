package syvidor;

/**
 * Body codes: 10 is the Sun, n99 the planet n (399 the Earth), 301 the Moon, and 1..9 the
 * barycentre of planet system n.
 */
public final class BodyCodes {
    private BodyCodes() {
    }

    /**
     * Maps a barycentre code 1..9 to its planet's code n*100 + 99; any other code is returned
     * unchanged.
     */
    public static int canonical(int code) {
        if (code >= 1 && code <= 9) {
            return code * 100 + 99;
        }
        return code;
    }
}

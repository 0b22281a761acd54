package syvidor;

/** 
General-purpose string processing methods.
*/
public final class StringUtils
{
    /**
    Returns a string containing a single character repeated a
    specified number of times.
    */
    public static String repeat(int n, char ch) {
        StringBuilder result;

        result = new StringBuilder(n);
        // n = 0 gives an empty string. n must not be negative, because the StringBuilder
        // constructor throws on a negative capacity.
        while (--n >= 0) {
            result.append(ch);
        }

        return result.toString();
    }

    /**
    Pads a string to a specified minimum length, using spaces for padding.
    The string is right-justified so that padding is added on the left,
    if necessary.  If s is longer than length, returns the first length
    characters of s.
    @pre length >= 0
    */
    public static String padLeft(String s, int length) {
        if (s.length() >= length) {
            // Truncation keeps the leftmost characters, so padLeft("12345", 3) returns "123".
            return s.substring(0, length);
        } else {
            return repeat(length-s.length(), ' ') + s;
        }
    }

    /**
    Pads a string to a specified minimum length, using spaces for padding.
    The string is left-justified so that padding is added on the right,
    if necessary.  If s is longer than length, returns the first length
    characters of s.
    @pre length >= 0
    */
    public static String padRight(String s, int length) {
        if (s.length() >= length) {
            return s.substring(0, length);
        } else {
            return s + repeat(length-s.length(), ' ');
        }
    }

    /**
    Strips trailing periods from a string, if it has any.
    */
    public static String stripTrailingDots(String s) {
        // Scans from the end for the first non-dot character: "a.b.." becomes "a.b". An empty or
        // all-dot string gives "".
        for (int i=s.length(); --i >= 0;) {
            if (s.charAt(i) != '.') {
                return s.substring(0, i+1);
            }
        }
        return "";
    }

    /**
    Collapses all sequences of one or more consecutive space characters
    to single spaces.
    */
    public static String collapseSpaces(String s) {
        StringBuilder result;
        boolean prevSpace;

        result = new StringBuilder(s.length());
        prevSpace = false;
        for (int i=0; i < s.length(); ++i) {
            char ch;

            ch = s.charAt(i);
            // A space is kept only when the previous character was not a space: "a   b" becomes "a
            // b". Tabs and other whitespace are left as they are.
            if (!prevSpace || ch != ' ') {
                result.append(ch);
            }
            prevSpace = (ch == ' ');
        }

        return result.toString();
    }
}

/*
 * Compares the toString forms of two objects so that runs of digits sort by numeric value rather
 * than character by character, for example item2 before item10. The compare method walks both
 * strings in step and skips spaces and leading zeros. It hands digit runs that line up to
 * compareRight, and uses compareEqual when both strings end with no difference.
 */
package com.obmevan.hinolms.utilities;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {

    //True for characters that are not part of a number
    static boolean isNotDigit(char c) {
        // Dots and commas count as digits here, so a run such as 1,000.5 is compared as one
        // number.
        return !Character.isDigit(c) && (c != '.') && (c != ',');
    }

    /**
     * Returns 0 past the end, which works as a terminator, so callers never index out of bounds.
     */
    static char charAt(String s, int i) {
        if (i >= s.length())
            return 0;
        return s.charAt(i);
    }

    /**
     * Breaks ties: fewer trailing zeros come first, then equal-length strings use plain String
     * order, and otherwise the shorter string comes first.
     */
    static int compareEqual(String a, String b, int ia, int ib) {

        if ((ia - ib) != 0)
            return ia - ib;
        if (a.length() == b.length())
            return a.compareTo(b);
        return a.length() - b.length();
    }

    /**
     * Compares two digit runs that start together: the longer run wins, and at equal length bias
     * keeps the first differing digit. For 123 against 45, bias becomes -1 (1 is less than 4), but
     * at the third step b has run out, so +1 is returned.
     */
    int compareRight(String a, String b) {
        int bias = 0, ia = 0, ib = 0;

        while (true) {
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

            if (isNotDigit(ca) && isNotDigit(cb))
                return bias;
            else if (isNotDigit(ca))
                return -1;
            else if (isNotDigit(cb))
                return +1;
            else if (ca == 0 && cb == 0)
                return bias;

            if (bias == 0) {
                if (ca < cb) {
                    bias = -1;
                } else if (ca > cb) {
                    bias = +1;
                }
            }

            ia++;
            ib++;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {

        // Throws NullPointerException if either argument is null.
        String a = o1.toString();
        String b = o2.toString();
        int ia = 0, ib = 0;
        int nza, nzb;
        char ca, cb;
        int result;

        while (true) {

            nza = nzb = 0;
            ca = charAt(a, ia);
            cb = charAt(b, ib);

            // Skips spaces and zeros before the next significant character and counts consecutive
            // zeros; a space resets the count.
            while (Character.isSpaceChar(ca) || ca == '0') {
                if (ca == '0')
                    nza++;
                else
                    nza = 0;
                ca = charAt(a, ++ia);
            }

            while (Character.isSpaceChar(cb) || cb == '0') {
                if (cb == '0')
                    nzb++;
                else
                    nzb = 0;
                cb = charAt(b, ++ib);
            }

            // A zero result means both runs are identical, so the loop goes on character by
            // character.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0) {
                    return result;
                }
            }

            // For a0 against a, the zero is skipped with nza at 1, both strings end, and the
            // result is 1, so a0 sorts after a.
            if (ca == 0 && cb == 0) {
                return compareEqual(a, b, nza, nzb);
            }

            // The terminator 0 makes a string that ends first sort earlier.
            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return +1;
            }

            ++ia;
            ++ib;
        }
    }
}

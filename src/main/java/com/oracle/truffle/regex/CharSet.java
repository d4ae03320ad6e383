/*
 * Holds a set of code points as sorted, disjoint, non-adjacent inclusive ranges, and builds the
 * fixed classes that the parser and the matcher share. New sets come from of, which sorts and
 * merges pairs. union, invert and canonicalize derive further sets without changing the receiver,
 * and contains tests membership by binary search.
 */
package com.oracle.truffle.regex;

import java.util.Arrays;
import java.util.BitSet;

/**
 * A set of characters, as sorted and disjoint ranges of code points.
 */
public final class CharSet {

    public static final CharSet WORD = of('0', '9', 'A', 'Z', '_', '_', 'a', 'z');
    static final CharSet DIGITS = of('0', '9');
    static final CharSet SPACE = of('\t', '\r', ' ', ' ', 0xa0, 0xa0, 0x1680, 0x1680, 0x2000, 0x200a, 0x2028, 0x2029, 0x202f, 0x202f, 0x205f, 0x205f, 0x3000, 0x3000, 0xfeff, 0xfeff);
    public static final CharSet LINE_TERMINATORS = of('\n', '\n', '\r', '\r', 0x2028, 0x2029);
    static final CharSet EMPTY = of();
    private static final CharSet WORD_IGNORE_CASE_UNICODE = WORD.union(of(0x17f, 0x17f, 0x212a, 0x212a));

    private final int[] ranges;

    private CharSet(int[] ranges) {
        this.ranges = ranges;
    }

    /**
     * Pairs may come in any order and may overlap. After sorting by lower bound, a pair that
     * overlaps or touches the last kept one widens it, so of(5, 7, 1, 3, 8, 9) gives [1, 3, 5, 9].
     */
    static CharSet of(int... bounds) {
        int[][] pairs = new int[bounds.length / 2][];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new int[]{bounds[2 * i], bounds[2 * i + 1]};
        }
        Arrays.sort(pairs, (a, b) -> Integer.compare(a[0], b[0]));
        int[] merged = new int[bounds.length];
        int n = 0;
        for (int[] pair : pairs) {
            if (n > 0 && pair[0] <= merged[n - 1] + 1) {
                merged[n - 1] = Math.max(merged[n - 1], pair[1]);
            } else {
                merged[n++] = pair[0];
                merged[n++] = pair[1];
            }
        }
        return new CharSet(Arrays.copyOf(merged, n));
    }

    CharSet union(CharSet other) {
        int[] bounds = Arrays.copyOf(ranges, ranges.length + other.ranges.length);
        System.arraycopy(other.ranges, 0, bounds, ranges.length, other.ranges.length);
        return of(bounds);
    }

    /**
     * Answers the gaps between the ranges within 0 to maxChar, so [1, 3, 5, 9] with maxChar 10
     * gives [0, 0, 4, 4, 10, 10]. There is at most one more gap than there are ranges, hence the
     * two extra slots.
     */
    CharSet invert(int maxChar) {
        int[] bounds = new int[ranges.length + 2];
        int n = 0;
        int next = 0;
        for (int i = 0; i < ranges.length && next <= maxChar; i += 2) {
            if (ranges[i] > next) {
                bounds[n++] = next;
                bounds[n++] = Math.min(ranges[i] - 1, maxChar);
            }
            next = ranges[i + 1] + 1;
        }
        if (next <= maxChar) {
            bounds[n++] = next;
            bounds[n++] = maxChar;
        }
        return new CharSet(Arrays.copyOf(bounds, n));
    }

    /**
     * The word characters: with {@code i} and {@code u} together also U+017F and U+212A, whose case folding lies in
     * {@link #WORD}.
     */
    static CharSet word(RegexFlags flags) {
        return flags.isIgnoreCase() && flags.isUnicode() ? WORD_IGNORE_CASE_UNICODE : WORD;
    }

    /**
     * The set of the canonical forms of this set's characters, for case-insensitive matching.
     */
    CharSet canonicalize(boolean unicode) {
        // Sets the canonical form of each member, one code point at a time, then turns the maximal
        // runs of set bits back into pairs.
        BitSet canonical = new BitSet();
        for (int i = 0; i < ranges.length; i += 2) {
            for (int c = ranges[i]; c <= ranges[i + 1]; c++) {
                canonical.set(canonicalize(c, unicode));
            }
        }
        int[] bounds = new int[0];
        int n = 0;
        for (int lo = canonical.nextSetBit(0); lo >= 0; lo = canonical.nextSetBit(lo)) {
            int hi = canonical.nextClearBit(lo);
            if (n == bounds.length) {
                bounds = Arrays.copyOf(bounds, n * 2 + 2);
            }
            bounds[n++] = lo;
            bounds[n++] = hi - 1;
            lo = hi;
        }
        return new CharSet(Arrays.copyOf(bounds, n));
    }

    /**
     * With unicode, maps c through upper then lower case but keeps U+0130 and U+0131 as they are.
     * Otherwise only code units up to U+FFFF go to upper case, and a non-ASCII character whose
     * upper case is ASCII keeps itself, as U+017F does.
     */
    public static int canonicalize(int c, boolean unicode) {
        if (unicode) {
            return c == 0x130 || c == 0x131 ? c : Character.toLowerCase(Character.toUpperCase(c));
        }
        if (c > Character.MAX_VALUE) {
            return c;
        }
        int upper = Character.toUpperCase(c);
        return c >= 128 && upper < 128 ? c : upper;
    }

    /**
     * With [1, 3, 5, 9] and c = 4, mid 0 moves lo to 1 since 4 > 3, then mid 1 moves hi to 0 since
     * 4 < 5, giving false.
     */
    public boolean contains(int c) {
        int lo = 0;
        int hi = ranges.length / 2 - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (c < ranges[2 * mid]) {
                hi = mid - 1;
            } else if (c > ranges[2 * mid + 1]) {
                lo = mid + 1;
            } else {
                return true;
            }
        }
        return false;
    }

    int max() {
        return ranges.length == 0 ? -1 : ranges[ranges.length - 1];
    }
}

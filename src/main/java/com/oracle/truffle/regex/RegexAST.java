package com.oracle.truffle.regex;

import java.util.List;

/**
 * The parsed form of a pattern.
 */
public final class RegexAST {

    public static final int BEGIN = 0;
    public static final int END = 1;
    public static final int WORD_BOUNDARY = 2;
    public static final int NOT_WORD_BOUNDARY = 3;

    private final Group root;
    private final int numberOfCaptureGroups;
    private final String unsupportedFeature;

    RegexAST(Group root, int numberOfCaptureGroups, String unsupportedFeature) {
        this.root = root;
        this.numberOfCaptureGroups = numberOfCaptureGroups;
        this.unsupportedFeature = unsupportedFeature;
    }

    Group getRoot() {
        return root;
    }

    /**
     * The number of capture groups, group 0 (the whole match) included.
     */
    public int getNumberOfCaptureGroups() {
        return numberOfCaptureGroups;
    }

    String getUnsupportedFeature() {
        return unsupportedFeature;
    }

    abstract static class Term {
    }

    static final class CharTerm extends Term {

        final CharSet set;

        CharTerm(CharSet set) {
            this.set = set;
        }
    }

    static final class Assertion extends Term {

        final int kind;

        Assertion(int kind) {
            this.kind = kind;
        }
    }

    static final class Group extends Term {

        /**
         * The capture group's number, or -1 for a non-capturing group.
         */
        final int groupIndex;
        final List<List<Term>> alternatives;

        Group(int groupIndex, List<List<Term>> alternatives) {
            this.groupIndex = groupIndex;
            this.alternatives = alternatives;
        }
    }

    static final class Quantifier extends Term {

        final Term atom;
        final int min;
        /**
         * The maximum number of iterations, or -1 for no bound.
         */
        final int max;
        final boolean greedy;
        /**
         * The capture groups inside the atom: {@code firstGroup} up to, not including, {@code endGroup}.
         */
        final int firstGroup;
        final int endGroup;

        Quantifier(Term atom, int min, int max, boolean greedy, int firstGroup, int endGroup) {
            this.atom = atom;
            this.min = min;
            this.max = max;
            this.greedy = greedy;
            this.firstGroup = firstGroup;
            this.endGroup = endGroup;
        }
    }
}

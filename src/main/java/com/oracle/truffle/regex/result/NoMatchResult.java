package com.oracle.truffle.regex.result;

/**
 * The result of an {@code exec} that found no match.
 */
public final class NoMatchResult extends RegexResult {

    private static final NoMatchResult INSTANCE = new NoMatchResult();

    private NoMatchResult() {
    }

    public static NoMatchResult getInstance() {
        return INSTANCE;
    }
}

package com.oracle.truffle.regex.result;

/**
 * A match of a pattern with no capture groups but group 0, found eagerly.
 */
public final class SingleResult extends RegexResult {

    private final int start;
    private final int end;

    public SingleResult(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}

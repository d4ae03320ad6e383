package com.oracle.truffle.regex.result;

/**
 * A match whose end is known, and whose start and groups are computed from the input on first request.
 */
public abstract class LazyResult extends RegexResult {

    private final Object input;
    private final int fromIndex;
    private final int end;

    LazyResult(Object input, int fromIndex, int end) {
        this.input = input;
        this.fromIndex = fromIndex;
        this.end = end;
    }

    public Object getInput() {
        return input;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getEnd() {
        return end;
    }
}

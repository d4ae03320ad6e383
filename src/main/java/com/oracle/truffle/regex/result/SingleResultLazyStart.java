package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CallTarget;

/**
 * A match of a pattern with no capture groups but group 0: its start is found on first request, by running the
 * reversed pattern backwards from the end.
 */
public final class SingleResultLazyStart extends LazyResult {

    private final CallTarget findStartCallTarget;
    private int start = -1;

    public SingleResultLazyStart(Object input, int fromIndex, int end, CallTarget findStartCallTarget) {
        super(input, fromIndex, end);
        this.findStartCallTarget = findStartCallTarget;
    }

    public CallTarget getFindStartCallTarget() {
        return findStartCallTarget;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}

package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CallTarget;

/**
 * A match whose start and capture groups are computed on first request: the start by running the reversed pattern
 * backwards from the end, the groups by running the pattern with captures from that start.
 */
public final class LazyCaptureGroupsResult extends LazyResult {

    private final CallTarget findStartCallTarget;
    private final CallTarget captureGroupCallTarget;
    private int[] result;

    public LazyCaptureGroupsResult(Object input, int fromIndex, int end, CallTarget findStartCallTarget, CallTarget captureGroupCallTarget) {
        super(input, fromIndex, end);
        this.findStartCallTarget = findStartCallTarget;
        this.captureGroupCallTarget = captureGroupCallTarget;
    }

    public CallTarget getFindStartCallTarget() {
        return findStartCallTarget;
    }

    public CallTarget getCaptureGroupCallTarget() {
        return captureGroupCallTarget;
    }

    public int[] getResult() {
        return result;
    }

    public void setResult(int[] result) {
        this.result = result;
    }
}

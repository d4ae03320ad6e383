package com.oracle.truffle.regex.result;

/**
 * A match with all its capture groups found eagerly: start and end indices, group by group.
 */
public final class SingleIndexArrayResult extends RegexResult {

    private final int[] indices;

    public SingleIndexArrayResult(int[] indices) {
        this.indices = indices;
    }

    public int[] getIndices() {
        return indices;
    }
}

package com.oracle.truffle.regex.result;

import com.oracle.truffle.regex.NFA;

/**
 * A match of a pattern with few paths, each of fixed length: on first request, the path that matched is found from
 * the end, and its group offsets give every group.
 */
public final class TraceFinderResult extends LazyResult {

    private final Trace[] traces;
    private int[] indices;

    public TraceFinderResult(Object input, int fromIndex, int end, Trace[] traces) {
        super(input, fromIndex, end);
        this.traces = traces;
    }

    public Trace[] getTraces() {
        return traces;
    }

    public int[] getIndices() {
        return indices;
    }

    public void setIndices(int[] indices) {
        this.indices = indices;
    }

    /**
     * One path through the pattern: its length, and each capture slot's offset from its start (-1 where the group is
     * not on the path).
     */
    public static final class Trace {

        private final NFA nfa;
        private final int length;
        private final int[] offsets;

        public Trace(NFA nfa, int length, int[] offsets) {
            this.nfa = nfa;
            this.length = length;
            this.offsets = offsets;
        }

        public int getLength() {
            return length;
        }

        public boolean matchesAt(Object input, int start) {
            return nfa.execute(input, start, true) != null;
        }

        public int[] getIndices(int start) {
            int[] indices = new int[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                indices[i] = offsets[i] < 0 ? -1 : start + offsets[i];
            }
            return indices;
        }
    }
}

package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.regex.result.TraceFinderResult;

/**
 * The start and end indices of a {@link TraceFinderResult}'s groups, found on first request: of the paths that match
 * exactly up to the match's end, the one with the smallest start, the first in priority order on a tie.
 */
@GenerateUncached
public abstract class TraceFinderGetResultNode extends Node {

    public abstract int[] execute(TraceFinderResult receiver);

    @Specialization
    static int[] doTraceFinder(TraceFinderResult receiver) {
        if (receiver.getIndices() == null) {
            receiver.setIndices(findTrace(receiver));
        }
        return receiver.getIndices();
    }

    @TruffleBoundary
    private static int[] findTrace(TraceFinderResult receiver) {
        TraceFinderResult.Trace found = null;
        int foundStart = receiver.getEnd();
        for (TraceFinderResult.Trace trace : receiver.getTraces()) {
            int start = receiver.getEnd() - trace.getLength();
            if (start >= receiver.getFromIndex() && (found == null || start < foundStart) && trace.matchesAt(receiver.getInput(), start)) {
                found = trace;
                foundStart = start;
            }
        }
        return found.getIndices(foundStart);
    }
}

/*
 * Runs a compiled regex on frame arguments (input, fromIndex): it checks the index, runs the NFA
 * forward from nfa.startIndex, and wraps the int[] it gets in one of five result kinds. Only eager
 * results use match[0]; the lazy kinds keep just the end, match[1], and the call targets or traces
 * that later recover the start and groups.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.regex.NFA;
import com.oracle.truffle.regex.result.LazyCaptureGroupsResult;
import com.oracle.truffle.regex.result.NoMatchResult;
import com.oracle.truffle.regex.result.SingleIndexArrayResult;
import com.oracle.truffle.regex.result.SingleResult;
import com.oracle.truffle.regex.result.SingleResultLazyStart;
import com.oracle.truffle.regex.result.TraceFinderResult;

/**
 * A compiled regex's {@code exec(input, fromIndex)}: finds the match and answers the result kind the compiler chose.
 * Eager, one forward run with captures; otherwise a forward search for the match's end only, the rest left to the
 * result.
 */
public final class RegexExecRootNode extends RootNode {

    private final NFA nfa;
    private final int numberOfCaptureGroups;
    private final boolean eager;
    private final boolean sticky;
    private final CallTarget findStart;
    private final TraceFinderResult.Trace[] traces;
    private final CallTarget captureGroups;

    public RegexExecRootNode(NFA nfa, int numberOfCaptureGroups, boolean eager, boolean sticky, CallTarget findStart, TraceFinderResult.Trace[] traces, CallTarget captureGroups) {
        this.nfa = nfa;
        this.numberOfCaptureGroups = numberOfCaptureGroups;
        this.eager = eager;
        this.sticky = sticky;
        this.findStart = findStart;
        this.traces = traces;
        this.captureGroups = captureGroups;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object input = frame.getArguments()[0];
        // The index must arrive boxed as a Long; an Integer here throws ClassCastException.
        long fromIndex = (long) frame.getArguments()[1];
        // An index equal to NFA.length(input) still searches; one below zero or past it answers
        // NoMatchResult at once.
        if (fromIndex < 0 || fromIndex > NFA.length(input)) {
            return NoMatchResult.getInstance();
        }
        // The adjusted index replaces fromIndex and is what every lazy result records.
        fromIndex = nfa.startIndex(input, (int) fromIndex);
        int[] match = nfa.execute(input, (int) fromIndex, sticky);
        if (match == null) {
            return NoMatchResult.getInstance();
        }
        if (eager) {
            return numberOfCaptureGroups == 1 ? new SingleResult(match[0], match[1]) : new SingleIndexArrayResult(match);
        }
        // Checked in order: eager first, then one group, where only the start is missing, then
        // traces. So traces serve only non-eager regexes with more than one group.
        if (numberOfCaptureGroups == 1) {
            return new SingleResultLazyStart(input, (int) fromIndex, match[1], findStart);
        }
        if (traces != null) {
            return new TraceFinderResult(input, (int) fromIndex, match[1], traces);
        }
        return new LazyCaptureGroupsResult(input, (int) fromIndex, match[1], findStart, captureGroups);
    }
}

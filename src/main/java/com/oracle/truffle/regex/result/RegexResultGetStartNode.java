/*
 * Computes the start index of a capture group for each kind of RegexResult, with one
 * specialization per receiver class chosen by the Truffle DSL. Eager results read a stored value
 * or index array, while the lazy kinds compute their values on the first request and keep them in
 * the result, so later calls on the same result are cheap.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.regex.runtime.nodes.DispatchNode;
import com.oracle.truffle.regex.runtime.nodes.LazyCaptureGroupGetResultNode;
import com.oracle.truffle.regex.runtime.nodes.TraceFinderGetResultNode;

/**
 * The start index of a capture group in a result of any kind; -1 for a group that did not take part or does not exist.
 */
@GenerateUncached
abstract class RegexResultGetStartNode extends Node {

    abstract int execute(Object receiver, int groupNumber);

    @Specialization
    static int doNoMatch(@SuppressWarnings("unused") NoMatchResult receiver, @SuppressWarnings("unused") int groupNumber) {
        return -1;
    }

    @Specialization
    static int doSingleResult(SingleResult receiver, int groupNumber, @Cached ConditionProfile boundsProfile) {
        // A SingleResult holds only group 0; any other group number, negatives included, gives -1.
        return boundsProfile.profile(groupNumber == 0) ? receiver.getStart() : -1;
    }

    @Specialization
    static int doSingleResultLazyStart(SingleResultLazyStart receiver, int groupNumber, @Cached DispatchNode calcResult, @Cached ConditionProfile boundsProfile,
                    @Cached ConditionProfile calcLazyProfile) {
        if (!boundsProfile.profile(groupNumber == 0)) {
            return -1;
        }
        // A start of -1 means not yet computed: the first call runs the find-start call target
        // with input, fromIndex and end and stores its int result in the receiver, so a second
        // getStart(0) skips the call.
        if (calcLazyProfile.profile(receiver.getStart() == -1)) {
            receiver.setStart((int) calcResult.execute(receiver.getFindStartCallTarget(), receiver.getInput(), receiver.getFromIndex(), receiver.getEnd()));
        }
        return receiver.getStart();
    }

    @Specialization
    static int doSingleIndexArray(SingleIndexArrayResult receiver, int groupNumber) {
        // Group g starts at position 2g, so group 1 reads position 2; a group number so large that
        // 2g overflows to a negative also gives -1.
        return RegexResult.getIndex(receiver.getIndices(), 2 * groupNumber);
    }

    @Specialization
    static int doTraceFinder(TraceFinderResult receiver, int groupNumber, @Cached TraceFinderGetResultNode getResultNode) {
        return RegexResult.getIndex(getResultNode.execute(receiver), 2 * groupNumber);
    }

    @Specialization
    static int doLazyCaptureGroups(LazyCaptureGroupsResult receiver, int groupNumber, @Cached LazyCaptureGroupGetResultNode getResultNode) {
        return RegexResult.getIndex(getResultNode.execute(receiver), 2 * groupNumber);
    }
}

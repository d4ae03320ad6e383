package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.regex.result.LazyCaptureGroupsResult;

/**
 * The start and end indices of a {@link LazyCaptureGroupsResult}'s groups, computed on first request: the start by the
 * backward run, then the groups by the capture run from that start.
 */
@GenerateUncached
public abstract class LazyCaptureGroupGetResultNode extends Node {

    public abstract int[] execute(LazyCaptureGroupsResult receiver);

    @Specialization
    static int[] doLazyCaptureGroups(LazyCaptureGroupsResult receiver, @Cached DispatchNode dispatchNode) {
        if (receiver.getResult() == null) {
            Object start = dispatchNode.execute(receiver.getFindStartCallTarget(), receiver.getInput(), receiver.getFromIndex(), receiver.getEnd());
            receiver.setResult((int[]) dispatchNode.execute(receiver.getCaptureGroupCallTarget(), receiver.getInput(), start));
        }
        return receiver.getResult();
    }
}

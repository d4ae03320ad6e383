package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.regex.NFA;

/**
 * The capture run {@code (input, start)}: the NFA with capture slots from a match's start, answering each group's
 * start and end.
 */
public final class NFACaptureGroupsRootNode extends RootNode {

    private final NFA nfa;

    public NFACaptureGroupsRootNode(NFA nfa) {
        this.nfa = nfa;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object[] args = frame.getArguments();
        return nfa.execute(args[0], (int) args[1], true);
    }
}

package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.regex.NFA;

/**
 * The backward run {@code (input, fromIndex, end)}: the reversed NFA from a match's end, answering its start.
 */
public final class NFAFindStartRootNode extends RootNode {

    private final NFA reversed;

    public NFAFindStartRootNode(NFA reversed) {
        this.reversed = reversed;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object[] args = frame.getArguments();
        return reversed.findStart(args[0], (int) args[1], (int) args[2]);
    }
}

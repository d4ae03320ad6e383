/*
 * Cached and uncached forms of LazyCaptureGroupGetResultNode, whose one specialization needs a
 * DispatchNode. The cached node starts empty. Its first execute goes through executeAndSpecialize,
 * which inserts a DispatchNode child under the node lock and sets the state bit, and later calls
 * pass that child straight to doLazyCaptureGroups. The uncached singleton uses the uncached
 * DispatchNode on each call instead.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.result.LazyCaptureGroupsResult;

import java.util.concurrent.locks.Lock;

@GeneratedBy(LazyCaptureGroupGetResultNode.class)
public final class LazyCaptureGroupGetResultNodeGen extends LazyCaptureGroupGetResultNode {

    private static final Uncached UNCACHED = new Uncached();

    /**
     * Zero until the first call, then 0b1 for good; read by execute and getCost.
     */
    @CompilerDirectives.CompilationFinal private volatile int specializationState;
    @Child private DispatchNode dispatchNode_;

    private LazyCaptureGroupGetResultNodeGen() {
    }

    @Override
    public int[] execute(LazyCaptureGroupsResult arg0) {
        if (specializationState != 0 /* is-state_0 doLazyCaptureGroups(LazyCaptureGroupsResult, DispatchNode) */) {
            return LazyCaptureGroupGetResultNode.doLazyCaptureGroups(arg0, dispatchNode_);
        }
        // Compiled code reaching the uninitialized path is discarded before the node rewrites
        // itself.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0);
    }

    private int[] executeAndSpecialize(LazyCaptureGroupsResult arg0) {
        Lock lock = getLock();
        lock.lock();
        try {
            // The child is stored before the volatile state write, so a thread that sees the state
            // set also sees dispatchNode_.
            dispatchNode_ = super.insert(DispatchNodeGen.create());
            specializationState = 0b1 /* add-state_0 doLazyCaptureGroups(LazyCaptureGroupsResult, DispatchNode) */;
        } finally {
            lock.unlock();
        }
        return LazyCaptureGroupGetResultNode.doLazyCaptureGroups(arg0, dispatchNode_);
    }

    @Override
    public NodeCost getCost() {
        return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    public static LazyCaptureGroupGetResultNode create() {
        return new LazyCaptureGroupGetResultNodeGen();
    }

    public static LazyCaptureGroupGetResultNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(LazyCaptureGroupGetResultNode.class)
    private static final class Uncached extends LazyCaptureGroupGetResultNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public int[] execute(LazyCaptureGroupsResult arg0) {
            return LazyCaptureGroupGetResultNode.doLazyCaptureGroups(arg0, DispatchNodeGen.getUncached());
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // Not adoptable, so this shared instance is never put into a tree as a child.
            return false;
        }
    }
}

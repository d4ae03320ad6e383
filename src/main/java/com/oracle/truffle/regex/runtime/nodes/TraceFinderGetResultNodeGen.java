/*
 * Cached and uncached forms of TraceFinderGetResultNode, whose one specialization needs no guards
 * or cached values. The cached node flips its state to 0b1 on first use, which changes only what
 * getCost reports. Both forms call doTraceFinder directly, which computes the indices on the first
 * request and returns the stored array afterwards.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.result.TraceFinderResult;

@GeneratedBy(TraceFinderGetResultNode.class)
public final class TraceFinderGetResultNodeGen extends TraceFinderGetResultNode {

    private static final Uncached UNCACHED = new Uncached();

    @CompilerDirectives.CompilationFinal private volatile int specializationState;

    private TraceFinderGetResultNodeGen() {
    }

    @Override
    public int[] execute(TraceFinderResult arg0) {
        if (specializationState == 0) {
            // Compiled code is invalidated before the CompilationFinal state changes, so none
            // keeps the old zero.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specializationState = 0b1 /* add-state_0 doTraceFinder(TraceFinderResult) */;
        }
        return TraceFinderGetResultNode.doTraceFinder(arg0);
    }

    @Override
    public NodeCost getCost() {
        return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    public static TraceFinderGetResultNode create() {
        return new TraceFinderGetResultNodeGen();
    }

    public static TraceFinderGetResultNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(TraceFinderGetResultNode.class)
    private static final class Uncached extends TraceFinderGetResultNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public int[] execute(TraceFinderResult arg0) {
            return TraceFinderGetResultNode.doTraceFinder(arg0);
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        /**
         * Shared by every caller and not adoptable, so it is never inserted into a tree.
         */
        @Override
        public boolean isAdoptable() {
            return false;
        }
    }
}

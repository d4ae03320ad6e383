/*
 * Cached and uncached forms of StringEqualsNode. doEquals has no guards or cached values, so the
 * cached node's state only records first use for getCost, and both forms call doEquals for every
 * pair of strings.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(StringEqualsNode.class)
public final class StringEqualsNodeGen extends StringEqualsNode {

    private static final Uncached UNCACHED = new Uncached();

    @CompilerDirectives.CompilationFinal private volatile int specializationState;

    private StringEqualsNodeGen() {
    }

    @Override
    public boolean execute(String arg0, String arg1) {
        if (specializationState == 0) {
            // Compiled code is discarded before the CompilationFinal state is written, so no
            // compiled code keeps the old zero.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specializationState = 0b1 /* add-state_0 doEquals(String, String) */;
        }
        return StringEqualsNode.doEquals(arg0, arg1);
    }

    @Override
    public NodeCost getCost() {
        return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    public static StringEqualsNode create() {
        return new StringEqualsNodeGen();
    }

    public static StringEqualsNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(StringEqualsNode.class)
    private static final class Uncached extends StringEqualsNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean execute(String arg0, String arg1) {
            return StringEqualsNode.doEquals(arg0, arg1);
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        /**
         * The shared uncached instance refuses adoption, so it is never made a child of a tree.
         */
        @Override
        public boolean isAdoptable() {
            return false;
        }
    }
}

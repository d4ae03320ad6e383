/*
 * Implements DispatchNode with its one specialization. The cached node sets its state on the first
 * execute, which moves getCost from UNINITIALIZED to MONOMORPHIC, and on every execute calls the
 * target directly. Uncached is a single shared instance that calls through a TruffleBoundary,
 * keeps no state and cannot be adopted into a tree.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(DispatchNode.class)
public final class DispatchNodeGen extends DispatchNode {

    private static final Uncached UNCACHED = new Uncached();

    @CompilerDirectives.CompilationFinal private volatile int specializationState;

    private DispatchNodeGen() {
    }

    @Override
    public Object execute(CallTarget arg0, Object... arg1) {
        if (specializationState == 0) {
            // The state is compilation-final, so compiled code is invalidated before it changes
            // from 0 to 1; after that, execute skips this block.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specializationState = 0b1 /* add-state_0 doCall(CallTarget, Object[]) */;
        }
        return DispatchNode.doCall(arg0, arg1);
    }

    @Override
    public NodeCost getCost() {
        return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    public static DispatchNode create() {
        return new DispatchNodeGen();
    }

    public static DispatchNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(DispatchNode.class)
    private static final class Uncached extends DispatchNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object execute(CallTarget arg0, Object... arg1) {
            return DispatchNode.doCall(arg0, arg1);
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }
    }
}

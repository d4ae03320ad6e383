/*
 * Cached and uncached forms of ToLongNode. The cached node keeps one bit per specialization it has
 * seen: 0b1 for int, 0b10 for long, 0b100 for the fallback. Execute tries the set bits, and when
 * none fits the argument, executeAndSpecialize adds the matching bit and runs it. The uncached
 * singleton tests the types on every call and keeps no state.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ToLongNode.class)
public final class ToLongNodeGen extends ToLongNode {

    private static final Uncached UNCACHED = new Uncached();

    @CompilerDirectives.CompilationFinal private volatile int specializationState;

    private ToLongNodeGen() {
    }

    @Override
    public long execute(Object arg0) throws UnsupportedTypeException {
        // Read once so all three checks see the same value of the volatile field.
        int state = specializationState;
        if ((state & 0b1) != 0 /* is-state_0 doInt(int) */ && arg0 instanceof Integer) {
            return ToLongNode.doInt((int) arg0);
        }
        if ((state & 0b10) != 0 /* is-state_0 doLong(long) */ && arg0 instanceof Long) {
            return ToLongNode.doLong((long) arg0);
        }
        // The fallback bit alone is not enough: after "x" sets 0b100, a later 7 must fail this
        // test and reach executeAndSpecialize, which makes the state 0b101.
        if ((state & 0b100) != 0 /* is-state_0 doOther(Object) */ && !(arg0 instanceof Integer) && !(arg0 instanceof Long)) {
            return ToLongNode.doOther(arg0);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0);
    }

    private long executeAndSpecialize(Object arg0) throws UnsupportedTypeException {
        if (arg0 instanceof Integer) {
            specializationState = specializationState | 0b1 /* add-state_0 doInt(int) */;
            return ToLongNode.doInt((int) arg0);
        }
        if (arg0 instanceof Long) {
            specializationState = specializationState | 0b10 /* add-state_0 doLong(long) */;
            return ToLongNode.doLong((long) arg0);
        }
        // The bit is set before doOther throws, so an input that fails still turns the fallback
        // on.
        specializationState = specializationState | 0b100 /* add-state_0 doOther(Object) */;
        return ToLongNode.doOther(arg0);
    }

    @Override
    public NodeCost getCost() {
        int state = specializationState;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // state & (state - 1) clears the lowest bit, so zero means exactly one bit is set: 0b10 is
        // MONOMORPHIC, while 0b101 leaves 0b100 and is POLYMORPHIC.
        return (state & (state - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    public static ToLongNode create() {
        return new ToLongNodeGen();
    }

    public static ToLongNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(ToLongNode.class)
    private static final class Uncached extends ToLongNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public long execute(Object arg0) throws UnsupportedTypeException {
            if (arg0 instanceof Integer) {
                return ToLongNode.doInt((int) arg0);
            }
            if (arg0 instanceof Long) {
                return ToLongNode.doLong((long) arg0);
            }
            return ToLongNode.doOther(arg0);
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

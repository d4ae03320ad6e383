/*
 * Cached and uncached forms of ToStringNode, with state bit 0b1 for the String case and 0b10 for
 * the fallback. The cached execute runs whichever set bit fits the argument and otherwise falls
 * back to executeAndSpecialize, which adds the bit for this argument. The uncached singleton
 * decides by instanceof on each call.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ToStringNode.class)
public final class ToStringNodeGen extends ToStringNode {

    private static final Uncached UNCACHED = new Uncached();

    @CompilerDirectives.CompilationFinal private volatile int specializationState;

    private ToStringNodeGen() {
    }

    @Override
    public String execute(Object arg0) throws UnsupportedTypeException {
        int state = specializationState;
        if ((state & 0b1) != 0 /* is-state_0 doString(String) */ && arg0 instanceof String) {
            return ToStringNode.doString((String) arg0);
        }
        // The negated instanceof keeps a String that arrives after only the fallback was seen from
        // being rejected; it goes on to executeAndSpecialize and sets 0b1.
        if ((state & 0b10) != 0 /* is-state_0 doOther(Object) */ && !(arg0 instanceof String)) {
            return ToStringNode.doOther(arg0);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0);
    }

    private String executeAndSpecialize(Object arg0) throws UnsupportedTypeException {
        if (arg0 instanceof String) {
            specializationState = specializationState | 0b1 /* add-state_0 doString(String) */;
            return ToStringNode.doString((String) arg0);
        }
        // Null lands here too, since null is not an instance of String, and the bit is set before
        // the throw.
        specializationState = specializationState | 0b10 /* add-state_0 doOther(Object) */;
        return ToStringNode.doOther(arg0);
    }

    @Override
    public NodeCost getCost() {
        int state = specializationState;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Both bits set, 0b11, gives POLYMORPHIC; a single one gives MONOMORPHIC.
        return (state & (state - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    public static ToStringNode create() {
        return new ToStringNodeGen();
    }

    public static ToStringNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(ToStringNode.class)
    private static final class Uncached extends ToStringNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public String execute(Object arg0) throws UnsupportedTypeException {
            if (arg0 instanceof String) {
                return ToStringNode.doString((String) arg0);
            }
            return ToStringNode.doOther(arg0);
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

/*
 * Node classes for RegexObject's three helper nodes, each with a cached form and a shared uncached
 * singleton. A cached node starts with specializationState 0. Its first execute transfers to the
 * interpreter, invalidates compiled code, sets the state to 0b1 and then runs the static method.
 * InvokeCacheNodeGen also creates and inserts its three child nodes under the node lock before
 * setting the state, so the fast path only runs once the children exist. The uncached forms run
 * behind a TruffleBoundary, report MEGAMORPHIC cost, cannot be adopted and pass uncached helpers
 * on every call.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.RegexObject.GetCompiledRegexNode;
import com.oracle.truffle.regex.RegexObject.InvokeCacheNode;
import com.oracle.truffle.regex.RegexObject.IsInvocableCacheNode;
import com.oracle.truffle.regex.runtime.nodes.DispatchNode;
import com.oracle.truffle.regex.runtime.nodes.DispatchNodeGen;
import com.oracle.truffle.regex.runtime.nodes.ExpectByteArrayHostObjectNode;
import com.oracle.truffle.regex.runtime.nodes.ExpectByteArrayHostObjectNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexObject.class)
final class RegexObjectFactory {

    /**
     * Resolved once and used both for the dispatched library inserted by the cached invoke node
     * and for the uncached library.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

    private RegexObjectFactory() {
    }

    @GeneratedBy(IsInvocableCacheNode.class)
    static final class IsInvocableCacheNodeGen extends IsInvocableCacheNode {

        /**
         * A single instance serves all uncached use, which is possible because it holds no state.
         */
        private static final Uncached UNCACHED = new Uncached();

        /**
         * 0 means never executed and 0b1 means the only specialization is active. CompilationFinal
         * lets compiled code fold it as a constant, so any change must first invalidate that code.
         */
        @CompilerDirectives.CompilationFinal private volatile int specializationState;

        private IsInvocableCacheNodeGen() {
        }

        @Override
        boolean execute(String arg0) {
            // isInvocable has no guards, so the state only records activation for getCost; the
            // result is the same either way.
            if (specializationState == 0) {
                // Must precede the write so compiled code that folded state 0 is discarded.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                specializationState = 0b1 /* add-state_0 isInvocable(String) */;
            }
            return IsInvocableCacheNode.isInvocable(arg0);
        }

        @Override
        public NodeCost getCost() {
            // getCost reports only these two states for the cached node.
            return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
        }

        static IsInvocableCacheNode create() {
            return new IsInvocableCacheNodeGen();
        }

        static IsInvocableCacheNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(IsInvocableCacheNode.class)
        private static final class Uncached extends IsInvocableCacheNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            boolean execute(String arg0) {
                return IsInvocableCacheNode.isInvocable(arg0);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so the shared singleton never gets a parent and can be used from
                // many places.
                return false;
            }
        }
    }

    @GeneratedBy(GetCompiledRegexNode.class)
    static final class GetCompiledRegexNodeGen extends GetCompiledRegexNode {

        private static final Uncached UNCACHED = new Uncached();

        /**
         * Same 0 or 0b1 scheme as IsInvocableCacheNodeGen.
         */
        @CompilerDirectives.CompilationFinal private volatile int specializationState;

        private GetCompiledRegexNodeGen() {
        }

        @Override
        Object execute(RegexObject arg0) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
            if (specializationState == 0) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                // The state only feeds getCost; getCompiledRegex does its own lazy caching on the
                // receiver.
                specializationState = 0b1 /* add-state_0 getCompiledRegex(RegexObject) */;
            }
            return GetCompiledRegexNode.getCompiledRegex(arg0);
        }

        @Override
        public NodeCost getCost() {
            return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
        }

        static GetCompiledRegexNode create() {
            return new GetCompiledRegexNodeGen();
        }

        static GetCompiledRegexNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(GetCompiledRegexNode.class)
        private static final class Uncached extends GetCompiledRegexNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            Object execute(RegexObject arg0) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                // Calls the same lazy compile as the cached form, behind a boundary.
                return GetCompiledRegexNode.getCompiledRegex(arg0);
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

    @GeneratedBy(InvokeCacheNode.class)
    static final class InvokeCacheNodeGen extends InvokeCacheNode {

        private static final Uncached UNCACHED = new Uncached();

        /**
         * Nonzero only after the three children below have been inserted.
         */
        @CompilerDirectives.CompilationFinal private volatile int specializationState;
        @Child private ExpectByteArrayHostObjectNode expectByteArrayNode_;
        @Child private DispatchNode dispatchNode_;
        @Child private InteropLibrary compiledRegexes_;

        private InvokeCacheNodeGen() {
        }

        @Override
        Object execute(String arg0, Object arg1, Object arg2, long arg3) throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException {
            // Fast path: the children already exist, so no further checks are needed.
            if (specializationState != 0 /* is-state_0 invoke(String, Object, Object, long, ExpectByteArrayHostObjectNode, DispatchNode, InteropLibrary) */) {
                return InvokeCacheNode.invoke(arg0, arg1, arg2, arg3, expectByteArrayNode_, dispatchNode_, compiledRegexes_);
            }
            // First call: compiled code is invalidated before the node tree is changed.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0, arg1, arg2, arg3);
        }

        /**
         * The children and the state are written while holding the tree's lock. Because the state
         * is volatile and written after the children, a thread that sees a nonzero state also sees
         * the children.
         */
        private Object executeAndSpecialize(String arg0, Object arg1, Object arg2, long arg3) throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException {
            Lock lock = getLock();
            lock.lock();
            try {
                // insert adopts each child, making this node its parent as the node tree requires.
                expectByteArrayNode_ = super.insert(ExpectByteArrayHostObjectNodeGen.create());
                dispatchNode_ = super.insert(DispatchNodeGen.create());
                compiledRegexes_ = super.insert(INTEROP_LIBRARY.createDispatched(1));
                specializationState = 0b1 /* add-state_0 invoke(String, Object, Object, long, ExpectByteArrayHostObjectNode, DispatchNode, InteropLibrary) */;
            } finally {
                lock.unlock();
            }
            // The first call runs the specialization right after initialization, outside the lock.
            return InvokeCacheNode.invoke(arg0, arg1, arg2, arg3, expectByteArrayNode_, dispatchNode_, compiledRegexes_);
        }

        @Override
        public NodeCost getCost() {
            return specializationState == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
        }

        static InvokeCacheNode create() {
            return new InvokeCacheNodeGen();
        }

        static InvokeCacheNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(InvokeCacheNode.class)
        private static final class Uncached extends InvokeCacheNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            Object execute(String arg0, Object arg1, Object arg2, long arg3) throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException {
                // Fresh uncached helpers are obtained on each call, so this singleton keeps no
                // children.
                return InvokeCacheNode.invoke(arg0, arg1, arg2, arg3, ExpectByteArrayHostObjectNodeGen.getUncached(), DispatchNodeGen.getUncached(), INTEROP_LIBRARY.getUncached());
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
}

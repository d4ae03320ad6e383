/*
 * Node implementations for RegexResult's IsInvocableCacheNode and InvokeCacheNode, each in a
 * cached form for use inside a node tree and one shared Uncached form. Each cached form keeps a
 * single state bit that is zero until its first execute and then set once, which moves getCost
 * from UNINITIALIZED to MONOMORPHIC. InvokeCacheNodeGen also creates its start and end child nodes
 * on that first call, under the node's lock, before delegating to InvokeCacheNode.invoke. The
 * Uncached forms keep no state and pass the shared uncached start and end nodes instead.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.result.RegexResult.InvokeCacheNode;
import com.oracle.truffle.regex.result.RegexResult.IsInvocableCacheNode;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexResult.class)
final class RegexResultFactory {

    private RegexResultFactory() {
    }

    @GeneratedBy(IsInvocableCacheNode.class)
    static final class IsInvocableCacheNodeGen extends IsInvocableCacheNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private volatile int specializationState;

        private IsInvocableCacheNodeGen() {
        }

        @Override
        boolean execute(String arg0) {
            if (specializationState == 0) {
                // The state is compilation-final, so compiled code that read the old value is
                // invalidated before the state changes; this happens at most once per node.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                specializationState = 0b1 /* add-state_0 isInvocable(String) */;
            }
            return IsInvocableCacheNode.isInvocable(arg0);
        }

        @Override
        public NodeCost getCost() {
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

            /**
             * Not adoptable, so the one shared instance can be used from any place without
             * becoming a child of some tree.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    @GeneratedBy(InvokeCacheNode.class)
    static final class InvokeCacheNodeGen extends InvokeCacheNode {

        private static final Uncached UNCACHED = new Uncached();

        @CompilerDirectives.CompilationFinal private volatile int specializationState;
        @Child private RegexResultGetStartNode getStartNode_;
        @Child private RegexResultGetEndNode getEndNode_;

        private InvokeCacheNodeGen() {
        }

        @Override
        int execute(RegexResult arg0, String arg1, int arg2) throws UnknownIdentifierException {
            // Fast path once the children exist; a state of 0 means getStartNode_ and getEndNode_
            // are still null and must not be passed on.
            if (specializationState != 0 /* is-state_0 invoke(RegexResult, String, int, RegexResultGetStartNode, RegexResultGetEndNode) */) {
                return InvokeCacheNode.invoke(arg0, arg1, arg2, getStartNode_, getEndNode_);
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0, arg1, arg2);
        }

        private int executeAndSpecialize(RegexResult arg0, String arg1, int arg2) throws UnknownIdentifierException {
            // Child creation is serialized through the node's lock, and insert adopts each new
            // child into this node.
            Lock lock = getLock();
            lock.lock();
            try {
                getStartNode_ = super.insert(RegexResultGetStartNodeGen.create());
                getEndNode_ = super.insert(RegexResultGetEndNodeGen.create());
                // The volatile state is written after both children, so a thread that reads a
                // nonzero state also sees both children non-null.
                specializationState = 0b1 /* add-state_0 invoke(RegexResult, String, int, RegexResultGetStartNode, RegexResultGetEndNode) */;
            } finally {
                lock.unlock();
            }
            // Runs after the lock is released, so the lookup itself, which may run lazy regex
            // work, is not done while holding it.
            return InvokeCacheNode.invoke(arg0, arg1, arg2, getStartNode_, getEndNode_);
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
            int execute(RegexResult arg0, String arg1, int arg2) throws UnknownIdentifierException {
                // Passes the shared uncached start and end nodes, so nothing is created per call.
                return InvokeCacheNode.invoke(arg0, arg1, arg2, RegexResultGetStartNodeGen.getUncached(), RegexResultGetEndNodeGen.getUncached());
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

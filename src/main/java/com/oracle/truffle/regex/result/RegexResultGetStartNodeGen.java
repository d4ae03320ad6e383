/*
 * Returns an int for a regex result object and an int argument by picking one static case method
 * of RegexResultGetStartNode according to the result's runtime class. The field
 * specializationState holds one bit per result class seen so far. The method execute tries the
 * cases whose bits are set, and otherwise falls back to executeAndSpecialize. That method takes
 * the node lock, creates the child nodes or profiles the new case needs, sets its bit and then
 * calls the case. The method getCost derives the node's cost from how many bits are set, and a
 * shared Uncached instance serves the same six classes without keeping any state.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.regex.runtime.nodes.DispatchNode;
import com.oracle.truffle.regex.runtime.nodes.DispatchNodeGen;
import com.oracle.truffle.regex.runtime.nodes.LazyCaptureGroupGetResultNode;
import com.oracle.truffle.regex.runtime.nodes.LazyCaptureGroupGetResultNodeGen;
import com.oracle.truffle.regex.runtime.nodes.TraceFinderGetResultNode;
import com.oracle.truffle.regex.runtime.nodes.TraceFinderGetResultNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexResultGetStartNode.class)
final class RegexResultGetStartNodeGen extends RegexResultGetStartNode {

    /**
     * Holds the dispatch node and two profiles for the SingleResultLazyStart case; it stays null
     * until that class is first seen.
     */
    @Child private SingleResultLazyStartData singleResultLazyStartCache;

    /**
     * Created and adopted on the first TraceFinderResult, before bit 0b10000 is set, so the fast
     * path reads it without a null check.
     */
    @Child private TraceFinderGetResultNode traceFinderGetResultNode_;

    /**
     * Created and adopted on the first LazyCaptureGroupsResult, before bit 0b100000 is set.
     */
    @Child private LazyCaptureGroupGetResultNode lazyCaptureGroupsGetResultNode_;

    @GeneratedBy(RegexResultGetStartNode.class)
    private static final class SingleResultLazyStartData extends Node {

        @Child DispatchNode calcResult;

        @CompilerDirectives.CompilationFinal ConditionProfile boundsProfile;

        @CompilerDirectives.CompilationFinal ConditionProfile calcLazyProfile;

        SingleResultLazyStartData() {
        }

        @Override
        public NodeCost getCost() {
            // Reports NONE so that this holder adds nothing to the cost of the tree.
            return NodeCost.NONE;
        }

        <T extends Node> T insertAccessor(T node) {
            // Exposes the protected insert so calcResult is adopted with this holder as its parent
            // instead of the outer node.
            return super.insert(node);
        }

    }
    /**
     * Bit mask of active cases: 0b1 NoMatchResult, 0b10 SingleResult, 0b100 SingleResultLazyStart,
     * 0b1000 SingleIndexArrayResult, 0b10000 TraceFinderResult, 0b100000 LazyCaptureGroupsResult.
     * Bits are only ever added, and zero means no case yet. It is volatile so reads outside the
     * lock see writes made under it.
     */
    @CompilerDirectives.CompilationFinal @SuppressWarnings("unused") private volatile int specializationState;
    /**
     * Profile for the SingleResult case, assigned before bit 0b10 is set.
     */
    @CompilerDirectives.CompilationFinal private ConditionProfile singleResultBoundsProfile;

    private RegexResultGetStartNodeGen() {
    }

    @Override
    int execute(Object arg0, int arg1) {
        // Read once into a local so every check in this call uses the same snapshot.
        int state = specializationState;
        if (state != 0 /* is-active */) {
            // Each case needs both its bit and a matching class; a class seen for the first time
            // misses every test and drops to the slow path.
            if ((state & 0b1) != 0 /* is-state_0 doNoMatch(NoMatchResult, int) */ && arg0 instanceof NoMatchResult) {
                return RegexResultGetStartNode.doNoMatch((NoMatchResult) arg0, arg1);
            }
            if ((state & 0b10) != 0 /* is-state_0 doSingleResult(SingleResult, int, ConditionProfile) */ && arg0 instanceof SingleResult) {
                return RegexResultGetStartNode.doSingleResult((SingleResult) arg0, arg1, singleResultBoundsProfile);
            }
            if ((state & 0b100) != 0 /* is-state_0 doSingleResultLazyStart(SingleResultLazyStart, int, DispatchNode, ConditionProfile, ConditionProfile) */ && arg0 instanceof SingleResultLazyStart) {
                // Read once into a local; if it is still null, the call falls through to the slow
                // path.
                SingleResultLazyStartData s2_ = this.singleResultLazyStartCache;
                if (s2_ != null) {
                    return RegexResultGetStartNode.doSingleResultLazyStart((SingleResultLazyStart) arg0, arg1, s2_.calcResult, s2_.boundsProfile, s2_.calcLazyProfile);
                }
            }
            if ((state & 0b1000) != 0 /* is-state_0 doSingleIndexArray(SingleIndexArrayResult, int) */ && arg0 instanceof SingleIndexArrayResult) {
                return RegexResultGetStartNode.doSingleIndexArray((SingleIndexArrayResult) arg0, arg1);
            }
            if ((state & 0b10000) != 0 /* is-state_0 doTraceFinder(TraceFinderResult, int, TraceFinderGetResultNode) */ && arg0 instanceof TraceFinderResult) {
                return RegexResultGetStartNode.doTraceFinder((TraceFinderResult) arg0, arg1, this.traceFinderGetResultNode_);
            }
            if ((state & 0b100000) != 0 /* is-state_0 doLazyCaptureGroups(LazyCaptureGroupsResult, int, LazyCaptureGroupGetResultNode) */ && arg0 instanceof LazyCaptureGroupsResult) {
                return RegexResultGetStartNode.doLazyCaptureGroups((LazyCaptureGroupsResult) arg0, arg1, this.lazyCaptureGroupsGetResultNode_);
            }
        }
        // Invalidates compiled code built on the current state, because the slow path is about to
        // add a bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0, arg1);
    }

    private int executeAndSpecialize(Object arg0, int arg1) {
        // The lock serializes the writes to the state and to the cached children among concurrent
        // callers.
        Lock lock = getLock();
        boolean hasLock = true;
        lock.lock();
        int state = specializationState;
        // Kept so the finally block can tell whether a node that already had a case gained
        // another.
        int oldState = state;
        try {
            if (arg0 instanceof NoMatchResult) {
                this.specializationState = state = state | 0b1 /* add-state_0 doNoMatch(NoMatchResult, int) */;
                // The lock is released before the case runs so the call itself is unlocked;
                // hasLock then stops the finally block from unlocking twice.
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doNoMatch((NoMatchResult) arg0, arg1);
            }
            if (arg0 instanceof SingleResult) {
                // The profile is assigned before the volatile state write, so a fast-path reader
                // that sees bit 0b10 finds the profile set.
                this.singleResultBoundsProfile = ConditionProfile.create();
                this.specializationState = state = state | 0b10 /* add-state_0 doSingleResult(SingleResult, int, ConditionProfile) */;
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doSingleResult((SingleResult) arg0, arg1, singleResultBoundsProfile);
            }
            if (arg0 instanceof SingleResultLazyStart) {
                // The holder and its children are fully built before the holder is stored and bit
                // 0b100 is set.
                SingleResultLazyStartData s2_ = super.insert(new SingleResultLazyStartData());
                s2_.calcResult = s2_.insertAccessor((DispatchNodeGen.create()));
                s2_.boundsProfile = ConditionProfile.create();
                s2_.calcLazyProfile = ConditionProfile.create();
                singleResultLazyStartCache = s2_;
                this.specializationState = state = state | 0b100 /* add-state_0 doSingleResultLazyStart(SingleResultLazyStart, int, DispatchNode, ConditionProfile, ConditionProfile) */;
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doSingleResultLazyStart((SingleResultLazyStart) arg0, arg1, s2_.calcResult, s2_.boundsProfile, s2_.calcLazyProfile);
            }
            if (arg0 instanceof SingleIndexArrayResult) {
                this.specializationState = state = state | 0b1000 /* add-state_0 doSingleIndexArray(SingleIndexArrayResult, int) */;
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doSingleIndexArray((SingleIndexArrayResult) arg0, arg1);
            }
            if (arg0 instanceof TraceFinderResult) {
                this.traceFinderGetResultNode_ = super.insert((TraceFinderGetResultNodeGen.create()));
                this.specializationState = state = state | 0b10000 /* add-state_0 doTraceFinder(TraceFinderResult, int, TraceFinderGetResultNode) */;
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doTraceFinder((TraceFinderResult) arg0, arg1, this.traceFinderGetResultNode_);
            }
            if (arg0 instanceof LazyCaptureGroupsResult) {
                this.lazyCaptureGroupsGetResultNode_ = super.insert((LazyCaptureGroupGetResultNodeGen.create()));
                this.specializationState = state = state | 0b100000 /* add-state_0 doLazyCaptureGroups(LazyCaptureGroupsResult, int, LazyCaptureGroupGetResultNode) */;
                lock.unlock();
                hasLock = false;
                return RegexResultGetStartNode.doLazyCaptureGroups((LazyCaptureGroupsResult) arg0, arg1, this.lazyCaptureGroupsGetResultNode_);
            }
            // Reached only when arg0 is none of the six classes; the state is left unchanged and
            // the finally block still unlocks.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, arg0, arg1);
        } finally {
            // A first case added to a zero state is not reported; for example, 0b1 becoming 0b11
            // reports, while 0 becoming 0b1 does not.
            if (oldState != 0) {
                checkForPolymorphicSpecialize(oldState);
            }
            if (hasLock) {
                lock.unlock();
            }
        }
    }

    private void checkForPolymorphicSpecialize(int oldState) {
        int newState = this.specializationState;
        // XOR is non-zero once any bit was added, for example 0b1 ^ 0b11 = 0b10.
        if ((oldState ^ newState) != 0) {
            reportPolymorphicSpecialize();
        }
    }

    @Override
    public NodeCost getCost() {
        int state = specializationState;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so it is zero only with exactly one
            // bit: 0b100 & 0b011 = 0 gives MONOMORPHIC, and 0b110 & 0b101 = 0b100 gives
            // POLYMORPHIC.
            if ((state & (state - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    public static RegexResultGetStartNode create() {
        // Each call returns a new node whose state is zero.
        return new RegexResultGetStartNodeGen();
    }

    public static RegexResultGetStartNode getUncached() {
        // A single shared instance that keeps no state between calls.
        return UNCACHED;
    }

    private static final Uncached UNCACHED = new Uncached();

    @GeneratedBy(RegexResultGetStartNode.class)
    @SuppressWarnings("unused")
    private static final class Uncached extends RegexResultGetStartNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        int execute(Object arg0, int arg1) {
            if (arg0 instanceof NoMatchResult) {
                return RegexResultGetStartNode.doNoMatch((NoMatchResult) arg0, arg1);
            }
            if (arg0 instanceof SingleResult) {
                return RegexResultGetStartNode.doSingleResult((SingleResult) arg0, arg1, ConditionProfile.getUncached());
            }
            if (arg0 instanceof SingleResultLazyStart) {
                return RegexResultGetStartNode.doSingleResultLazyStart((SingleResultLazyStart) arg0, arg1, DispatchNodeGen.getUncached(), ConditionProfile.getUncached(), ConditionProfile.getUncached());
            }
            if (arg0 instanceof SingleIndexArrayResult) {
                return RegexResultGetStartNode.doSingleIndexArray((SingleIndexArrayResult) arg0, arg1);
            }
            if (arg0 instanceof TraceFinderResult) {
                return RegexResultGetStartNode.doTraceFinder((TraceFinderResult) arg0, arg1, TraceFinderGetResultNodeGen.getUncached());
            }
            if (arg0 instanceof LazyCaptureGroupsResult) {
                return RegexResultGetStartNode.doLazyCaptureGroups((LazyCaptureGroupsResult) arg0, arg1, LazyCaptureGroupGetResultNodeGen.getUncached());
            }
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, arg0, arg1);
        }

        @Override
        public NodeCost getCost() {
            // Reported as MEGAMORPHIC because it serves every case without specializing.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // Not adoptable, so the shared instance is never inserted as a child into any tree.
            return false;
        }

    }
}

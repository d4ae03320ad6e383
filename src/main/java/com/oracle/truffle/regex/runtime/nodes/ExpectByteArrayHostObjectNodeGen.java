/*
 * Returns a byte[] for any argument: a byte[] goes to doByteArray, and every other value goes to
 * doBoxed together with the RegexLanguage context. One bit per path records which paths are
 * active. The method execute tries the active ones, and otherwise executeAndSpecialize sets the
 * needed bit under the node lock and looks up the context reference on first need. A shared
 * Uncached instance does the same check on every call, using a reference it looks up once when it
 * is built.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage.ContextReference;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.RegexLanguage;
import com.oracle.truffle.regex.RegexLanguage.RegexContext;

import java.util.concurrent.locks.Lock;

@GeneratedBy(ExpectByteArrayHostObjectNode.class)
public final class ExpectByteArrayHostObjectNodeGen extends ExpectByteArrayHostObjectNode {

    /**
     * Bits: 0b1 for the byte[] path and 0b10 for the other path; they are only added, and zero
     * means neither path has run yet.
     */
    @CompilerDirectives.CompilationFinal @SuppressWarnings("unused") private volatile int specializationState;
    /**
     * Looked up on the first call that is not a byte[], then reused.
     */
    @CompilerDirectives.CompilationFinal private ContextReference<RegexContext> regexLanguageContextReference;

    private ExpectByteArrayHostObjectNodeGen() {
    }

    @Override
    public byte[] execute(Object arg0) {
        int state = specializationState;
        if ((state & 0b1) != 0 /* is-state_0 doByteArray(byte[]) */ && arg0 instanceof byte[]) {
            return ExpectByteArrayHostObjectNode.doByteArray((byte[]) arg0);
        }
        // With 0b10 set, this branch takes any argument; if 0b1 is unset, a byte[] also goes to
        // doBoxed. For example, state 0b10 with a byte[] fails the first test and passes this one.
        if ((state & 0b10) != 0 /* is-state_0 doBoxed(Object, RegexContext) */) {
            return ExpectByteArrayHostObjectNode.doBoxed(arg0, this.regexLanguageContextReference.get());
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0);
    }

    private byte[] executeAndSpecialize(Object arg0) {
        Lock lock = getLock();
        boolean hasLock = true;
        lock.lock();
        int state = specializationState;
        try {
            if (arg0 instanceof byte[]) {
                this.specializationState = state = state | 0b1 /* add-state_0 doByteArray(byte[]) */;
                lock.unlock();
                hasLock = false;
                return ExpectByteArrayHostObjectNode.doByteArray((byte[]) arg0);
            }
            ContextReference<RegexContext> regexLanguageContextReference_ = this.regexLanguageContextReference;
            // Null only until the first slow-path call that is not a byte[]; later calls reuse the
            // stored reference.
            if (regexLanguageContextReference_ == null) {
                this.regexLanguageContextReference = regexLanguageContextReference_ = super.lookupContextReference(RegexLanguage.class);
            }
            RegexContext s1_ = regexLanguageContextReference_.get();
            // This path tests no class, so every argument that is not a byte[] ends here.
            this.specializationState = state = state | 0b10 /* add-state_0 doBoxed(Object, RegexContext) */;
            lock.unlock();
            hasLock = false;
            return ExpectByteArrayHostObjectNode.doBoxed(arg0, s1_);
        } finally {
            if (hasLock) {
                lock.unlock();
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state = specializationState;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Exactly one bit gives MONOMORPHIC, for example 0b10 & 0b01 = 0; 0b11 & 0b10 = 0b10
            // gives POLYMORPHIC.
            if ((state & (state - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    public static ExpectByteArrayHostObjectNode create() {
        return new ExpectByteArrayHostObjectNodeGen();
    }

    public static ExpectByteArrayHostObjectNode getUncached() {
        return UNCACHED;
    }

    private static final Uncached UNCACHED = new Uncached();

    @GeneratedBy(ExpectByteArrayHostObjectNode.class)
    @SuppressWarnings("unused")
    private static final class Uncached extends ExpectByteArrayHostObjectNode {

        /**
         * Looked up once, when the shared instance is built, and used by every call.
         */
        private final ContextReference<RegexContext> regexLanguageContextReference = lookupContextReference(RegexLanguage.class);

        @Override
        @CompilerDirectives.TruffleBoundary
        public byte[] execute(Object arg0) {
            if (arg0 instanceof byte[]) {
                return ExpectByteArrayHostObjectNode.doByteArray((byte[]) arg0);
            }
            // Every value that is not a byte[] goes here with the current context.
            return ExpectByteArrayHostObjectNode.doBoxed(arg0, regexLanguageContextReference.get());
        }

        @Override
        public NodeCost getCost() {
            // MEGAMORPHIC because both paths are always open without specializing.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // Not adoptable, so the shared instance is never made a child of any tree.
            return false;
        }

    }
}

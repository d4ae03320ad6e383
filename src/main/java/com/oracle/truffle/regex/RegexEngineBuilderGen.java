/*
 * Makes RegexEngineBuilder receivers answer the interop messages hasLanguage, getLanguage,
 * toDisplayString, isExecutable and execute, mostly by forwarding each to the builder. The Cached
 * variant specializes lazily. Its first execute takes the node lock and inserts a ToStringNode
 * child and a dispatched InteropLibrary child. It then sets bit 0 of stateBits, and later executes
 * pass those children straight to RegexEngineBuilder.execute. The Uncached variant passes the
 * uncached forms of the same two helpers on every call. Both variants accept by instanceof, so one
 * library instance serves every RegexEngineBuilder, subclasses included.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.runtime.nodes.ToStringNode;
import com.oracle.truffle.regex.runtime.nodes.ToStringNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexEngineBuilder.class)
@SuppressWarnings("javadoc")
final class RegexEngineBuilderGen {

    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Supplies the dispatched child used by Cached and the uncached instance used by Uncached,
     * which are passed to the builder as its fallback-compiler library.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

    private RegexEngineBuilderGen() {
    }

    @GeneratedBy(RegexEngineBuilder.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, RegexEngineBuilder.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof RegexEngineBuilder;
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof RegexEngineBuilder;
            return new Cached();
        }

        @GeneratedBy(RegexEngineBuilder.class)
        private static final class Cached extends InteropLibrary {

            /**
             * A value of 0 means the two children have not been inserted yet, and bit 0 set means
             * they have. It is CompilationFinal so that compiled code folds the check. It is
             * volatile so that a thread reading a nonzero value also sees the child fields written
             * before it.
             */
            @CompilerDirectives.CompilationFinal private volatile int stateBits;

            /**
             * Both children are null until the first execute. The builder receives them as
             * arguments and does not create them itself.
             */
            @Node.Child private ToStringNode expectOptionsNode;
            @Node.Child private InteropLibrary fallbackCompilers;

            Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof RegexEngineBuilder) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Unlike a check by exact class, instanceof admits any subclass, so this single
                // Cached instance needs no per-class field.
                return receiver instanceof RegexEngineBuilder;
            }


            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Under assertions, this checks that the cached library has been adopted into a
                // node tree, because inserting children later requires a parent.
                assert assertAdopted();
                return ((RegexEngineBuilder) receiver).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngineBuilder) receiver).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngineBuilder) receiver).toDisplayString(allowSideEffects);
            }

            @Override
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngineBuilder) receiver).isExecutable();
            }

            @Override
            public Object execute(Object receiver, Object... callArguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngineBuilder engineBuilder = (RegexEngineBuilder) receiver;
                int state = stateBits;
                // Fast path: once bit 0 is set, the children already exist and are used without
                // locking.
                if (state != 0) {
                    return engineBuilder.execute(callArguments, this.expectOptionsNode, this.fallbackCompilers);
                }
                // Invalidates any compiled code that assumed the uninitialized state, so that
                // recompilation picks up the new children and state bit.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(engineBuilder, callArguments);
            }

            private Object executeAndSpecialize(RegexEngineBuilder engineBuilder, Object[] callArguments) throws ArityException, UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                // The state is re-read under the lock, and bit 0 is ORed in, so any other bits
                // already stored are kept.
                int state = stateBits;
                try {
                    this.expectOptionsNode = super.insert(ToStringNode.create());
                    // The limit of 1 lets this dispatched library cache one receiver
                    // specialization before it falls back to generic dispatch.
                    this.fallbackCompilers = super.insert(INTEROP_LIBRARY.createDispatched(1));
                    state = state | 0b1;
                    stateBits = state;
                    // The lock is released before calling into the builder, so its work, which may
                    // call other interop code, does not run while holding the node lock. Clearing
                    // hasLock stops the finally block from unlocking a second time.
                    lock.unlock();
                    hasLock = false;
                    return engineBuilder.execute(callArguments, this.expectOptionsNode, this.fallbackCompilers);
                } finally {
                    // This only unlocks if an insert throws before the explicit unlock, so the
                    // lock is never left held.
                    if (hasLock) {lock.unlock();}
                }
            }

            @Override
            public NodeCost getCost() {
                // The cost is reported as UNINITIALIZED before the first execute and as
                // MONOMORPHIC once the children exist, matching the single state bit.
                int state = stateBits;
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                return NodeCost.MONOMORPHIC;
            }

        }
        @GeneratedBy(RegexEngineBuilder.class)
        private static final class Uncached extends InteropLibrary {

            Uncached() {
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof RegexEngineBuilder) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof RegexEngineBuilder;
            }

            /**
             * This instance keeps no children or state, so it can be used without a parent node
             * and reports megamorphic cost.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Here the cast is to AbstractRegexObject rather than RegexEngineBuilder, while
                // execute and isExecutable cast to RegexEngineBuilder.
                return ((AbstractRegexObject) receiver).hasLanguage();
            }

            @Override
            @TruffleBoundary
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).getLanguage();
            }

            @Override
            @TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).toDisplayString(allowSideEffects);
            }

            @Override
            @TruffleBoundary
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((RegexEngineBuilder) receiver).isExecutable();
            }

            @Override
            @TruffleBoundary
            public Object execute(Object receiver, Object... callArguments) throws ArityException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Each call passes uncached helper instances instead of children, so no
                // specialization state builds up; the TruffleBoundary keeps this path out of
                // compiled code.
                return ((RegexEngineBuilder) receiver).execute(callArguments, ToStringNodeGen.getUncached(), INTEROP_LIBRARY.getUncached());
            }

        }

    }

    static {
        // This registers the export for RegexEngineBuilder when the class is initialized, in the
        // same way as for AbstractRegexObject.
        LibraryExport.register(RegexEngineBuilder.class, new InteropLibraryExports());
    }

}

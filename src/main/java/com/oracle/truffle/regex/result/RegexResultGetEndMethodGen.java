/*
 * Exports InteropLibrary behaviour for RegexResultGetEndMethod objects by registering a
 * LibraryExport that can build two library variants. The cached variant creates a ToIntNode and a
 * RegexResultGetEndNode on its first execute call, adopts them as children and reuses them
 * afterwards. The uncached variant passes the shared uncached instances of both nodes on every
 * call. In both, isExecutable, execute, hasLanguage, getLanguage and toDisplayString forward to
 * the receiver, which does the actual work; execute also hands it the argument array and the two
 * helper nodes.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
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
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.AbstractRegexObject;
import com.oracle.truffle.regex.runtime.nodes.ToIntNode;
import com.oracle.truffle.regex.runtime.nodes.ToIntNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexResult.RegexResultGetEndMethod.class)
final class RegexResultGetEndMethodGen {
    /**
     * Used only by the accepts assertions, to check that an exported receiver does not also report
     * a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once, when this class is initialized, and maps the receiver class to the factory
        // below.
        LibraryExport.register(RegexResult.RegexResultGetEndMethod.class, new InteropLibraryExports());

    }

    /**
     * Not instantiable; the class only holds the export and its static registration.
     */
    private RegexResultGetEndMethodGen() {
    }

    @GeneratedBy(RegexResult.RegexResultGetEndMethod.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, RegexResult.RegexResultGetEndMethod.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof RegexResult.RegexResultGetEndMethod;
            // Uncached keeps no state, so any new instance behaves like any other.
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof RegexResult.RegexResultGetEndMethod;
            // Each Cached instance starts with state_ at zero and no child nodes, and owns the
            // children it later inserts.
            return new Cached();
        }

        @GeneratedBy(RegexResult.RegexResultGetEndMethod.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Zero until executeAndSpecialize has inserted both children, then bit 0 is set.
             * CompilationFinal lets compiled code treat the value as a constant, which is why
             * execute invalidates before changing it. The volatile write comes after the child
             * assignments, so a thread that reads a nonzero value also sees both children.
             */
            @CompilationFinal private volatile int state_;

            /**
             * Null until the first execute; after that it is set and adopted as a child.
             */
            @Child private ToIntNode toIntNode_;
            @Child private RegexResultGetEndNode getEndNode_;

            Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof RegexResult.RegexResultGetEndMethod) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Accepts instances of the exported class and its subclasses, and nothing else.
                return receiver instanceof RegexResult.RegexResultGetEndMethod;
            }

            @Override
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexResult.RegexResultGetEndMethod) receiver).isExecutable();
            }

            @Override
            public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexResult.RegexResultGetEndMethod receiver_ = (RegexResult.RegexResultGetEndMethod) receiver;
                // Read once into a local, so the check and the chosen path use the same value.
                int state = state_;
                if (state != 0) {
                    // Fast path: the children already exist and are passed straight to the
                    // receiver.
                    return receiver_.execute(arguments, toIntNode_, getEndNode_);
                }
                // First call: drops compiled code that assumed the uninitialized state, because
                // the next step rewrites state_ and the child fields.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(receiver_, arguments);
            }

            /**
             * Declared to return int, so the receiver's result is returned as an int here and
             * boxed to Integer when execute returns it as Object.
             */
            private int executeAndSpecialize(RegexResult.RegexResultGetEndMethod receiver_, Object[] arguments) throws ArityException, UnsupportedTypeException {
                // Holding the node lock serializes inserting the children and updating state_
                // between threads.
                Lock lock_ = getLock();
                boolean hasLock_ = true;
                lock_.lock();
                int state = state_;
                try {
                    // insert adopts the new node, giving it this library node as parent so it
                    // belongs to the tree.
                    toIntNode_ = super.insert(ToIntNode.create());
                    getEndNode_ = super.insert(RegexResultGetEndNodeGen.create());
                    // Marks the single specialization active only after both children are in
                    // place.
                    state_ = state = state | 0b1;
                    // The lock is released before calling the receiver, so its execute runs
                    // without holding it; clearing hasLock_ stops the finally block from unlocking
                    // a second time.
                    lock_.unlock();
                    hasLock_ = false;
                    return receiver_.execute(arguments, toIntNode_, getEndNode_);
                } finally {
                    // Still true only if creating or inserting a child threw before the early
                    // unlock.
                    if (hasLock_) {
                        lock_.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state = state_;
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                // Only one specialization exists, so an initialized instance reports MONOMORPHIC.
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Plain delegation; these calls touch no cached state.
                return ((RegexResult.RegexResultGetEndMethod)(receiver)).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexResult.RegexResultGetEndMethod)(receiver)).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexResult.RegexResultGetEndMethod)(receiver)).toDisplayString(allowSideEffects);
            }

        }
        @GeneratedBy(RegexResult.RegexResultGetEndMethod.class)
        private static final class Uncached extends InteropLibrary {

            Uncached() {
            }

            /**
             * TruffleBoundary keeps this uncached path out of partially evaluated code.
             */
            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof RegexResult.RegexResultGetEndMethod) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof RegexResult.RegexResultGetEndMethod;
            }

            @Override
            @TruffleBoundary
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((RegexResult.RegexResultGetEndMethod) receiver).isExecutable();
            }

            @Override
            @TruffleBoundary
            public Object execute(Object receiver, Object... arguments) throws ArityException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Passes the shared uncached helper nodes, so nothing is created or adopted per
                // call.
                return ((RegexResult.RegexResultGetEndMethod) receiver).execute(arguments, ToIntNodeGen.getUncached(), RegexResultGetEndNodeGen.getUncached());
            }

            @TruffleBoundary
            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The cast goes through AbstractRegexObject; accepts has already checked the
                // receiver's class.
                return ((AbstractRegexObject)(receiver)).hasLanguage();
            }

            @TruffleBoundary
            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject)(receiver)).getLanguage();
            }

            @TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject)(receiver)).toDisplayString(allowSideEffects);
            }

            @Override
            public boolean isAdoptable() {
                // Cannot be adopted into a node tree, so one instance can serve callers without a
                // parent.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reports MEGAMORPHIC because it serves any accepted receiver without
                // specializing.
                return NodeCost.MEGAMORPHIC;
            }

        }
    }
}

/*
 * Connects RegexEngine.ValidateMethod receivers to InteropLibrary, so interop callers can ask such
 * an object for its language and display string, test whether it is executable, and execute it.
 * The static initializer registers the export when this class is initialized. The export returns
 * either a Cached library node, meant to be adopted into a node tree, or an Uncached instance.
 * Cached starts with state 0; its first execute call builds three ToStringNode children under the
 * node lock, stores them in executeCache and sets a state bit, so later calls take the fast path.
 * Uncached keeps no state and passes uncached ToStringNode instances on every call.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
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

@GeneratedBy(RegexEngine.ValidateMethod.class)
final class ValidateMethodGen {

    /**
     * Only the static members and nested classes are used, so the holder class itself is never
     * instantiated.
     */
    private ValidateMethodGen() {
    }

    /**
     * Used only inside the accepts assertions, to check that an accepted receiver does not also
     * supply a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // The export is known to LibraryExport only after this registration runs, which happens
        // when this class is initialized.
        LibraryExport.register(RegexEngine.ValidateMethod.class, new InteropLibraryExports());
    }

    @GeneratedBy(RegexEngine.ValidateMethod.class)
    @SuppressWarnings("javadoc")
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, RegexEngine.ValidateMethod.class, false);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected InteropLibrary createUncached(Object $receiver) {
            // The check runs only with assertions enabled; otherwise any receiver gets an Uncached
            // instance, and accepts then limits which receivers it may be used with.
            assert $receiver instanceof RegexEngine.ValidateMethod;
            return new Uncached();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected InteropLibrary createCached(Object $receiver) {
            assert $receiver instanceof RegexEngine.ValidateMethod;
            // Each call yields a fresh node with state 0 and no executeCache, so specialization
            // happens separately for each cached node.
            return new Cached();
        }

        @GeneratedBy(RegexEngine.ValidateMethod.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Bit 0b1 means executeCache has been built; 0 means execute has not yet specialized.
             * CompilationFinal lets compiled code fold the value, and volatile makes writes made
             * under the lock visible to threads reading it outside the lock.
             */
            @CompilerDirectives.CompilationFinal private volatile int state;
            /**
             * Declared as a child so that the ToStringNode instances inside become part of this
             * node's tree.
             */
            @Node.Child private ExecuteData executeCache;

            Cached() {
            }

            @Override
            public boolean accepts(Object $receiver) {
                assert !($receiver instanceof RegexEngine.ValidateMethod) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch($receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return $receiver instanceof RegexEngine.ValidateMethod;
            }

            @Override
            public boolean hasLanguage(Object $receiver){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A cached library must be inserted into a tree before use; this assertion catches
                // a call on a detached node.
                assert assertAdopted();
                return ((RegexEngine.ValidateMethod) $receiver).hasLanguage();
            }

            @Override
            public Class< ? extends TruffleLanguage<?>> getLanguage(Object $receiver) throws UnsupportedMessageException {
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngine.ValidateMethod) $receiver).getLanguage();
            }

            @Override
            public Object toDisplayString(Object $receiver, boolean allowSideEffects){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngine.ValidateMethod) $receiver).toDisplayString(allowSideEffects);
            }

            @Override
            public boolean isExecutable(Object $receiver){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexEngine.ValidateMethod) $receiver).isExecutable();
            }

            @Override
            public Object execute(Object $receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine.ValidateMethod $localReceiver = ((RegexEngine.ValidateMethod) $receiver);
                int $state = state;
                // Both the state bit and a non-null cache are required. Because executeCache is
                // stored before the bit is set, a reader that sees the bit normally finds the
                // cache as well.
                if ($state != 0 /* is-active execute(Object[], ToStringNode, ToStringNode, ToStringNode) */) {
                    ExecuteData s0_ = executeCache;
                    if (s0_ != null) {
                        return $localReceiver.execute(arguments, s0_.patternToStringNode_, s0_.flagsToStringNode_, s0_.encodingToStringNode_);
                    }
                }
                // Leaves compiled code that assumed the uninitialized state, so the slow path
                // below runs in the interpreter and compiled code can later be rebuilt for the new
                // state.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize($localReceiver, arguments);
            }

            private Object executeAndSpecialize(RegexEngine.ValidateMethod $localReceiver, Object[] arguments) throws ArityException, UnsupportedTypeException {
                // The lock keeps two threads from inserting children into this node at the same
                // time.
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int $state = state;
                    // A new ExecuteData is built on every slow-path entry and replaces any
                    // existing executeCache; it is adopted through insert so its children get this
                    // node as an ancestor.
                    ExecuteData s0_ = super.insert(new ExecuteData());
                    s0_.patternToStringNode_ = s0_.insertAccessor((ToStringNode.create()));
                    s0_.flagsToStringNode_ = s0_.insertAccessor((ToStringNode.create()));
                    s0_.encodingToStringNode_ = s0_.insertAccessor((ToStringNode.create()));
                    // The cache is published before the state bit so that the fast path never sees
                    // the bit without children to use.
                    executeCache = s0_;
                    $state = $state | 0b1 /* add-active execute(Object[], ToStringNode, ToStringNode, ToStringNode) */;
                    state = $state;
                    // The lock is released before the receiver runs, so the receiver's work is not
                    // done while holding it; clearing hasLock stops the finally block from
                    // unlocking a second time.
                    lock.unlock();
                    hasLock = false;
                    return $localReceiver.execute(arguments, s0_.patternToStringNode_, s0_.flagsToStringNode_, s0_.encodingToStringNode_);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                // Only one specialization exists, so any nonzero state is reported as MONOMORPHIC;
                // for example, state 1 after the first execute gives MONOMORPHIC.
                int state = this.state;
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    return NodeCost.MONOMORPHIC;
                }
            }

            @GeneratedBy(RegexEngine.ValidateMethod.class)
            private static final class ExecuteData extends Node {

                /**
                 * These are passed to ValidateMethod.execute in this order, after the arguments
                 * array, on both the fast and the slow path.
                 */
                @Node.Child ToStringNode patternToStringNode_;
                @Node.Child ToStringNode flagsToStringNode_;
                @Node.Child ToStringNode encodingToStringNode_;

                ExecuteData() {
                }

                @SuppressWarnings({"unchecked", "hiding"})
                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

                @Override
                public NodeCost getCost() {
                    // This node only holds children, so it reports NONE and leaves the cost to
                    // Cached.
                    return NodeCost.NONE;
                }
            }
        }

        @GeneratedBy(RegexEngine.ValidateMethod.class)
        private static final class Uncached extends InteropLibrary {

            Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object $receiver) {
                assert !($receiver instanceof RegexEngine.ValidateMethod) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch($receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return $receiver instanceof RegexEngine.ValidateMethod;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false marks this instance as not meant for insertion into a node tree;
                // no method here relies on a parent node.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Uncached handles every accepted receiver without specializing, so it always
                // reports MEGAMORPHIC.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasLanguage(Object $receiver){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                // These three methods cast to AbstractRegexObject, while the cached variant casts
                // the same receivers to RegexEngine.ValidateMethod.
                return ((AbstractRegexObject) $receiver).hasLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Class< ? extends TruffleLanguage<?>> getLanguage(Object $receiver) throws UnsupportedMessageException {
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) $receiver).getLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object $receiver, boolean allowSideEffects){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) $receiver).toDisplayString(allowSideEffects);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isExecutable(Object $receiver){
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((RegexEngine.ValidateMethod) $receiver).isExecutable();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object execute(Object $receiver, Object... arguments) throws UnsupportedTypeException, ArityException {
                assert accepts($receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The same uncached ToStringNode is fetched for pattern, flags and encoding on
                // every call, so no per-call state is built.
                return ((RegexEngine.ValidateMethod) $receiver).execute(arguments, ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached());
            }
        }
    }
}

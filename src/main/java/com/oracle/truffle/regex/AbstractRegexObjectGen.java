/*
 * Makes AbstractRegexObject receivers answer the interop messages hasLanguage, getLanguage and
 * toDisplayString by forwarding each one to the receiver's own method of the same name. The static
 * initializer registers the export when the class loads. After that the export hands out either a
 * Cached library or an Uncached one. Each library records the exact runtime class of the receiver
 * it was created for and accepts only receivers of that class. The Cached variant casts exactly to
 * that class, while the Uncached variant casts to the base type behind a TruffleBoundary.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(AbstractRegexObject.class)
@SuppressWarnings("javadoc")
final class AbstractRegexObjectGen {

    /**
     * Resolved once and used only inside accepts assertions, to check that an accepted receiver
     * does not also export DynamicDispatchLibrary.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private AbstractRegexObjectGen() {
    }

    @GeneratedBy(AbstractRegexObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, AbstractRegexObject.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Precondition, checked only under assertions: the receiver must be an
            // AbstractRegexObject, because the constructor casts to that type to read its class.
            assert receiver instanceof AbstractRegexObject;
            return new Uncached(receiver);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof AbstractRegexObject;
            return new Cached(receiver);
        }

        @GeneratedBy(AbstractRegexObject.class)
        private static final class Cached extends InteropLibrary {

            /**
             * This is the exact runtime class, not the declared type, so a library created for one
             * subclass rejects receivers of any other subclass, including sibling subclasses.
             */
            private final Class<? extends AbstractRegexObject> receiverClass_;

            Cached(Object originalReceiver) {
                this.receiverClass_ = ((AbstractRegexObject) originalReceiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                // The assertion runs only when the class matches, so a receiver whose class uses
                // dynamic dispatch fails here instead of being silently routed to this export.
                assert receiver.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver.getClass() == this.receiverClass_;
            }

            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // castExact tells the compiler that the receiver is exactly receiverClass_, which
                // lets the hasLanguage call be bound statically rather than dispatched virtually.
                return CompilerDirectives.castExact(receiver, receiverClass_).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, receiverClass_).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, receiverClass_).toDisplayString(allowSideEffects);
            }

        }
        @GeneratedBy(AbstractRegexObject.class)
        private static final class Uncached extends InteropLibrary {

            private final Class<? extends AbstractRegexObject> receiverClass_;

            Uncached(Object receiver) {
                this.receiverClass_ = ((AbstractRegexObject) receiver).getClass();
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver.getClass() == this.receiverClass_;
            }

            /**
             * A single Uncached instance may be shared without a parent node, so it is not adopted
             * into an AST and reports itself as megamorphic.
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
                // A plain cast to the base type is used here, so the call stays virtual; the
                // TruffleBoundary keeps it out of compiled code.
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

        }

    }

    static {
        // Until this runs, the library factory has no export for AbstractRegexObject, so the
        // export only exists once this class is initialized.
        LibraryExport.register(AbstractRegexObject.class, new InteropLibraryExports());
    }

}

/*
 * Registers an InteropLibrary export for KeysArray when this class initializes, so that interop
 * array messages on a KeysArray reach its exported methods. Two library variants forward the same
 * four messages to the receiver after asserting that they accept it. The cached one is meant to be
 * adopted as a node and also asserts that adoption. The uncached one is never adopted and runs
 * each message behind a Truffle boundary.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(KeysArray.class)
final class KeysArrayGen {

    /**
     * Used only in the accepts assertions, to confirm that a KeysArray receiver does not also
     * dispatch dynamically to another export.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private KeysArrayGen() {
    }

    @GeneratedBy(KeysArray.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, KeysArray.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof KeysArray;
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof KeysArray;
            return new Cached();
        }

        @GeneratedBy(KeysArray.class)
        private static final class Cached extends InteropLibrary {

            Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // The assertion fails if a KeysArray names a dynamic dispatch target; acceptance
                // itself is a plain type test.
                assert !(receiver instanceof KeysArray) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof KeysArray;
            }

            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // assertAdopted makes the cached variant fail an assertion when it is used before
                // being adopted into a node tree.
                assert assertAdopted();
                return ((KeysArray) receiver).hasArrayElements();
            }

            @Override
            public long getArraySize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((KeysArray) receiver).getArraySize();
            }

            @Override
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((KeysArray) receiver).isArrayElementReadable(index);
            }

            @Override
            public Object readArrayElement(Object receiver, long index) throws InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((KeysArray) receiver).readArrayElement(index);
            }
        }

        @GeneratedBy(KeysArray.class)
        private static final class Uncached extends InteropLibrary {

            Uncached() {
            }

            /**
             * The boundary keeps the type test and its assertion out of compiled code, as it does
             * for every message of this variant.
             */
            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof KeysArray) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof KeysArray;
            }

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
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((KeysArray) receiver).hasArrayElements();
            }

            @Override
            @TruffleBoundary
            public long getArraySize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((KeysArray) receiver).getArraySize();
            }

            @Override
            @TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((KeysArray) receiver).isArrayElementReadable(index);
            }

            @Override
            @TruffleBoundary
            public Object readArrayElement(Object receiver, long index) throws InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((KeysArray) receiver).readArrayElement(index);
            }
        }
    }

    static {
        // Runs once when the class initializes; before that, this class has registered no
        // InteropLibrary export for KeysArray.
        LibraryExport.register(KeysArray.class, new InteropLibraryExports());
    }
}

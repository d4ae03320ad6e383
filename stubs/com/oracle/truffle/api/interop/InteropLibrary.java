/* Stand-in for the Truffle API (not the maker's code): the interop messages; unsupported ones throw or answer false. */
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.library.LibraryFactory.Dispatch;

/**
 * This stub declares only the messages below; the Truffle InteropLibrary has many more, such as
 * isString, asString and isNumber, none of which can be sent through it.
 */
public abstract class InteropLibrary extends Library {

    static {
        new LibraryFactory<>(InteropLibrary.class) {

            @Override
            protected InteropLibrary createDispatched(Dispatch<InteropLibrary> dispatch) {
                return new Dispatched(dispatch);
            }

            @Override
            protected InteropLibrary createDefault(Object receiver) {
                Class<?> receiverClass = receiver.getClass();
                return new InteropLibrary() {

                    @Override
                    public boolean accepts(Object value) {
                        return value.getClass() == receiverClass;
                    }
                };
            }
        };
    }

    public boolean hasLanguage(Object receiver) {
        return false;
    }

    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        return String.valueOf(receiver);
    }

    public boolean isExecutable(Object receiver) {
        return false;
    }

    public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasMembers(Object receiver) {
        return false;
    }

    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isMemberReadable(Object receiver, String member) {
        return false;
    }

    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        throw UnsupportedMessageException.create();
    }

    public boolean isMemberInvocable(Object receiver, String member) {
        return false;
    }

    public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasArrayElements(Object receiver) {
        return false;
    }

    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isArrayElementReadable(Object receiver, long index) {
        return false;
    }

    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        throw UnsupportedMessageException.create();
    }

    private static final class Dispatched extends InteropLibrary {

        @Child private Dispatch<InteropLibrary> dispatch;

        Dispatched(Dispatch<InteropLibrary> dispatch) {
            this.dispatch = insert(dispatch);
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean hasLanguage(Object receiver) {
            return dispatch.library(receiver).hasLanguage(receiver);
        }

        @Override
        public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
            return dispatch.library(receiver).getLanguage(receiver);
        }

        @Override
        public Object toDisplayString(Object receiver, boolean allowSideEffects) {
            return dispatch.library(receiver).toDisplayString(receiver, allowSideEffects);
        }

        @Override
        public boolean isExecutable(Object receiver) {
            return dispatch.library(receiver).isExecutable(receiver);
        }

        @Override
        public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
            return dispatch.library(receiver).execute(receiver, arguments);
        }

        @Override
        public boolean hasMembers(Object receiver) {
            return dispatch.library(receiver).hasMembers(receiver);
        }

        @Override
        public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
            return dispatch.library(receiver).getMembers(receiver, includeInternal);
        }

        @Override
        public boolean isMemberReadable(Object receiver, String member) {
            return dispatch.library(receiver).isMemberReadable(receiver, member);
        }

        @Override
        public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
            return dispatch.library(receiver).readMember(receiver, member);
        }

        @Override
        public boolean isMemberInvocable(Object receiver, String member) {
            return dispatch.library(receiver).isMemberInvocable(receiver, member);
        }

        @Override
        public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
            return dispatch.library(receiver).invokeMember(receiver, member, arguments);
        }

        @Override
        public boolean hasArrayElements(Object receiver) {
            return dispatch.library(receiver).hasArrayElements(receiver);
        }

        @Override
        public long getArraySize(Object receiver) throws UnsupportedMessageException {
            return dispatch.library(receiver).getArraySize(receiver);
        }

        @Override
        public boolean isArrayElementReadable(Object receiver, long index) {
            return dispatch.library(receiver).isArrayElementReadable(receiver, index);
        }

        @Override
        public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
            return dispatch.library(receiver).readArrayElement(receiver, index);
        }
    }
}

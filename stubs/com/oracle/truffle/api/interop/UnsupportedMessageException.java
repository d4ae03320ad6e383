/* Stand-in for the Truffle API (not the maker's code): a message that the receiver does not support. */
package com.oracle.truffle.api.interop;

public final class UnsupportedMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnsupportedMessageException() {
        super("Message not supported");
    }

    public static UnsupportedMessageException create() {
        return new UnsupportedMessageException();
    }
}

/* Stand-in for the Truffle API (not the maker's code): a member that the receiver does not have. */
package com.oracle.truffle.api.interop;

public final class UnknownIdentifierException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnknownIdentifierException(String message) {
        super(message);
    }

    public static UnknownIdentifierException create(String unknownIdentifier) {
        return new UnknownIdentifierException("Unknown identifier: " + unknownIdentifier);
    }
}

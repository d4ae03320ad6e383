/* Stand-in for the Truffle API (not the maker's code): an array index that the receiver cannot read. */
package com.oracle.truffle.api.interop;

public final class InvalidArrayIndexException extends Exception {

    private static final long serialVersionUID = 1L;

    private InvalidArrayIndexException(String message) {
        super(message);
    }

    public static InvalidArrayIndexException create(long invalidIndex) {
        return new InvalidArrayIndexException("Invalid array index: " + invalidIndex);
    }
}

/* Stand-in for the Truffle API (not the maker's code): a call with the wrong number of arguments. */
package com.oracle.truffle.api.interop;

public final class ArityException extends Exception {

    private static final long serialVersionUID = 1L;

    private ArityException(String message) {
        super(message);
    }

    public static ArityException create(int expectedMinArity, int expectedMaxArity, int actualArity) {
        return new ArityException("Expected " + expectedMinArity + " to " + expectedMaxArity + " arguments but got " + actualArity);
    }
}

/* Stand-in for the Truffle API (not the maker's code): an argument of a type that the receiver does not take. */
package com.oracle.truffle.api.interop;

import java.util.Arrays;

public final class UnsupportedTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnsupportedTypeException(String message) {
        super(message);
    }

    public static UnsupportedTypeException create(Object[] suppliedValues, String hint) {
        return new UnsupportedTypeException(hint + ": " + Arrays.toString(suppliedValues));
    }
}

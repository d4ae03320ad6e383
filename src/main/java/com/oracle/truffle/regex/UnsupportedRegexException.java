package com.oracle.truffle.regex;

/**
 * A well-formed pattern that uses a feature TRegex does not compile.
 */
public final class UnsupportedRegexException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedRegexException(String message) {
        super(message);
    }
}

/*
 * An unchecked exception that carries only its message, so callers need not declare it.
 */
package com.oracle.truffle.regex;

/**
 * A malformed pattern or flags.
 */
public final class RegexSyntaxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RegexSyntaxException(String message) {
        super(message);
    }
}

package com.oracle.truffle.regex;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;

/**
 * Compiles a {@link RegexSource} into what a {@link RegexObject} runs: a call target of TRegex's own, or the object a
 * fallback compiler returned.
 */
public interface RegexCompiler {

    Object compile(RegexSource source) throws UnsupportedTypeException, ArityException, UnsupportedMessageException;
}

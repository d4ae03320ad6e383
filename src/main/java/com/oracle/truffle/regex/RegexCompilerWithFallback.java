/*
 * Tries the main compiler first and turns to the fallback only when that throws
 * UnsupportedRegexException. The fallback is any executable interop object, called with the
 * pattern and the flags' string form, and its result is returned as the compiled regex. Every
 * other exception from the main compiler propagates unchanged.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Compiles with TRegex, and hands a pattern TRegex does not support to the caller's executable fallback compiler.
 */
public final class RegexCompilerWithFallback implements RegexCompiler {

    /**
     * Uncached library because compile runs behind a TruffleBoundary and has no node tree to adopt
     * a cached one.
     */
    private static final InteropLibrary INTEROP = LibraryFactory.resolve(InteropLibrary.class).getUncached();

    private final RegexCompiler mainCompiler;
    private final Object fallbackCompiler;

    public RegexCompilerWithFallback(RegexCompiler mainCompiler, Object fallbackCompiler) {
        this.mainCompiler = mainCompiler;
        this.fallbackCompiler = fallbackCompiler;
    }

    @TruffleBoundary
    @Override
    public Object compile(RegexSource source) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        try {
            return mainCompiler.compile(source);
        } catch (UnsupportedRegexException e) {
            // The fallback object receives exactly two arguments; its return value must be
            // executable with (input, fromIndex), since RegexObject.InvokeCacheNode calls it that
            // way.
            return INTEROP.execute(fallbackCompiler, source.getPattern(), source.getFlags().toString());
        }
    }
}

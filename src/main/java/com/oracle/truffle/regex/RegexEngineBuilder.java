/*
 * Builds a new RegexEngine on each execution from optional (options, fallbackCompiler) arguments.
 * With no arguments the default options are used. A first argument is converted to a string and
 * parsed by RegexOptions. A second argument must be executable and wraps the TRegex compiler in
 * RegexCompilerWithFallback.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.regex.runtime.nodes.ToStringNode;

/**
 * Executable with {@code [options [, fallbackCompiler]]}; answers a {@link RegexEngine}.
 */
@ExportLibrary(InteropLibrary.class)
public final class RegexEngineBuilder extends AbstractRegexObject {

    @ExportMessage
    boolean isExecutable() {
        return true;
    }

    @ExportMessage
    Object execute(Object[] args, @Cached ToStringNode expectOptionsNode, @CachedLibrary(limit = "1") InteropLibrary fallbackCompilers) throws ArityException, UnsupportedTypeException {
        // Only an upper bound is checked because both arguments are optional; three arguments
        // throw with range 0 to 2.
        if (args.length > 2) {
            throw ArityException.create(0, 2, args.length);
        }
        // A bad options string throws IllegalArgumentException from RegexOptions.parse rather than
        // an interop exception.
        RegexOptions options = args.length > 0 ? RegexOptions.parse(expectOptionsNode.execute(args[0])) : RegexOptions.DEFAULT;
        RegexCompiler compiler = new TRegexCompiler(options);
        if (args.length == 2) {
            // Checked here so that a non-executable fallback fails when the engine is built, not
            // later when some unsupported pattern first reaches it.
            if (!fallbackCompilers.isExecutable(args[1])) {
                throw UnsupportedTypeException.create(args, "the fallback compiler must be executable");
            }
            compiler = new RegexCompilerWithFallback(compiler, args[1]);
        }
        return new RegexEngine(compiler);
    }

    @Override
    public Object toDisplayString(boolean allowSideEffects) {
        return "TRegexEngineBuilder";
    }
}

/*
 * Common interop base for all objects the regex language hands out: each reports RegexLanguage as
 * its language, and each subclass must supply its own display string.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

@ExportLibrary(InteropLibrary.class)
public abstract class AbstractRegexObject implements TruffleObject {

    @ExportMessage
    public final boolean hasLanguage() {
        return true;
    }

    @ExportMessage
    public final Class<? extends TruffleLanguage<?>> getLanguage() {
        return RegexLanguage.class;
    }

    /**
     * Subclasses return a fixed or source-derived string and ignore allowSideEffects.
     */
    @ExportMessage
    public abstract Object toDisplayString(boolean allowSideEffects);
}

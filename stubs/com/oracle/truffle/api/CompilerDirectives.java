/* Stand-in for the Truffle API (not the maker's code): compiler directives, which only an optimizing runtime reads. */
package com.oracle.truffle.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class CompilerDirectives {

    private CompilerDirectives() {
    }

    public static void transferToInterpreterAndInvalidate() {
    }

    public static <T> T castExact(Object value, Class<T> type) {
        return type.cast(value);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface CompilationFinal {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface TruffleBoundary {
    }
}

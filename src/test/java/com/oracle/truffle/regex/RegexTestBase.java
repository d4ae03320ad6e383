/*
 * Base of every test class. Parameterized runs each test twice: once with a dispatched
 * InteropLibrary (limit 8) and once with the uncached one. engine parses the language into a fresh
 * builder and executes it with the given options. compile always goes through a new default
 * engine. exec, groups and assertMatch read results only through interop members.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.LanguageHost;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;

/**
 * Runs each test through the stand-in's dispatch twice: with cached libraries and with uncached ones.
 */
@RunWith(Parameterized.class)
public abstract class RegexTestBase {

    static final LibraryFactory<InteropLibrary> INTEROP = LibraryFactory.resolve(InteropLibrary.class);
    static final LanguageHost HOST = new LanguageHost(new RegexLanguage());

    final InteropLibrary interop;

    RegexTestBase(String dispatch) {
        // Any parameter other than "cached" selects the uncached library.
        this.interop = dispatch.equals("cached") ? INTEROP.createDispatched(8) : INTEROP.getUncached();
    }

    @Parameters(name = "{0}")
    public static List<String> dispatch() {
        return List.of("cached", "uncached");
    }

    Object engine(Object... builderArgs) throws Exception {
        return interop.execute(HOST.parse(RegexLanguage.ID, "").call(), builderArgs);
    }

    Object compile(String pattern, Object... flagsAndEncoding) throws Exception {
        // The pattern comes first, followed by whatever of flags and encoding the caller gave.
        Object[] args = new Object[flagsAndEncoding.length + 1];
        args[0] = pattern;
        System.arraycopy(flagsAndEncoding, 0, args, 1, flagsAndEncoding.length);
        return interop.execute(engine(""), args);
    }

    Object exec(Object regex, Object input, long fromIndex) throws Exception {
        // fromIndex goes as a long, which the fallback compiler's cast through long relies on.
        return interop.invokeMember(regex, "exec", input, fromIndex);
    }

    /**
     * Start and end of each group of a result, read through {@code getStart} and {@code getEnd}.
     */
    int[] groups(Object result, int groupCount) throws Exception {
        int[] bounds = new int[2 * groupCount];
        for (int i = 0; i < groupCount; i++) {
            // getStart and getEnd are expected to return Integer; any other type fails this cast.
            bounds[2 * i] = (int) interop.invokeMember(result, "getStart", i);
            bounds[2 * i + 1] = (int) interop.invokeMember(result, "getEnd", i);
        }
        return bounds;
    }

    void assertMatch(String pattern, String flags, String input, long fromIndex, int... expected) throws Exception {
        Object result = exec(compile(pattern, flags), input, fromIndex);
        // The failure message names the pattern and input, so failures in the long assertion lists
        // can be told apart.
        assertArrayEquals(pattern + " on " + input, expected, groups(result, expected.length / 2));
    }
}

/*
 * Tests compiling through the engine: regex objects report the expected group count and flags, and
 * patterns the engine cannot run itself either go to a fallback compiler passed to the builder or
 * make compiling or executing them throw UnsupportedRegexException. Malformed patterns, bad flags,
 * an unknown encoding and unknown options are refused. Executable turns a Java function into an
 * interop executable object through the InteropLibrary export that the static block registers.
 * fallbackCompiler builds such objects on java.util.regex.Pattern and records each pattern and
 * flags pair it receives.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.regex.result.RegexResult;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class RegexCompilerTest extends RegexTestBase {

    /**
     * An executable interop object of the caller's, as a fallback compiler or what it compiles.
     */
    static final class Executable implements TruffleObject {

        /**
         * Receives the argument array exactly as passed to execute and returns the call's result.
         */
        final Function<Object[], Object> function;

        Executable(Function<Object[], Object> function) {
            this.function = function;
        }
    }

    static {
        // Runs in the static initializer, so the export exists before any test hands an Executable
        // to either library.
        LibraryExport.register(Executable.class, new LibraryExport<InteropLibrary>(InteropLibrary.class, Executable.class, false) {

            @Override
            protected InteropLibrary createUncached(Object receiver) {
                // The library holds no per-receiver state, so the uncached version is just a
                // cached one.
                return createCached(receiver);
            }

            @Override
            protected InteropLibrary createCached(Object receiver) {
                return new InteropLibrary() {

                    @Override
                    public boolean accepts(Object value) {
                        return value instanceof Executable;
                    }

                    @Override
                    public boolean isExecutable(Object value) {
                        return true;
                    }

                    @Override
                    public Object execute(Object value, Object... arguments) {
                        // The arguments array goes through unchanged, so the function indexes it
                        // in the order the caller passed it.
                        return ((Executable) value).function.apply(arguments);
                    }
                };
            }
        });
    }

    /**
     * Compiles with {@link Pattern}, noting each pattern and flags; what it compiles answers the start of the match, or -1.
     */
    static Executable fallbackCompiler(List<String> compiled) {
        return new Executable(compileArgs -> {
            // Records, for example, "(?<=a)b/g". The flags are recorded here and never passed to
            // Pattern.compile.
            compiled.add(compileArgs[0] + "/" + compileArgs[1]);
            Pattern pattern = Pattern.compile((String) compileArgs[0]);
            return new Executable(execArgs -> {
                Matcher matcher = pattern.matcher((String) execArgs[0]);
                // fromIndex arrives as a boxed Long, hence the cast through long. Only the match
                // start comes back: "(?<=a)b" on "bbab" from 0 gives 3.
                return matcher.find((int) (long) execArgs[1]) ? matcher.start() : -1;
            });
        });
    }

    public RegexCompilerTest(String dispatch) {
        super(dispatch);
    }

    @Test
    public void compilesPatternFlagsAndEncoding() throws Exception {
        // Group count 4 is the whole match plus three capturing groups. The non-capturing (?:b)
        // does not count.
        Object regex = compile("(a)((?:b)(c))|\\u{1F600}", "iu", "UTF-16");
        assertEquals(4, interop.readMember(regex, "groupCount"));
        assertEquals("iu", interop.readMember(regex, "flags"));
        // With "i", "ABC" matches: whole 1–4, group 1 1–2, group 2 2–4, group 3 3–4.
        assertMatch("(a)((?:b)(c))|\\u{1F600}", "iu", "xABC", 0, 1, 4, 1, 2, 2, 4, 3, 4);
        // Even the empty pattern has group 0, so the count is 1.
        assertEquals(1, interop.readMember(compile("", ""), "groupCount"));
    }

    @Test
    public void runsUnsupportedPatternsThroughTheFallbackCompiler() throws Exception {
        List<String> compiled = new ArrayList<>();
        Object engine = engine("", fallbackCompiler(compiled));
        Object regex = interop.execute(engine, "(?<=a)b", "g");
        assertEquals(1, interop.readMember(regex, "groupCount"));
        // exec on a fallback-compiled regex returns what the fallback returns, here a plain start
        // index or -1.
        assertEquals(3, exec(regex, "bbab", 0));
        assertEquals(-1, exec(regex, "bbab", 4));
        // A pattern the engine supports never reaches the fallback, so it is missing from the
        // recorded list and gives a RegexResult.
        assertTrue(exec(interop.execute(engine, "a(?:b)"), "ab", 0) instanceof RegexResult);
        assertEquals(1, exec(interop.execute(engine, "\\p{L}+", "u"), "1a", 0));
        assertEquals(List.of("(?<=a)b/g", "\\p{L}+/u"), compiled);
        // With no fallback (compile uses engine("")), lookahead, a backreference, a named group
        // and a negated property inside a class under "u" all end in UnsupportedRegexException.
        assertThrows(UnsupportedRegexException.class, () -> exec(compile("a(?=b)", ""), "ab", 0));
        assertThrows(UnsupportedRegexException.class, () -> exec(compile("(a)\\1", ""), "aa", 0));
        assertThrows(UnsupportedRegexException.class, () -> exec(compile("(?<x>a)", ""), "a", 0));
        assertThrows(UnsupportedRegexException.class, () -> exec(compile("[\\P{L}]", "u"), "a", 0));
    }

    @Test
    public void refusesMalformedPatterns() throws Exception {
        String[] malformed = {"(a", "a)", "*a", "a|+", "a{2,1}", "[z-a]", "a\\", "[a", "^*", "\\b+", "(?x)", "(?<1>a)", "a**"};
        for (String pattern : malformed) {
            assertThrows(pattern, RegexSyntaxException.class, () -> compile(pattern, ""));
        }
        // Each of these compiles without "u" and is a syntax error with it.
        String[] strictInUnicode = {"\\q", "{", "a{1", "]", "[\\d-z]", "\\u{110000}", "\\c1", "\\01", "\\p", "\\p{}"};
        for (String pattern : strictInUnicode) {
            compile(pattern, "");
            assertThrows(pattern, RegexSyntaxException.class, () -> compile(pattern, "u"));
        }
        // Without "u", "{,2}" and "{1" are literal and "\q" is q, so all 8 characters match
        // literally.
        assertMatch("a{,2}\\q{1", "", "a{,2}q{1", 0, 0, 8);
        // The class is digits, '-' and 'z'. \cJ is a newline, \x41 and octal \101 are 'A', and \0
        // is NUL: 7 characters in all.
        assertMatch("[\\d-z]+\\cJ\\x41[\\101]\\0", "", "z-5\nAA\0", 0, 0, 7);
        assertMatch("\\p{L}", "", "p{L}", 0, 0, 4);
    }

    @Test
    public void refusesUnknownOrRepeatedFlagsEncodingsAndOptions() throws Exception {
        // Unknown letters ("x", "G") and repeats ("gg", "iyi") are both syntax errors.
        for (String flags : new String[]{"x", "gg", "iyi", "G"}) {
            assertThrows(flags, RegexSyntaxException.class, () -> compile("a", flags));
        }
        assertThrows(IllegalArgumentException.class, () -> compile("a", "", "UTF-8"));
        // The error message must quote the rejected option.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> engine("Flavor=Python"));
        assertTrue(e.getMessage().contains("Flavor=Python"));
        assertThrows(IllegalArgumentException.class, () -> engine("AlwaysEager=yes"));
    }
}

/*
 * Tests matching through exec: which result class each kind of pattern yields, byte input through
 * execBytes, the priority order of alternatives and quantifiers, capture reset on each iteration,
 * anchors and word boundaries, case folding with and without "u", surrogate pairs, and sticky
 * matching with fromIndex. Each expected array lists start and end pairs per group, read by
 * RegexTestBase.groups.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.regex.result.LazyCaptureGroupsResult;
import com.oracle.truffle.regex.result.NoMatchResult;
import com.oracle.truffle.regex.result.SingleIndexArrayResult;
import com.oracle.truffle.regex.result.SingleResult;
import com.oracle.truffle.regex.result.SingleResultLazyStart;
import com.oracle.truffle.regex.result.TraceFinderResult;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RegexMatcherTest extends RegexTestBase {

    public RegexMatcherTest(String dispatch) {
        super(dispatch);
    }

    private void assertResult(Object regex, String input, long fromIndex, Class<?> kind, int... expected) throws Exception {
        Object result = exec(regex, input, fromIndex);
        // Compares the exact class, so a subclass fails. Extra pairs past groupCount are checked
        // to read as -1.
        assertEquals(kind, result.getClass());
        assertArrayEquals(expected, groups(result, expected.length / 2));
    }

    private void assertNoMatch(String pattern, String flags, String input, long fromIndex) throws Exception {
        // A miss is the shared NoMatchResult instance.
        assertEquals(NoMatchResult.getInstance(), exec(compile(pattern, flags), input, fromIndex));
    }

    @Test
    public void execGivesEachResultKind() throws Exception {
        assertResult(compile("b+", ""), "acd", 0, NoMatchResult.class, -1, -1);
        Object eager = engine("AlwaysEager=true");
        // AlwaysEager=true gives SingleResult. The extra -1 pair shows group 1 reading -1 for a
        // pattern without it.
        assertResult(interop.execute(eager, "b+"), "abbc", 0, SingleResult.class, 1, 3, -1, -1);
        assertResult(compile("(a)(b)?", "y"), "xab", 1, SingleIndexArrayResult.class, 1, 3, 1, 2, 2, 3);
        assertResult(compile("a?b+", ""), "cabbc", 0, SingleResultLazyStart.class, 1, 4, -1, -1);
        // On "xbcdbce" the first match is "bcd": group 1 spans 1–3 and (e) stays unset.
        assertResult(compile("(a|bc)(?:d|(e))", ""), "xbcdbce", 0, TraceFinderResult.class, 1, 4, 1, 3, -1, -1);
        assertResult(compile("(a+)(b*)", ""), "xaab", 0, LazyCaptureGroupsResult.class, 1, 4, 1, 3, 3, 4);
    }

    @Test
    public void execBytesReadsRawAndHostByteArrays() throws Exception {
        Object regex = compile("(\\xff)\\w+", "");
        byte[] input = {'-', (byte) 0xff, 'a', 'b', '-'};
        // Each form (a raw byte[] or a host-wrapped byte[]) gives group 0 at 1–4 and the 0xff byte
        // as group 1 at 1–2.
        for (Object bytes : new Object[]{input, HOST.getEnv().asGuestValue(input), input}) {
            Object result = interop.invokeMember(regex, "execBytes", bytes, 0);
            assertArrayEquals(new int[]{1, 4, 1, 2}, groups(result, 2));
        }
        // A wrapped or plain string is not accepted as bytes.
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(regex, "execBytes", HOST.getEnv().asGuestValue("ab"), 0));
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(regex, "execBytes", "ab", 0));
    }

    @Test
    public void alternativesAndQuantifiersGoInPriorityOrder() throws Exception {
        // "a" is tried first, "c" then fails on 'b', so the first group backtracks to keep "a" and
        // "bcd" matches 1–4; d* is then empty at 4–4.
        assertMatch("(a|ab)(c|bcd)(d*)", "", "abcd", 0, 0, 4, 0, 1, 1, 4, 4, 4);
        assertMatch("(a+?)(a*)", "", "aaa", 0, 0, 3, 0, 1, 1, 3);
        assertMatch("(a{2,3}?)(a*?)b", "", "aaaab", 0, 0, 5, 0, 2, 2, 4);
        assertMatch("(a{2,3})(a?)", "", "aaaa", 0, 0, 4, 0, 3, 3, 4);
        assertMatch("(a{2,})(a??)", "", "aaaa", 0, 0, 4, 0, 4, 4, 4);
        assertMatch("(?:a|b)*?c", "", "xabc", 0, 1, 4);
        assertMatch("(x|xy)(yz|z)", "", "xyz", 0, 0, 3, 0, 1, 1, 3);
        // Group 1 stays -1: the only iteration of (a*) that could run would be empty.
        assertMatch("(a*)*b", "", "b", 0, 0, 1, -1, -1);
        assertMatch("(?:a*?)*", "", "aa", 0, 0, 2);
        // Group 1 keeps the last non-empty iteration, the second "a" at 1–2.
        assertMatch("(a|)*b", "", "aab", 0, 0, 3, 1, 2);
        assertMatch("a?b", "", "ab", 0, 0, 2);
    }

    @Test
    public void capturesResetOnEachIteration() throws Exception {
        // The second iteration took "b", so (a) from the first is reset to -1.
        assertMatch("(?:(a)|b)+", "", "ab", 0, 0, 2, -1, -1);
        assertMatch("(?:(a)|b){2}", "", "ab", 0, 0, 2, -1, -1);
        assertMatch("(?:(a)|(b))+", "", "abba", 0, 0, 4, 3, 4, -1, -1);
        assertMatch("((a)|b)+", "y", "ab", 0, 0, 2, 1, 2, -1, -1);
    }

    @Test
    public void anchorsAndWordBoundaries() throws Exception {
        assertNoMatch("^b", "", "ab", 0);
        assertNoMatch("^b", "", "a\nb", 0);
        assertMatch("^b", "m", "a\nb", 0, 2, 3);
        assertMatch("a$", "m", "a\nb", 0, 0, 1);
        assertNoMatch("a$", "", "a\nb", 0);
        assertMatch("\\bfoo\\b", "", "afoo foo", 0, 5, 8);
        assertMatch("\\Boo", "", "oo foo", 0, 4, 6);
        assertMatch("$", "", "ab", 1, 2, 2);
        assertMatch("(a)?$", "", "ab", 2, 2, 2, -1, -1);
        // Under "iu", U+017F counts as a word character, so there is no boundary after "a". Under
        // "i" alone it does not.
        assertNoMatch("a\\b", "iu", "a\u017f", 0);
        assertMatch("a\\b", "i", "a\u017f", 0, 0, 1);
        // Under "iu" the Kelvin sign is a word character, so position 1 is a boundary and the
        // first non-boundary from 1 is at 2.
        assertMatch("\\B", "iu", "\u212a!", 1, 2, 2);
    }

    @Test
    public void caseInsensitiveAndDotAll() throws Exception {
        assertMatch("[a-z]+(K)", "i", "--aBk", 0, 2, 5, 4, 5);
        assertMatch("[^a]", "i", "Ab", 0, 1, 2);
        assertMatch("\\u212a", "iu", "k", 0, 0, 1);
        assertNoMatch("\\u212a", "i", "k", 0);
        assertNoMatch("\u00df", "i", "S", 0);
        assertNoMatch("\\u0131", "iu", "I", 0);
        // The Kelvin sign and the letters are word characters, so the first run of [\W_] is the
        // space at 4–5.
        assertMatch("[\\W_]+", "iu", "\u212aiss me", 0, 4, 5);
        assertNoMatch("[\\W\\d]", "iu", "k", 0);
        assertMatch("[^\\W]", "iu", "\u017f", 0, 0, 1);
        assertNoMatch("a.c", "", "a\nc", 0);
        assertMatch("a.c", "s", "a\nc", 0, 0, 3);
        assertMatch("\\s\\S\\d\\D\\W", "", "x\tb1x!", 0, 1, 6);
    }

    @Test
    public void surrogatePairsAreOneCharacterInUTF16() throws Exception {
        String smiley = "\ud83d\ude00";
        assertMatch("^.$", "u", smiley, 0, 0, 2);
        assertNoMatch("^.$", "", smiley, 0);
        // Without "u" but with "UTF-16" given explicitly, the pair still matches as one character.
        // With "UTF-16-RAW", even "u" does not make it match.
        assertEquals(true, interop.readMember(exec(compile("^.$", "", "UTF-16"), smiley, 0), "isMatch"));
        assertEquals(NoMatchResult.getInstance(), exec(compile("^.$", "u", "UTF-16-RAW"), smiley, 0));
        assertMatch("(.)(x)", "u", "a" + smiley + "x", 0, 1, 4, 1, 3, 3, 4);
        assertMatch("[\\u{1F600}-\\u{1F64F}]+", "u", "a" + smiley + smiley, 0, 1, 5);
        // Without "u", starting between the halves matches the low surrogate alone, at 1–2.
        assertMatch(".+", "", smiley, 1, 1, 2);
        // With "u", fromIndex 2 inside a pair moves back to 1, so the whole pair matches, even
        // when sticky.
        assertMatch("(.)", "u", "x" + smiley, 2, 1, 3, 1, 3);
        assertMatch("(.)", "uy", "x" + smiley, 2, 1, 3, 1, 3);
        // The start moves back to 0. The lazy ?? skips the group, so it reads -1.
        assertMatch("()??", "u", smiley + "_", 1, 0, 0, -1, -1);
    }

    @Test
    public void stickyAndFromIndex() throws Exception {
        assertNoMatch("a", "y", "ba", 0);
        assertMatch("a", "y", "ba", 1, 1, 2);
        assertMatch("a", "g", "aba", 1, 2, 3);
        // A fromIndex past the end (3 on length 2) or a negative one gives no match.
        assertNoMatch("a", "", "aa", 3);
        assertNoMatch("a", "", "aa", -1);
        assertMatch("(a)|b", "", "ab", 1, 1, 2, -1, -1);
    }
}

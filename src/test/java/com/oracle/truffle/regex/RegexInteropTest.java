/*
 * Tests the interop surface at each level. The builder turns an options string and an optional
 * fallback into an engine. Executing the engine compiles a pattern, and the engine also offers a
 * validate member. Regex objects expose pattern, flags and groupCount plus exec and execBytes.
 * Results expose isMatch and getStart/getEnd, which can be invoked or read as function objects.
 * The tests also fix which exception a wrong argument count, wrong argument type or unknown member
 * raises for each object.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class RegexInteropTest extends RegexTestBase {

    public RegexInteropTest(String dispatch) {
        super(dispatch);
    }

    @Test
    public void buildsAnEngineFromOptions() throws Exception {
        // Covers the three builder forms: no arguments, an options string, and options plus a
        // fallback compiler.
        for (Object engine : new Object[]{engine(), engine("Flavor=ECMAScript,AlwaysEager=false"), engine("", RegexCompilerTest.fallbackCompiler(new ArrayList<>()))}) {
            assertTrue(interop.isExecutable(engine));
            assertTrue(interop.hasMembers(engine));
            assertTrue(interop.isMemberInvocable(engine, "validate"));
        }
    }

    @Test
    public void validatesInvokedAndAsAMethodObject() throws Exception {
        Object engine = engine("");
        // validate answers true for a valid pattern, whether invoked as a member or read as an
        // executable taking pattern, optional flags and optional encoding.
        assertEquals(true, interop.invokeMember(engine, "validate", "(a|b)+c", "gi"));
        Object validate = interop.readMember(engine, "validate");
        assertTrue(interop.isExecutable(validate));
        assertEquals(true, interop.execute(validate, "[a-z]{2,3}", "", "UTF-16"));
        // A lookbehind validates even though the engine runs it only through a fallback.
        assertEquals(true, interop.execute(validate, "(?<=a)b"));
        // An invalid pattern or flag raises RegexSyntaxException rather than returning false.
        assertThrows(RegexSyntaxException.class, () -> interop.invokeMember(engine, "validate", "(a"));
        assertThrows(RegexSyntaxException.class, () -> interop.execute(validate, "a", "q"));
        // Compiling is done by executing the engine itself, so there is no compile member.
        assertFalse(interop.isMemberInvocable(engine, "compile"));
    }

    @Test
    public void readsARegexObjectsMembers() throws Exception {
        Object regex = compile("(a)(?:b)(c)", "im");
        assertEquals("(a)(?:b)(c)", interop.readMember(regex, "pattern"));
        assertEquals("im", interop.readMember(regex, "flags"));
        assertEquals(3, interop.readMember(regex, "groupCount"));
        Object members = interop.getMembers(regex, false);
        // Member names form a three-element array ending in groupCount. exec and execBytes are
        // invocable but not readable, and the readable ones are not invocable.
        assertEquals(3, interop.getArraySize(members));
        assertEquals("groupCount", interop.readArrayElement(members, 2));
        assertFalse(interop.isArrayElementReadable(members, 3));
        assertTrue(interop.isMemberReadable(regex, "flags"));
        assertFalse(interop.isMemberReadable(regex, "exec"));
        assertTrue(interop.isMemberInvocable(regex, "exec"));
        assertTrue(interop.isMemberInvocable(regex, "execBytes"));
        assertFalse(interop.isMemberInvocable(regex, "pattern"));
    }

    @Test
    public void readsAResult() throws Exception {
        Object result = exec(compile("(a)|(b)", ""), "xb", 0);
        assertEquals(true, interop.readMember(result, "isMatch"));
        // On "xb", group 0 spans 1–2. The group index may be an int or a long.
        assertEquals(1, interop.invokeMember(result, "getStart", 0));
        assertEquals(2, interop.invokeMember(result, "getEnd", 2L));
        // Group 1 took no part in the match, and group 3 and group -1 are out of range; all read
        // as -1 rather than throwing.
        assertEquals(-1, interop.invokeMember(result, "getStart", 1));
        assertEquals(-1, interop.invokeMember(result, "getEnd", 3));
        Object getStart = interop.readMember(result, "getStart");
        Object getEnd = interop.readMember(result, "getEnd");
        // getStart and getEnd read as members are executables taking only the group index.
        assertEquals(1, interop.execute(getStart, 2));
        assertEquals(2, interop.execute(getEnd, 0));
        assertEquals(-1, interop.execute(getEnd, -1));
        assertEquals(3, interop.getArraySize(interop.getMembers(result, false)));
        assertTrue(interop.isMemberInvocable(result, "getEnd"));
        assertFalse(interop.isMemberInvocable(result, "isMatch"));
        Object noMatch = exec(compile("(a)|(b)", ""), "xc", 0);
        assertEquals(false, interop.readMember(noMatch, "isMatch"));
        // A failed match still answers getStart, with -1.
        assertEquals(-1, interop.execute(interop.readMember(noMatch, "getStart"), 0));
    }

    @Test
    public void refusesWrongArgumentsAndUnknownMembers() throws Exception {
        Object builder = HOST.parse(RegexLanguage.ID, "").call();
        // The builder takes at most options and fallback. A fallback that is not executable, or
        // options that are not a string, is a type error.
        assertThrows(ArityException.class, () -> interop.execute(builder, "", RegexCompilerTest.fallbackCompiler(new ArrayList<>()), ""));
        assertThrows(UnsupportedTypeException.class, () -> interop.execute(builder, "", "not executable"));
        assertThrows(UnsupportedTypeException.class, () -> interop.execute(builder, 1));
        Object engine = engine("");
        // The engine needs 1 to 3 arguments (pattern, flags, encoding). A char pattern or a
        // numeric flags argument is refused.
        assertThrows(ArityException.class, () -> interop.execute(engine));
        assertThrows(ArityException.class, () -> interop.execute(engine, "a", "", "UTF-16", ""));
        assertThrows(ArityException.class, () -> interop.invokeMember(engine, "validate"));
        assertThrows(UnsupportedTypeException.class, () -> interop.execute(engine, 'a'));
        assertThrows(UnsupportedTypeException.class, () -> interop.execute(engine, "a", 1));
        assertThrows(UnknownIdentifierException.class, () -> interop.invokeMember(engine, "compile", "a"));
        assertThrows(UnknownIdentifierException.class, () -> interop.readMember(engine, "compile"));
        Object regex = compile("a", "");
        // exec takes exactly input and fromIndex. The input must be a string, and fromIndex an
        // integral number: neither "0" nor 0.5.
        assertThrows(ArityException.class, () -> interop.invokeMember(regex, "exec", "a"));
        assertThrows(UnsupportedTypeException.class, () -> exec(regex, 'a', 0));
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(regex, "exec", "a", "0"));
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(regex, "exec", "a", 0.5));
        assertThrows(UnknownIdentifierException.class, () -> interop.invokeMember(regex, "test", "a", 0));
        assertThrows(UnknownIdentifierException.class, () -> interop.readMember(regex, "source"));
        Object result = exec(regex, "a", 0);
        assertThrows(ArityException.class, () -> interop.invokeMember(result, "getStart", 0, 1));
        assertThrows(ArityException.class, () -> interop.execute(interop.readMember(result, "getEnd")));
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(result, "getStart", "0"));
        // An index that cannot fit in an int is a type error, unlike an in-range-typed but unknown
        // group such as 3, which gives -1.
        assertThrows(UnsupportedTypeException.class, () -> interop.invokeMember(result, "getEnd", 1L << 40));
        assertThrows(UnknownIdentifierException.class, () -> interop.invokeMember(result, "getIndex", 0));
        assertThrows(UnknownIdentifierException.class, () -> interop.readMember(result, "index"));
    }
}

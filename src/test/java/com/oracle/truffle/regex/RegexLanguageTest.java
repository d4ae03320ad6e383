/*
 * Checks that the host parses only the "regex" id, into the engine builder, and that every object
 * reachable from it reports RegexLanguage and a fixed display string. The objects checked are
 * builder, engine, validate, regex, result, getStart and getEnd.
 */
package com.oracle.truffle.regex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class RegexLanguageTest extends RegexTestBase {

    public RegexLanguageTest(String dispatch) {
        super(dispatch);
    }

    @Test
    public void hostParsesTheLanguageIntoTheEngineBuilder() {
        Object builder = HOST.parse("regex", "").call();
        assertTrue(interop.isExecutable(builder));
        assertEquals("TRegexEngineBuilder", interop.toDisplayString(builder, false));
        // LanguageHost refuses any other id with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HOST.parse("js", ""));
    }

    @Test
    public void eachObjectHasTheLanguageAndADisplayString() throws Exception {
        Object engine = engine("");
        Object regex = interop.execute(engine, "(a)b", "i");
        Object result = exec(regex, "xab", 0);
        Object[] objects = {HOST.parse("regex", "").call(), engine, interop.readMember(engine, "validate"), regex, result, interop.readMember(result, "getStart"),
                        interop.readMember(result, "getEnd")};
        // A regex shows its pattern and flags in slash form, such as "/(a)b/i". Method objects are
        // named after their owner, as in "TRegexResult.getStart".
        String[] displayStrings = {"TRegexEngineBuilder", "TRegexEngine", "TRegexEngine.validate", "TRegex /(a)b/i", "TRegexResult", "TRegexResult.getStart", "TRegexResult.getEnd"};
        for (int i = 0; i < objects.length; i++) {
            assertTrue(interop.hasLanguage(objects[i]));
            assertEquals(RegexLanguage.class, interop.getLanguage(objects[i]));
            assertEquals(displayStrings[i], interop.toDisplayString(objects[i], true));
        }
    }
}

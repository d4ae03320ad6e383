/*
 * Checks a flag string once in parse and records which of i, m, s, u and y are present; the
 * private constructor means parse is the only way to get an instance. g is accepted but kept only
 * in the stored text, and toString returns that text in its original order.
 */
package com.oracle.truffle.regex;

/**
 * ECMAScript flags: {@code g i m s u y}.
 */
public final class RegexFlags {

    private final String source;
    private final boolean ignoreCase;
    private final boolean multiline;
    private final boolean dotAll;
    private final boolean unicode;
    private final boolean sticky;

    private RegexFlags(String source) {
        this.source = source;
        // Each flag is found by searching the already validated text, so the order of flags has no
        // effect on these booleans.
        this.ignoreCase = source.indexOf('i') >= 0;
        this.multiline = source.indexOf('m') >= 0;
        this.dotAll = source.indexOf('s') >= 0;
        this.unicode = source.indexOf('u') >= 0;
        this.sticky = source.indexOf('y') >= 0;
    }

    static RegexFlags parse(String source) {
        for (int i = 0; i < source.length(); i++) {
            char flag = source.charAt(i);
            // Every character must be one of the six flags; "gx" fails on x.
            if ("gimsuy".indexOf(flag) < 0) {
                throw new RegexSyntaxException("unsupported regex flag: " + flag);
            }
            // indexOf finds the first occurrence, so it differs from i only when the character
            // appeared earlier: "gig" passes i=1 and fails at i=2 on g.
            if (source.indexOf(flag) != i) {
                throw new RegexSyntaxException("repeated regex flag: " + flag);
            }
        }
        return new RegexFlags(source);
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public boolean isDotAll() {
        return dotAll;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public boolean isSticky() {
        return sticky;
    }

    @Override
    public String toString() {
        return source;
    }
}

package com.oracle.truffle.regex;

/**
 * What a regex is compiled from: pattern, flags and the encoding of the input it runs on.
 */
public final class RegexSource {

    static final String UTF_16_RAW = "UTF-16-RAW";
    static final String UTF_16 = "UTF-16";

    private final String pattern;
    private final RegexFlags flags;
    private final boolean codePoints;

    RegexSource(String pattern, String flags, String encoding) {
        this.pattern = pattern;
        this.flags = RegexFlags.parse(flags);
        String name = encoding == null ? (this.flags.isUnicode() ? UTF_16 : UTF_16_RAW) : encoding;
        if (!name.equals(UTF_16) && !name.equals(UTF_16_RAW)) {
            throw new IllegalArgumentException("unsupported encoding: " + name);
        }
        this.codePoints = name.equals(UTF_16);
    }

    public String getPattern() {
        return pattern;
    }

    public RegexFlags getFlags() {
        return flags;
    }

    /**
     * Whether a surrogate pair in the input is one character ({@code UTF-16}) or two ({@code UTF-16-RAW}).
     */
    public boolean readsCodePoints() {
        return codePoints;
    }

    @Override
    public String toString() {
        return "/" + pattern + "/" + flags;
    }
}

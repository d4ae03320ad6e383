/*
 * Reads the pattern once, left to right, by recursive descent: a disjunction holds sequences of
 * terms, a term is an atom with an optional quantifier, and atoms lead to groups, classes and
 * escapes. The shared index is the read position that every method advances, and groupCount
 * numbers capture groups in the order of their opening parentheses. Unsupported constructs are
 * consumed and left out of the tree, with the first one's name kept, while syntax errors throw
 * RegexSyntaxException. Under the unicode flag the grammar is strict; without it, literal braces,
 * octal escapes and class escapes in ranges are accepted.
 */
package com.oracle.truffle.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses an ECMAScript pattern into a {@link RegexAST}, counting its capture groups. Lookaround, backreferences,
 * named groups and Unicode property escapes are parsed and noted as unsupported.
 */
final class RegexParser {

    /**
     * The only characters that a unicode-mode identity escape may name.
     */
    private static final String SYNTAX_CHARACTERS = "^$\\.*+?()[]{}|/";

    private final RegexSource source;
    private final String pattern;
    private final RegexFlags flags;
    private final boolean unicode;
    /**
     * The upper bound for negated sets: U+10FFFF when code points are read, else U+FFFF.
     */
    private final int maxChar;
    private int index;
    /**
     * Starts at 1 because group 0, the whole match, is the root built in parse.
     */
    private int groupCount = 1;
    private String unsupportedFeature;
    /**
     * Out-parameters of parseEscape when it returns -1.
     */
    private CharSet classEscape;
    private boolean classEscapeNegated;

    private RegexParser(RegexSource source) {
        this.source = source;
        this.pattern = source.getPattern();
        this.flags = source.getFlags();
        this.unicode = flags.isUnicode();
        this.maxChar = source.readsCodePoints() ? Character.MAX_CODE_POINT : Character.MAX_VALUE;
    }

    static RegexAST parse(RegexSource source) {
        RegexParser parser = new RegexParser(source);
        RegexAST.Group root = parser.parseDisjunction(0);
        // parseDisjunction stops at any ')', so one left over at top level has no opening group.
        if (parser.index < parser.pattern.length()) {
            throw parser.error("unmatched ')'");
        }
        return new RegexAST(root, parser.groupCount, parser.unsupportedFeature);
    }

    private RegexSyntaxException error(String message) {
        return new RegexSyntaxException("Invalid regular expression: " + source + ": " + message);
    }

    private void unsupported(String feature) {
        // Keeps the first unsupported feature; later ones do not replace it.
        if (unsupportedFeature == null) {
            unsupportedFeature = feature;
        }
    }

    private boolean lookingAt(String prefix) {
        return pattern.startsWith(prefix, index);
    }

    private RegexAST.Group parseDisjunction(int groupIndex) {
        List<List<RegexAST.Term>> alternatives = new ArrayList<>();
        List<RegexAST.Term> sequence = new ArrayList<>();
        // Stops before a ')' without consuming it; parseGroup checks for it.
        while (index < pattern.length() && pattern.charAt(index) != ')') {
            if (pattern.charAt(index) == '|') {
                index++;
                alternatives.add(sequence);
                sequence = new ArrayList<>();
            } else {
                parseTerm(sequence);
            }
        }
        alternatives.add(sequence);
        return new RegexAST.Group(groupIndex, alternatives);
    }

    private void parseTerm(List<RegexAST.Term> sequence) {
        // Recorded before the atom, so that firstGroup up to groupCount afterwards are the groups
        // opened inside the atom, which each iteration resets.
        int firstGroup = groupCount;
        RegexAST.Term atom = parseAtom();
        int[] quantifier = null;
        if (lookingAt("*")) {
            quantifier = new int[]{0, -1};
        } else if (lookingAt("+")) {
            quantifier = new int[]{1, -1};
        } else if (lookingAt("?")) {
            quantifier = new int[]{0, 1};
        } else if (lookingAt("{")) {
            quantifier = parseBraceQuantifier();
            // Without unicode, a '{' that starts no valid quantifier is left unconsumed for the
            // next parseAtom, which reads it as a literal.
            if (quantifier == null && unicode) {
                throw error("incomplete quantifier");
            }
        }
        if (quantifier == null) {
            if (atom != null) {
                sequence.add(atom);
            }
            return;
        }
        // Consumes the quantifier's last character; parseBraceQuantifier left the index on the
        // '}'.
        index++;
        if (atom instanceof RegexAST.Assertion) {
            throw error("nothing to repeat");
        }
        if (quantifier[1] != -1 && quantifier[0] > quantifier[1]) {
            throw error("numbers out of order in {} quantifier");
        }
        boolean greedy = !lookingAt("?");
        if (!greedy) {
            index++;
        }
        // A null atom, such as a lookaround or a backreference, is quantified for syntax only and
        // then dropped.
        if (atom != null) {
            sequence.add(new RegexAST.Quantifier(atom, quantifier[0], quantifier[1], greedy, firstGroup, groupCount));
        }
    }

    /**
     * Parses {@code {n}}, {@code {n,}} or {@code {n,m}} and leaves the index on its last character; answers null and
     * leaves the index as it was where there is none.
     */
    private int[] parseBraceQuantifier() {
        // {3} gives [3, 3], {3,} gives [3, -1] and {2,5} gives [2, 5]; {,5} and {2,x} give null.
        int start = index;
        index++;
        int min = parseNumber();
        int max = min;
        if (min >= 0 && lookingAt(",")) {
            index++;
            max = lookingAt("}") ? -1 : parseNumber();
            // With no digits and no '}' after the comma, as in {2,x}, min -1 makes the check below
            // reject the whole thing.
            if (max == -1 && !lookingAt("}")) {
                min = -1;
            }
        }
        if (min < 0 || !lookingAt("}")) {
            index = start;
            return null;
        }
        return new int[]{min, max};
    }

    private int parseNumber() {
        int start = index;
        long value = 0;
        while (index < pattern.length() && Character.isDigit(pattern.charAt(index))) {
            // Clamped at Integer.MAX_VALUE, so a long run of digits cannot overflow; -1 means
            // there were no digits.
            value = Math.min(Integer.MAX_VALUE, value * 10 + pattern.charAt(index++) - '0');
        }
        return index == start ? -1 : (int) value;
    }

    private RegexAST.Term parseAtom() {
        int c = pattern.charAt(index++);
        switch (c) {
            case '^':
                return new RegexAST.Assertion(RegexAST.BEGIN);
            case '$':
                return new RegexAST.Assertion(RegexAST.END);
            case '.':
                // '.' is the negation of the line terminators, or of nothing under dotAll, in
                // which case it matches every character up to maxChar.
                return charTerm(flags.isDotAll() ? CharSet.EMPTY : CharSet.LINE_TERMINATORS, true);
            case '(':
                return parseGroup();
            case '[':
                return parseClass();
            case '*':
            case '+':
            case '?':
                throw error("nothing to repeat");
            case '{':
                // Steps back so that parseBraceQuantifier sees the '{'; a valid quantifier here
                // has no atom before it, and the index is restored on failure.
                index--;
                if (parseBraceQuantifier() != null) {
                    throw error("nothing to repeat");
                }
                index++;
                if (unicode) {
                    throw error("lone quantifier brackets");
                }
                // Without unicode, a lone '{', ']' or '}' falls out of the switch and becomes a
                // literal.
                break;
            case ']':
            case '}':
                if (unicode) {
                    throw error("lone quantifier brackets");
                }
                break;
            case '\\':
                return parseAtomEscape();
            default:
                c = literal(c);
        }
        return charTerm(CharSet.of(c, c), false);
    }

    private RegexAST.Term charTerm(CharSet set, boolean negated) {
        // Canonicalizes before negating, so under ignoreCase [^a] drops the canonical form of 'a',
        // and an input 'a', canonicalized in matching, is rejected.
        CharSet canonical = flags.isIgnoreCase() ? set.canonicalize(unicode) : set;
        return new RegexAST.CharTerm(negated ? canonical.invert(maxChar) : canonical);
    }

    private int literal(int c) {
        // Joins a surrogate pair in the pattern into one code point when either unicode or code
        // point reading is on.
        if ((unicode || source.readsCodePoints()) && Character.isHighSurrogate((char) c) && index < pattern.length() && Character.isLowSurrogate(pattern.charAt(index))) {
            return Character.toCodePoint((char) c, pattern.charAt(index++));
        }
        return c;
    }

    private RegexAST.Term parseGroup() {
        RegexAST.Term group = null;
        if (lookingAt("?:")) {
            index += 2;
            group = parseDisjunction(-1);
        } else if (lookingAt("?=") || lookingAt("?!")) {
            index += 2;
            unsupported("lookahead");
            parseDisjunction(-1);
        } else if (lookingAt("?<=") || lookingAt("?<!")) {
            index += 3;
            unsupported("lookbehind");
            parseDisjunction(-1);
        } else if (lookingAt("?<")) {
            int close = pattern.indexOf('>', index);
            // The name lies between '?<' and '>', and it must be nonempty and follow Java
            // identifier rules.
            if (close < 0 || !isGroupName(pattern.substring(index + 2, close))) {
                throw error("invalid capture group name");
            }
            index = close + 1;
            unsupported("named capture groups");
            group = parseDisjunction(groupCount++);
        } else if (lookingAt("?")) {
            throw error("invalid group");
        } else {
            group = parseDisjunction(groupCount++);
        }
        if (!lookingAt(")")) {
            throw error("unterminated group");
        }
        index++;
        return group;
    }

    private static boolean isGroupName(String name) {
        if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        return name.chars().allMatch(Character::isJavaIdentifierPart);
    }

    private RegexAST.Term parseAtomEscape() {
        if (lookingAt("b") || lookingAt("B")) {
            return new RegexAST.Assertion(pattern.charAt(index++) == 'b' ? RegexAST.WORD_BOUNDARY : RegexAST.NOT_WORD_BOUNDARY);
        }
        // \1 to \9 and \k<name> are consumed as backreferences; parseTerm drops the null result.
        if (index < pattern.length() && pattern.charAt(index) >= '1' && pattern.charAt(index) <= '9' || lookingAt("k<")) {
            unsupported("backreferences");
            if (lookingAt("k<")) {
                int close = pattern.indexOf('>', index);
                if (close < 0) {
                    throw error("invalid named reference");
                }
                index = close + 1;
            } else {
                while (index < pattern.length() && Character.isDigit(pattern.charAt(index))) {
                    index++;
                }
            }
            return null;
        }
        int c = parseEscape(false);
        // c < 0 means a class escape, whose set and negation parseEscape left in the fields.
        return c < 0 ? charTerm(classEscape, classEscapeNegated) : charTerm(CharSet.of(c, c), false);
    }

    /**
     * Parses the escape after a backslash: answers its character, or -1 for a class escape such as {@code \d}, whose
     * set it leaves in {@link #classEscape}.
     */
    private int parseEscape(boolean inClass) {
        if (index >= pattern.length()) {
            throw error("\\ at end of pattern");
        }
        char c = pattern.charAt(index++);
        switch (c) {
            case 'd':
            case 'D':
            case 'w':
            case 'W':
            case 's':
            case 'S':
                // Upper-case letters negate, as in \D, \W and \S.
                char lower = Character.toLowerCase(c);
                classEscape = lower == 'd' ? CharSet.DIGITS : lower == 'w' ? CharSet.word(flags) : CharSet.SPACE;
                classEscapeNegated = lower != c;
                return -1;
            case 'p':
            case 'P':
                int close = pattern.indexOf('}', index);
                // Accepted only in unicode mode with a {Name} or {Name=Value} form; otherwise 'p'
                // falls to the identity-escape rules below.
                if (unicode && lookingAt("{") && close > 0 && pattern.substring(index + 1, close).matches("[A-Za-z_]+(=[A-Za-z0-9_]+)?")) {
                    index = close + 1;
                    unsupported("Unicode property escapes");
                    classEscape = CharSet.EMPTY;
                    classEscapeNegated = c == 'P';
                    return -1;
                }
                break;
            case 't':
                return '\t';
            case 'n':
                return '\n';
            case 'v':
                return 0x0b;
            case 'f':
                return '\f';
            case 'r':
                return '\r';
            case 'b':
                if (inClass) {
                    return '\b';
                }
                break;
            case '-':
                if (inClass) {
                    return '-';
                }
                break;
            case 'c':
                // (c | 0x20) lower-cases an ASCII letter for the range test, and % 32 gives its
                // control code: \cJ is 74 % 32 = 10.
                if (index < pattern.length() && (pattern.charAt(index) | 0x20) >= 'a' && (pattern.charAt(index) | 0x20) <= 'z') {
                    return pattern.charAt(index++) % 32;
                }
                if (!unicode) {
                    // Without unicode, an invalid \c stands for a backslash, and the 'c' is read
                    // again as a literal.
                    index--;
                    return '\\';
                }
                break;
            case 'x':
                int hex = parseHex(2);
                if (hex >= 0) {
                    return hex;
                }
                break;
            case 'u':
                int unicodeEscape = parseUnicodeEscape();
                if (unicodeEscape >= 0) {
                    return unicodeEscape;
                }
                break;
            case '0':
                // \0 is NUL only when no digit follows; otherwise it falls through to the octal
                // rule below.
                if (index >= pattern.length() || !Character.isDigit(pattern.charAt(index))) {
                    return 0;
                }
                break;
            default:
                break;
        }
        if (unicode) {
            if (SYNTAX_CHARACTERS.indexOf(c) < 0) {
                throw error("invalid escape");
            }
        } else if (c >= '0' && c <= '7') {
            int value = c - '0';
            while (index < pattern.length() && pattern.charAt(index) >= '0' && pattern.charAt(index) <= '7' && value * 8 + pattern.charAt(index) - '0' <= 0377) {
                value = value * 8 + pattern.charAt(index++) - '0';
            }
            return value;
        }
        // Any other character escapes to itself; for example, x without two hex digits outside
        // unicode mode.
        return c;
    }

    private int parseHex(int digits) {
        // Answers -1 and consumes nothing if fewer than digits characters remain or one of them is
        // not hex; only a full read advances the index.
        if (index + digits > pattern.length()) {
            return -1;
        }
        int value = 0;
        for (int i = 0; i < digits; i++) {
            int digit = Character.digit(pattern.charAt(index + i), 16);
            if (digit < 0) {
                return -1;
            }
            value = value * 16 + digit;
        }
        index += digits;
        return value;
    }

    private int parseUnicodeEscape() {
        if (unicode && lookingAt("{")) {
            int close = pattern.indexOf('}', index);
            // Skips the '{'. From 1 to 6 digits up to U+10FFFF are allowed, and anything else, an
            // unclosed brace included, is an error.
            int start = ++index;
            int value = close > start && close - start <= 6 ? parseHex(close - start) : -1;
            if (value < 0 || value > Character.MAX_CODE_POINT) {
                throw error("invalid unicode escape");
            }
            index = close + 1;
            return value;
        }
        int value = parseHex(4);
        if (value >= 0 && Character.isHighSurrogate((char) value) && (unicode || source.readsCodePoints()) && lookingAt("\\u")) {
            int start = index;
            index += 2;
            int low = parseHex(4);
            if (low >= 0 && Character.isLowSurrogate((char) low)) {
                return Character.toCodePoint((char) value, (char) low);
            }
            index = start;
        }
        // -1 here, meaning fewer than four hex digits, makes parseEscape read 'u' as an identity
        // escape outside unicode mode and fail inside it.
        return value;
    }

    private RegexAST.Term parseClass() {
        boolean negated = lookingAt("^");
        if (negated) {
            index++;
        }
        CharSet set = CharSet.EMPTY;
        while (true) {
            if (index >= pattern.length()) {
                throw error("unterminated character class");
            }
            if (lookingAt("]")) {
                index++;
                return charTerm(set, negated);
            }
            int lo = parseClassAtom();
            // loSet is taken now, since parsing hi may overwrite classEscape.
            CharSet loSet = lo < 0 ? classEscapeSet() : CharSet.of(lo, lo);
            // A '-' just before ']' is no range operator; the next pass reads it as a literal.
            if (lookingAt("-") && index + 1 < pattern.length() && pattern.charAt(index + 1) != ']') {
                index++;
                int hi = parseClassAtom();
                if (lo < 0 || hi < 0) {
                    if (unicode) {
                        throw error("invalid character class");
                    }
                    // Without unicode, a class escape at either end makes no range: both sides and
                    // the '-' itself join the set, so [\d-z] holds the digits, '-' and 'z'.
                    set = set.union(loSet).union(CharSet.of('-', '-')).union(hi < 0 ? classEscapeSet() : CharSet.of(hi, hi));
                } else if (lo > hi) {
                    throw error("range out of order in character class");
                } else {
                    set = set.union(CharSet.of(lo, hi));
                }
            } else {
                set = set.union(loSet);
            }
        }
    }

    private int parseClassAtom() {
        int c = pattern.charAt(index++);
        return c == '\\' ? parseEscape(true) : literal(c);
    }

    private CharSet classEscapeSet() {
        // Negated escapes such as \D are inverted up to maxChar here, before charTerm
        // canonicalizes the whole class.
        return classEscapeNegated ? classEscape.invert(maxChar) : classEscape;
    }
}

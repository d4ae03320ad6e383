/*
 * Top-level object handed out by RegexEngineBuilder. Executing it turns 1 to 3 arguments into
 * strings and builds a RegexSource. It parses that source at once, only to learn the capture-group
 * count, and wraps compiler, source and count in a RegexObject whose compilation waits until first
 * use. The single member validate is both readable, yielding a ValidateMethod, and invocable. Both
 * routes run the same static validate, which parses and answers true or lets the parser's
 * exception propagate.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.regex.runtime.nodes.StringEqualsNode;
import com.oracle.truffle.regex.runtime.nodes.ToStringNode;

/**
 * Executable with {@code (pattern [, flags [, encoding]])}; answers a {@link RegexObject}. Its member
 * {@code validate} checks the same arguments' syntax.
 */
@ExportLibrary(InteropLibrary.class)
public final class RegexEngine extends AbstractConstantKeysObject {

    /**
     * One name shared by readMemberImpl, isMemberInvocable and invokeMember.
     */
    static final String PROP_VALIDATE = "validate";

    /**
     * The only key, so getMembers lists just validate.
     */
    private static final KeysArray KEYS = new KeysArray(PROP_VALIDATE);

    private final RegexCompiler compiler;

    RegexEngine(RegexCompiler compiler) {
        this.compiler = compiler;
    }

    @Override
    protected KeysArray getKeys() {
        return KEYS;
    }

    @Override
    protected Object readMemberImpl(String symbol) throws UnknownIdentifierException {
        if (PROP_VALIDATE.equals(symbol)) {
            // A fresh ValidateMethod on every read; it has no fields, so all instances behave the
            // same.
            return new ValidateMethod();
        }
        throw UnknownIdentifierException.create(symbol);
    }

    @ExportMessage
    boolean isExecutable() {
        return true;
    }

    @ExportMessage
    Object execute(Object[] args, @Cached ToStringNode patternToStringNode, @Cached ToStringNode flagsToStringNode, @Cached ToStringNode encodingToStringNode)
                    throws ArityException, UnsupportedTypeException {
        RegexSource source = createSource(args, patternToStringNode, flagsToStringNode, encodingToStringNode);
        // The parse result is used only for its group count and then dropped; compilation happens
        // later, on the RegexObject's first exec or execBytes.
        return new RegexObject(compiler, source, parse(source).getNumberOfCaptureGroups());
    }

    @ExportMessage
    boolean isMemberInvocable(String member, @Cached StringEqualsNode isValidatePropNode) {
        // Only validate is invocable, matching the single readable key.
        return isValidatePropNode.execute(member, PROP_VALIDATE);
    }

    @ExportMessage
    Object invokeMember(String member, Object[] args, @Cached StringEqualsNode isValidatePropNode, @Cached ToStringNode patternToStringNode, @Cached ToStringNode flagsToStringNode,
                    @Cached ToStringNode encodingToStringNode) throws UnknownIdentifierException, ArityException, UnsupportedTypeException {
        // Rechecked here because an interop caller may invoke without first asking
        // isMemberInvocable.
        if (!isValidatePropNode.execute(member, PROP_VALIDATE)) {
            throw UnknownIdentifierException.create(member);
        }
        return validate(args, patternToStringNode, flagsToStringNode, encodingToStringNode);
    }

    @Override
    public Object toDisplayString(boolean allowSideEffects) {
        return "TRegexEngine";
    }

    private static RegexSource createSource(Object[] args, ToStringNode patternToStringNode, ToStringNode flagsToStringNode, ToStringNode encodingToStringNode)
                    throws ArityException, UnsupportedTypeException {
        if (args.length < 1 || args.length > 3) {
            // Example: no arguments or four arguments throw with the accepted range 1 to 3 and the
            // actual count.
            throw ArityException.create(1, 3, args.length);
        }
        String pattern = patternToStringNode.execute(args[0]);
        // A missing flags argument becomes an empty string and a missing encoding becomes null,
        // which RegexSource receives unchanged; ("a+") gives flags "" and encoding null.
        String flags = args.length > 1 ? flagsToStringNode.execute(args[1]) : "";
        String encoding = args.length > 2 ? encodingToStringNode.execute(args[2]) : null;
        return newSource(pattern, flags, encoding);
    }

    /**
     * Object construction kept behind a boundary so partial evaluation stops here.
     */
    @TruffleBoundary
    private static RegexSource newSource(String pattern, String flags, String encoding) {
        return new RegexSource(pattern, flags, encoding);
    }

    /**
     * Parsing is likewise kept out of compiled code.
     */
    @TruffleBoundary
    private static RegexAST parse(RegexSource source) {
        return RegexParser.parse(source);
    }

    private static boolean validate(Object[] args, ToStringNode patternToStringNode, ToStringNode flagsToStringNode, ToStringNode encodingToStringNode)
                    throws ArityException, UnsupportedTypeException {
        // The AST is discarded; only a thrown syntax error matters, and success always yields
        // true.
        parse(createSource(args, patternToStringNode, flagsToStringNode, encodingToStringNode));
        return true;
    }

    /**
     * The callable that reading validate returns; executing it takes the same arguments and path
     * as invoking validate as a member.
     */
    @ExportLibrary(InteropLibrary.class)
    public static final class ValidateMethod extends AbstractRegexObject {

        @ExportMessage
        boolean isExecutable() {
            return true;
        }

        @ExportMessage
        Object execute(Object[] args, @Cached ToStringNode patternToStringNode, @Cached ToStringNode flagsToStringNode, @Cached ToStringNode encodingToStringNode)
                        throws ArityException, UnsupportedTypeException {
            return validate(args, patternToStringNode, flagsToStringNode, encodingToStringNode);
        }

        @Override
        public Object toDisplayString(boolean allowSideEffects) {
            return "TRegexEngine.validate";
        }
    }
}

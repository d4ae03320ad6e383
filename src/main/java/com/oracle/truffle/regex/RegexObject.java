/*
 * A pattern whose source, compiler and capture-group count are held here and exposed as the
 * readable members pattern, flags and groupCount. invokeMember requires exactly two arguments. It
 * first gets the compiled form through GetCompiledRegexNode, which compiles on first use and
 * stores the result in compiledRegex. It then converts fromIndex to long, and InvokeCacheNode
 * checks the input's type and runs the compiled form. A failed compile stores nothing, so the next
 * invocation tries again.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.regex.runtime.nodes.DispatchNode;
import com.oracle.truffle.regex.runtime.nodes.ExpectByteArrayHostObjectNode;
import com.oracle.truffle.regex.runtime.nodes.ToLongNode;

/**
 * A compiled regex: readable {@code pattern}, {@code flags} and {@code groupCount}; invocable
 * {@code exec(input, fromIndex)} on a string and {@code execBytes(input, fromIndex)} on a byte array. Its compiled form
 * is made on first use and kept.
 */
@ExportLibrary(InteropLibrary.class)
public final class RegexObject extends AbstractConstantKeysObject {

    static final String PROP_PATTERN = "pattern";
    static final String PROP_FLAGS = "flags";
    static final String PROP_GROUP_COUNT = "groupCount";
    static final String PROP_EXEC = "exec";
    static final String PROP_EXEC_BYTES = "execBytes";

    /**
     * exec and execBytes are not listed: getMembers reports only data members, and the invocable
     * names are answered by IsInvocableCacheNode.
     */
    private static final KeysArray KEYS = new KeysArray(PROP_PATTERN, PROP_FLAGS, PROP_GROUP_COUNT);

    private final RegexCompiler compiler;
    private final RegexSource source;
    /**
     * Computed by RegexEngine from its eager parse; per RegexAST it includes group 0.
     */
    private final int numberOfCaptureGroups;
    /**
     * Null until the first successful compile.
     */
    private Object compiledRegex;

    RegexObject(RegexCompiler compiler, RegexSource source, int numberOfCaptureGroups) {
        this.compiler = compiler;
        this.source = source;
        this.numberOfCaptureGroups = numberOfCaptureGroups;
    }

    @Override
    protected KeysArray getKeys() {
        return KEYS;
    }

    @Override
    protected Object readMemberImpl(String symbol) throws UnknownIdentifierException {
        switch (symbol) {
            case PROP_PATTERN:
                return source.getPattern();
            case PROP_FLAGS:
                // Flags are returned as their text form, the same string the fallback compiler
                // receives.
                return source.getFlags().toString();
            case PROP_GROUP_COUNT:
                return numberOfCaptureGroups;
            default:
                throw UnknownIdentifierException.create(symbol);
        }
    }

    /**
     * The boundary keeps the compiler call out of partially evaluated code.
     */
    @TruffleBoundary
    Object getCompiledRegex() throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        if (compiledRegex == null) {
            compiledRegex = compiler.compile(source);
        }
        return compiledRegex;
    }

    @ExportMessage
    boolean isMemberInvocable(String member, @Cached IsInvocableCacheNode cache) {
        return cache.execute(member);
    }

    @ExportMessage
    Object invokeMember(String member, Object[] args, @Cached ToLongNode toLongNode, @Cached GetCompiledRegexNode getCompiledRegexNode, @Cached InvokeCacheNode invokeCache)
                    throws UnknownIdentifierException, ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // Example: exec("abc") throws with expected range 2 to 2 and actual 1, before anything is
        // compiled.
        if (args.length != 2) {
            throw ArityException.create(2, 2, args.length);
        }
        // Java evaluates arguments left to right, so compilation happens before fromIndex is
        // converted and before the member name is checked; an unknown name with two arguments
        // still triggers the first compile.
        return invokeCache.execute(member, getCompiledRegexNode.execute(this), args[0], toLongNode.execute(args[1]));
    }

    @Override
    public Object toDisplayString(boolean allowSideEffects) {
        return "TRegex " + source;
    }

    /**
     * Uncached generation lets the library's uncached invokeMember use this node.
     */
    @GenerateUncached
    abstract static class IsInvocableCacheNode extends Node {

        abstract boolean execute(String symbol);

        @Specialization
        static boolean isInvocable(String symbol) {
            return PROP_EXEC.equals(symbol) || PROP_EXEC_BYTES.equals(symbol);
        }
    }

    @GenerateUncached
    abstract static class GetCompiledRegexNode extends Node {

        abstract Object execute(RegexObject receiver) throws UnsupportedTypeException, ArityException, UnsupportedMessageException;

        @Specialization
        static Object getCompiledRegex(RegexObject receiver) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
            return receiver.getCompiledRegex();
        }
    }

    /**
     * Runs {@code exec} or {@code execBytes} on the compiled regex: TRegex's own call target, or through interop the
     * object a fallback compiler returned.
     */
    @GenerateUncached
    abstract static class InvokeCacheNode extends Node {

        abstract Object execute(String symbol, Object compiledRegex, Object input, long fromIndex)
                        throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException;

        /**
         * Checks the input's type first, then dispatches on what the compiled form is.
         */
        @Specialization
        static Object invoke(String symbol, Object compiledRegex, Object input, long fromIndex, @Cached ExpectByteArrayHostObjectNode expectByteArrayNode, @Cached DispatchNode dispatchNode,
                        @CachedLibrary(limit = "1") InteropLibrary compiledRegexes) throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException {
            Object subject;
            if (PROP_EXEC.equals(symbol)) {
                // Only an actual java.lang.String is accepted; any other value is rejected here.
                if (!(input instanceof String)) {
                    throw UnsupportedTypeException.create(new Object[]{input}, "exec expects a string");
                }
                subject = input;
            } else if (PROP_EXEC_BYTES.equals(symbol)) {
                // The helper node answers null when the input is not a byte-array host object.
                subject = expectByteArrayNode.execute(input);
                if (subject == null) {
                    throw UnsupportedTypeException.create(new Object[]{input}, "execBytes expects a byte array");
                }
            } else {
                throw UnknownIdentifierException.create(symbol);
            }
            // A CallTarget comes from TRegex's own compiler and goes through DispatchNode; any
            // other object came from the fallback and is executed through interop with the same
            // two arguments.
            if (compiledRegex instanceof CallTarget) {
                return dispatchNode.execute((CallTarget) compiledRegex, subject, fromIndex);
            }
            return compiledRegexes.execute(compiledRegex, subject, fromIndex);
        }
    }
}

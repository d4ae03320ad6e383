/*
 * Exposes a regex match result to other languages through Truffle interop. Reading isMatch gives a
 * boolean, and reading getStart or getEnd gives a small executable object bound to this result.
 * Invoking getStart or getEnd directly as a member takes a shorter path: invokeMember turns the
 * one argument into a group number and hands it to InvokeCacheNode, which dispatches by name to
 * RegexResultGetStartNode or RegexResultGetEndNode. Both paths share groupNumber for the arity
 * check and conversion, so they accept and reject the same arguments.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.ValueProfile;
import com.oracle.truffle.regex.AbstractConstantKeysObject;
import com.oracle.truffle.regex.AbstractRegexObject;
import com.oracle.truffle.regex.KeysArray;
import com.oracle.truffle.regex.runtime.nodes.ToIntNode;

/**
 * The result of one {@code exec}: whether it matched, and the start and end of each capture group.
 */
@ExportLibrary(InteropLibrary.class)
public abstract class RegexResult extends AbstractConstantKeysObject {

    static final String PROP_IS_MATCH = "isMatch";
    static final String PROP_GET_START = "getStart";
    static final String PROP_GET_END = "getEnd";

    private static final KeysArray KEYS = new KeysArray(PROP_IS_MATCH, PROP_GET_START, PROP_GET_END);

    @Override
    protected KeysArray getKeys() {
        return KEYS;
    }

    @Override
    protected Object readMemberImpl(String symbol) throws UnknownIdentifierException {
        // Only these three names are readable; any other name throws UnknownIdentifierException
        // rather than returning null.
        switch (symbol) {
            case PROP_IS_MATCH:
                // An identity test against the singleton, so every other subclass counts as a
                // match, including lazy results whose start is not yet computed.
                return this != NoMatchResult.getInstance();
            case PROP_GET_START:
                return new RegexResultGetStartMethod(this);
            case PROP_GET_END:
                return new RegexResultGetEndMethod(this);
            default:
                throw UnknownIdentifierException.create(symbol);
        }
    }

    @ExportMessage
    boolean isMemberInvocable(String member, @Cached IsInvocableCacheNode cache, @SuppressWarnings("unused") @Cached("createIdentityProfile()") ValueProfile receiverProfile) {
        // Only getStart and getEnd are invocable; isMatch is readable but is a boolean, not a
        // method.
        return cache.execute(member);
    }

    @ExportMessage
    Object invokeMember(String member, Object[] args, @Cached ToIntNode toIntNode, @Cached InvokeCacheNode invokeCache, @Cached("createIdentityProfile()") ValueProfile receiverProfile)
                    throws UnknownIdentifierException, ArityException, UnsupportedTypeException {
        // groupNumber runs before the member name is looked at, so an unknown member called with
        // two arguments reports ArityException, not UnknownIdentifierException. The identity
        // profile lets a call site that always sees the same result object treat it as a constant.
        return invokeCache.execute(receiverProfile.profile(this), member, groupNumber(args, toIntNode));
    }

    @Override
    public Object toDisplayString(boolean allowSideEffects) {
        return "TRegexResult";
    }

    /**
     * The group number, the one argument of {@code getStart} and {@code getEnd}.
     */
    static int groupNumber(Object[] args, ToIntNode toIntNode) throws ArityException, UnsupportedTypeException {
        // Exactly one argument; for two arguments ArityException.create(1, 1, 2) reports the
        // expected range 1 to 1 and the count received.
        if (args.length != 1) {
            throw ArityException.create(1, 1, args.length);
        }
        return toIntNode.execute(args[0]);
    }

    /**
     * The index at {@code i} of start and end indices, group by group; -1 where the group does not exist.
     */
    static int getIndex(int[] indices, int i) {
        // Indices hold a start and an end for each group in turn, so with {3, 7, 4, 6} group 1
        // starts at index 2, value 4. A position past the array or below 0, as for a group the
        // pattern lacks, gives -1 instead of throwing.
        return i >= 0 && i < indices.length ? indices[i] : -1;
    }

    @GenerateUncached
    abstract static class IsInvocableCacheNode extends Node {

        abstract boolean execute(String symbol);

        @Specialization
        static boolean isInvocable(String symbol) {
            // The same two names that InvokeCacheNode.invoke accepts; a name added there must be
            // added here too, or it is invocable but reported as not.
            return PROP_GET_START.equals(symbol) || PROP_GET_END.equals(symbol);
        }
    }

    @GenerateUncached
    abstract static class InvokeCacheNode extends Node {

        abstract int execute(RegexResult receiver, String symbol, int groupNumber) throws UnknownIdentifierException;

        @Specialization
        static int invoke(RegexResult receiver, String symbol, int groupNumber, @Cached RegexResultGetStartNode getStartNode, @Cached RegexResultGetEndNode getEndNode) throws UnknownIdentifierException {
            if (PROP_GET_START.equals(symbol)) {
                return getStartNode.execute(receiver, groupNumber);
            }
            if (PROP_GET_END.equals(symbol)) {
                return getEndNode.execute(receiver, groupNumber);
            }
            throw UnknownIdentifierException.create(symbol);
        }
    }

    /**
     * Base for the objects readMemberImpl returns; each keeps the result it was read from, so
     * executing it later still answers for that result.
     */
    abstract static class RegexResultMethod extends AbstractRegexObject {

        final RegexResult result;

        RegexResultMethod(RegexResult result) {
            this.result = result;
        }

        @ExportMessage
        boolean isExecutable() {
            return true;
        }
    }

    @ExportLibrary(InteropLibrary.class)
    public static final class RegexResultGetStartMethod extends RegexResultMethod {

        RegexResultGetStartMethod(RegexResult result) {
            super(result);
        }

        @ExportMessage
        int execute(Object[] args, @Cached ToIntNode toIntNode, @Cached RegexResultGetStartNode getStartNode) throws ArityException, UnsupportedTypeException {
            // Goes through groupNumber, so a direct invokeMember and a call on this object check
            // arity and convert the argument the same way.
            return getStartNode.execute(result, groupNumber(args, toIntNode));
        }

        @Override
        public Object toDisplayString(boolean allowSideEffects) {
            return "TRegexResult.getStart";
        }
    }

    @ExportLibrary(InteropLibrary.class)
    public static final class RegexResultGetEndMethod extends RegexResultMethod {

        RegexResultGetEndMethod(RegexResult result) {
            super(result);
        }

        @ExportMessage
        int execute(Object[] args, @Cached ToIntNode toIntNode, @Cached RegexResultGetEndNode getEndNode) throws ArityException, UnsupportedTypeException {
            return getEndNode.execute(result, groupNumber(args, toIntNode));
        }

        @Override
        public Object toDisplayString(boolean allowSideEffects) {
            return "TRegexResult.getEnd";
        }
    }
}

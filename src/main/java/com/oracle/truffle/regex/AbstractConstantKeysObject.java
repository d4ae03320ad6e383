/*
 * Exposes a fixed list of member names from each subclass through interop: getKeys supplies the
 * names that getMembers reports and isMemberReadable checks, and readMemberImpl produces the value
 * for a name. Both isMemberReadable and readMember cache up to 8 symbols by reference identity
 * first. Past that they switch to up to 8 cached by equals, and finally to a generic form that
 * does the work on every call. The cached readability answer is stored per symbol and does not
 * depend on the receiver. A cached read still calls readMemberImpl on each access.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * An object whose readable members are a fixed set of names per class.
 */
@ExportLibrary(InteropLibrary.class)
public abstract class AbstractConstantKeysObject extends AbstractRegexObject {

    /**
     * The same array serves as the getMembers result and as the set that decides readability, so a
     * name absent here is never reported readable.
     */
    protected abstract KeysArray getKeys();

    /**
     * Receives the symbol exactly as requested; an override should throw
     * UnknownIdentifierException for any name it does not serve.
     */
    protected abstract Object readMemberImpl(String symbol) throws UnknownIdentifierException;

    @ExportMessage
    public final boolean hasMembers() {
        return true;
    }

    @ExportMessage
    public final Object getMembers(@SuppressWarnings("unused") boolean includeInternal) {
        // includeInternal is ignored, so internal and public member listings are identical.
        return getKeys();
    }

    @ExportMessage
    public static final class IsMemberReadable {

        private IsMemberReadable() {
        }

        /**
         * Holds up to 8 distinct String instances compared by ==; the readability answer for each
         * is computed once through isReadable when the entry is created, so later hits return the
         * stored boolean without scanning the keys.
         */
        @Specialization(guards = "symbol == cachedSymbol", limit = "8")
        public static boolean cacheIdentity(@SuppressWarnings("unused") AbstractConstantKeysObject receiver, @SuppressWarnings("unused") String symbol,
                        @SuppressWarnings("unused") @Cached("symbol") String cachedSymbol, @Cached("isReadable(receiver, cachedSymbol)") boolean result) {
            return result;
        }

        /**
         * A ninth distinct instance makes this replace the identity cache, so equal strings from
         * different sources share one entry; once it exceeds 8 entries too, calls fall through to
         * the generic isReadable.
         */
        @Specialization(guards = "symbol.equals(cachedSymbol)", limit = "8", replaces = "cacheIdentity")
        public static boolean cacheEquals(@SuppressWarnings("unused") AbstractConstantKeysObject receiver, @SuppressWarnings("unused") String symbol,
                        @SuppressWarnings("unused") @Cached("symbol") String cachedSymbol, @Cached("isReadable(receiver, cachedSymbol)") boolean result) {
            return result;
        }

        @Specialization(replaces = "cacheEquals")
        public static boolean isReadable(AbstractConstantKeysObject receiver, String symbol) {
            // Generic path: every call asks the keys array directly.
            return receiver.getKeys().contains(symbol);
        }
    }

    @ExportMessage
    public static final class ReadMember {

        private ReadMember() {
        }

        /**
         * Only the symbol is cached here; the read itself still reaches readMemberImpl on each
         * call, given the cached string rather than the incoming one.
         */
        @Specialization(guards = "symbol == cachedSymbol", limit = "8")
        public static Object readIdentity(AbstractConstantKeysObject receiver, @SuppressWarnings("unused") String symbol, @Cached("symbol") String cachedSymbol) throws UnknownIdentifierException {
            return read(receiver, cachedSymbol);
        }

        @Specialization(guards = "symbol.equals(cachedSymbol)", limit = "8", replaces = "readIdentity")
        public static Object readEquals(AbstractConstantKeysObject receiver, @SuppressWarnings("unused") String symbol, @Cached("symbol") String cachedSymbol) throws UnknownIdentifierException {
            return read(receiver, cachedSymbol);
        }

        @Specialization(replaces = "readEquals")
        public static Object read(AbstractConstantKeysObject receiver, String symbol) throws UnknownIdentifierException {
            // Final fallback, reached after both caches are exceeded or replaced.
            return receiver.readMemberImpl(symbol);
        }
    }
}

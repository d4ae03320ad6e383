/*
 * Plugs RegexResult objects into Truffle's InteropLibrary protocol by registering an export that
 * creates one of two library implementations. Cached is a self-specializing node: its state_ bits
 * record which strategies have run, and its exclude_ bits record strategies it has given up.
 * isMemberReadable and readMember each move from a reference-identity symbol cache to an equals
 * cache to an uncached generic call as distinct symbols pile up. Uncached forwards every message
 * straight to the receiver with uncached helpers. All specialization runs under the library lock
 * after the compiled code is invalidated, and the fast paths only read state_ and the cache lists.
 */
package com.oracle.truffle.regex.result;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.ValueProfile;
import com.oracle.truffle.regex.AbstractConstantKeysObject;
import com.oracle.truffle.regex.AbstractRegexObject;
import com.oracle.truffle.regex.runtime.nodes.ToIntNode;
import com.oracle.truffle.regex.runtime.nodes.ToIntNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexResult.class)
final class RegexResultGen {

    private RegexResultGen() {
    }

    /**
     * Used only inside the accepts assertions, to check that an accepted receiver does not also
     * ask for dynamic dispatch, which this fixed-class export would bypass.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(RegexResult.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            // Binds the InteropLibrary messages to the RegexResult receiver class; both factory
            // methods below assume the receiver is of that type.
            super(InteropLibrary.class, RegexResult.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverValue) {
            // The uncached library keeps no per-receiver state beyond the receiver's class, so one
            // instance can serve any receiver of that exact class.
            assert receiverValue instanceof RegexResult;
            return new Uncached(receiverValue);
        }

        @Override
        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof RegexResult;
            // Each cached instance starts with state_ at zero and specializes lazily on first use
            // of each message.
            return new Cached(receiverValue);
        }

        @GeneratedBy(RegexResult.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Child nodes stay null until their message's state bit is set; the specialize methods
             * adopt them with insert so they join this library's node tree.
             */
            @Child private RegexResult.IsInvocableCacheNode isMemberInvocableNode__cache_;
            @Child private ToIntNode invokeMemberNode__toIntNode_;
            @Child private RegexResult.InvokeCacheNode invokeMemberNode__invokeCache_;
            // Bits 0-2: isMemberReadable specializations, bits 3-5: readMember, bit 6: isMemberInvocable, bit 7: invokeMember.
            @CompilationFinal private volatile int state_;
            /**
             * Bit 0 disables the isMemberReadable identity cache and bit 1 disables its equals
             * cache. Bit 2 disables the readMember identity cache and bit 3 disables its equals
             * cache. Only the specialize methods set these bits, and nothing here clears them, so
             * a node only moves toward more generic paths.
             */
            @CompilationFinal private volatile int exclude_;
            /**
             * Shared by isMemberInvocable and invokeMember; whichever specializes first creates
             * the identity profile, and the other reuses it.
             */
            @CompilationFinal private ValueProfile receiverProfile;
            /**
             * Heads of singly linked cache lists. A new entry is pushed at the head, so the newest
             * symbol is checked first. Each list holds at most eight entries.
             */
            @CompilationFinal private IsMemberReadableCacheIdentityData isMemberReadable_cacheIdentity_cache;
            @CompilationFinal private IsMemberReadableCacheEqualsData isMemberReadable_cacheEquals_cache;
            @CompilationFinal private ReadMemberReadIdentityData readMember_readIdentity_cache;
            @CompilationFinal private ReadMemberReadEqualsData readMember_readEquals_cache;
            /**
             * The exact receiver class seen at creation. accepts compares classes with ==, so a
             * subclass instance is rejected, and castExact below relies on that exact match.
             */
            private final Class<? extends RegexResult> receiverClass_;

            Cached(Object receiverValue) {
                this.receiverClass_ = ((RegexResult) receiverValue).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Accepting only the exact class lets a caller pick another library instance for
                // any other receiver type.
                return receiver.getClass() == this.receiverClass_;
            }

            public boolean hasLanguage(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // castExact tells the compiler the precise class, so the delegated call can be
                // devirtualized.
                return CompilerDirectives.castExact(receiver_, this.receiverClass_).hasLanguage();
            }

            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver_, this.receiverClass_).getLanguage();
            }

            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver_, this.receiverClass_).toDisplayString(allowSideEffects);
            }

            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheIdentityData {

                @CompilationFinal IsMemberReadableCacheIdentityData next_;
                @CompilationFinal String cachedSymbol_;
                /**
                 * The answer of isReadable for cachedSymbol_, computed once when the entry is
                 * created and returned from then on without asking the receiver again.
                 */
                @CompilationFinal boolean result_;

                IsMemberReadableCacheIdentityData(IsMemberReadableCacheIdentityData next) {
                    this.next_ = next;
                }
            }

            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheEqualsData {

                @CompilationFinal IsMemberReadableCacheEqualsData next_;
                @CompilationFinal String cachedSymbol_;
                @CompilationFinal boolean result_;

                IsMemberReadableCacheEqualsData(IsMemberReadableCacheEqualsData next) {
                    this.next_ = next;
                }
            }

            /**
             * ExplodeLoop unrolls the cache-list walks in compiled code; this is workable because
             * each list is capped at eight entries.
             */
            @ExplodeLoop
            public boolean isMemberReadable(Object receiver_, String symbol) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexResult r = CompilerDirectives.castExact(receiver_, this.receiverClass_);
                int state = this.state_;
                // Bits 0-2 belong to this message. If none is set, nothing is specialized yet and
                // control falls straight to the slow path.
                if ((state & 0b111) != 0) {
                    if ((state & 0b1) != 0) {
                        for (IsMemberReadableCacheIdentityData s0_ = this.isMemberReadable_cacheIdentity_cache; s0_ != null; s0_ = s0_.next_) {
                            // This is reference comparison, so it hits only when the caller passes
                            // the same String instance, which is typical for constant member
                            // names.
                            if (symbol == s0_.cachedSymbol_) {
                                return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(r, symbol, s0_.cachedSymbol_, s0_.result_);
                            }
                        }
                    }
                    if ((state & 0b10) != 0) {
                        for (IsMemberReadableCacheEqualsData s1_ = this.isMemberReadable_cacheEquals_cache; s1_ != null; s1_ = s1_.next_) {
                            if (symbol.equals(s1_.cachedSymbol_)) {
                                return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(r, symbol, s1_.cachedSymbol_, s1_.result_);
                            }
                        }
                    }
                    // The generic state is only reached after both caches are dropped, so it asks
                    // the receiver on every call.
                    if ((state & 0b100) != 0) {
                        return AbstractConstantKeysObject.IsMemberReadable.isReadable(r, symbol);
                    }
                }
                // A miss means the compiled code no longer matches the node's state, so it is
                // invalidated before the state changes under the lock.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return isMemberReadableAndSpecialize(r, symbol);
            }

            /**
             * Runs with the lock held, so it re-reads state_ and exclude_ in case another thread
             * specialized first. It tries the identity cache, then the equals cache, then the
             * generic read. Example: with eight identity entries already present and a ninth
             * distinct String instance arriving, count0_ reaches 8 and no entry is added. The
             * equals branch then adds an entry, sets exclude bit 0, drops the identity list and
             * swaps state bit 0 for bit 1.
             */
            private boolean isMemberReadableAndSpecialize(AbstractConstantKeysObject r, String symbol) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    int exclude = this.exclude_;
                    int count0_ = 0;
                    if ((exclude & 0b1) == 0) {
                        IsMemberReadableCacheIdentityData s0_ = this.isMemberReadable_cacheIdentity_cache;
                        if ((state & 0b1) != 0) {
                            // The walk runs only if the identity state is active; otherwise s0_ is
                            // the null head and a first entry is created.
                            while (s0_ != null && symbol != s0_.cachedSymbol_) {
                                count0_++;
                                s0_ = s0_.next_;
                            }
                        }
                        if (s0_ == null) {
                            // count0_ counts the entries passed without a match, so it equals the
                            // list length only when the whole list was walked; eight is the cap.
                            if (count0_ < (8)) {
                                s0_ = new IsMemberReadableCacheIdentityData(this.isMemberReadable_cacheIdentity_cache);
                                s0_.cachedSymbol_ = symbol;
                                // The readability result is fixed at insertion time, so later hits
                                // never consult the receiver again for this symbol.
                                s0_.result_ = AbstractConstantKeysObject.IsMemberReadable.isReadable(r, s0_.cachedSymbol_);
                                this.isMemberReadable_cacheIdentity_cache = s0_;
                                state = state | 0b1;
                                this.state_ = state;
                            }
                        }
                        if (s0_ != null) {
                            // The lock is released before the delegated call so it does not run
                            // while holding the lock. Clearing hasLock keeps the finally block
                            // from unlocking twice.
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(r, symbol, s0_.cachedSymbol_, s0_.result_);
                        }
                    }
                    if ((exclude & 0b10) == 0) {
                        int count1_ = 0;
                        IsMemberReadableCacheEqualsData s1_ = this.isMemberReadable_cacheEquals_cache;
                        if ((state & 0b10) != 0) {
                            while (s1_ != null && !symbol.equals(s1_.cachedSymbol_)) {
                                count1_++;
                                s1_ = s1_.next_;
                            }
                        }
                        if (s1_ == null) {
                            if (count1_ < (8)) {
                                s1_ = new IsMemberReadableCacheEqualsData(this.isMemberReadable_cacheEquals_cache);
                                s1_.cachedSymbol_ = symbol;
                                s1_.result_ = AbstractConstantKeysObject.IsMemberReadable.isReadable(r, s1_.cachedSymbol_);
                                this.isMemberReadable_cacheEquals_cache = s1_;
                                // Switching to equals matching is one-way: the identity cache is
                                // excluded and discarded, and 0xfffffffe clears only bit 0 before
                                // bit 1 is set.
                                this.exclude_ = exclude = exclude | 0b1;
                                this.isMemberReadable_cacheIdentity_cache = null;
                                state = state & 0xfffffffe;
                                state = state | 0b10;
                                this.state_ = state;
                            }
                        }
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(r, symbol, s1_.cachedSymbol_, s1_.result_);
                        }
                    }
                    // Both caches overflowed, so both are excluded and freed. 0xfffffff8 clears
                    // bits 0-2, and only bit 2 (generic) stays set for this message.
                    this.exclude_ = exclude = exclude | 0b1 | 0b10;
                    this.isMemberReadable_cacheIdentity_cache = null;
                    this.isMemberReadable_cacheEquals_cache = null;
                    state = state & 0xfffffff8;
                    state = state | 0b100;
                    this.state_ = state;
                    lock.unlock();
                    hasLock = false;
                    return AbstractConstantKeysObject.IsMemberReadable.isReadable(r, symbol);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Reports cost from the isMemberReadable bits only. Zero bits gives UNINITIALIZED. The
             * test x & (x - 1) == 0 passes when exactly one of bits 0-2 is set: 0b010 & 0b001 is
             * 0, while 0b101 & 0b100 is 0b100. A single active strategy whose cache lists hold at
             * most one entry gives MONOMORPHIC; anything else is POLYMORPHIC.
             */
            public NodeCost getCost() {
                int state = this.state_;
                if ((state & 0b111) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state & 0b111 & (state & 0b111) - 1) == 0) {
                    IsMemberReadableCacheIdentityData s0_ = this.isMemberReadable_cacheIdentity_cache;
                    IsMemberReadableCacheEqualsData s1_ = this.isMemberReadable_cacheEquals_cache;
                    if ((s0_ == null || s0_.next_ == null) && (s1_ == null || s1_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadIdentityData {

                @CompilationFinal ReadMemberReadIdentityData next_;
                /**
                 * Only the symbol is cached here, not the value: readIdentity is called on each
                 * hit, so the value is read afresh every time.
                 */
                @CompilationFinal String cachedSymbol_;

                ReadMemberReadIdentityData(ReadMemberReadIdentityData next) {
                    this.next_ = next;
                }
            }

            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadEqualsData {

                @CompilationFinal ReadMemberReadEqualsData next_;
                @CompilationFinal String cachedSymbol_;

                ReadMemberReadEqualsData(ReadMemberReadEqualsData next) {
                    this.next_ = next;
                }
            }

            @ExplodeLoop
            public Object readMember(Object receiver_, String symbol) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexResult r = CompilerDirectives.castExact(receiver_, this.receiverClass_);
                int state = this.state_;
                // Bits 3-5 belong to readMember: bit 3 is identity, bit 4 is equals and bit 5 is
                // generic.
                if ((state & 0b111000) != 0) {
                    if ((state & 0b1000) != 0) {
                        for (ReadMemberReadIdentityData s0_ = this.readMember_readIdentity_cache; s0_ != null; s0_ = s0_.next_) {
                            if (symbol == s0_.cachedSymbol_) {
                                return AbstractConstantKeysObject.ReadMember.readIdentity(r, symbol, s0_.cachedSymbol_);
                            }
                        }
                    }
                    if ((state & 0b10000) != 0) {
                        for (ReadMemberReadEqualsData s1_ = this.readMember_readEquals_cache; s1_ != null; s1_ = s1_.next_) {
                            if (symbol.equals(s1_.cachedSymbol_)) {
                                return AbstractConstantKeysObject.ReadMember.readEquals(r, symbol, s1_.cachedSymbol_);
                            }
                        }
                    }
                    if ((state & 0b100000) != 0) {
                        return AbstractConstantKeysObject.ReadMember.read(r, symbol);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readMemberAndSpecialize(r, symbol);
            }

            /**
             * Follows the same escalation as isMemberReadableAndSpecialize, using exclude bits 2
             * and 3 and state bits 3-5. No read result is computed at insertion; the read itself
             * happens after the lock is released, so an UnknownIdentifierException from it passes
             * straight to the caller.
             */
            private Object readMemberAndSpecialize(AbstractConstantKeysObject r, String symbol) throws UnknownIdentifierException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    int exclude = this.exclude_;
                    int count0_ = 0;
                    if ((exclude & 0b100) == 0) {
                        ReadMemberReadIdentityData s0_ = this.readMember_readIdentity_cache;
                        if ((state & 0b1000) != 0) {
                            while (s0_ != null && symbol != s0_.cachedSymbol_) {
                                count0_++;
                                s0_ = s0_.next_;
                            }
                        }
                        if (s0_ == null) {
                            // At most eight identity entries; a ninth distinct String instance
                            // falls through to the equals cache.
                            if (count0_ < (8)) {
                                s0_ = new ReadMemberReadIdentityData(this.readMember_readIdentity_cache);
                                s0_.cachedSymbol_ = symbol;
                                this.readMember_readIdentity_cache = s0_;
                                state = state | 0b1000;
                                this.state_ = state;
                            }
                        }
                        if (s0_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.ReadMember.readIdentity(r, symbol, s0_.cachedSymbol_);
                        }
                    }
                    if ((exclude & 0b1000) == 0) {
                        int count1_ = 0;
                        ReadMemberReadEqualsData s1_ = this.readMember_readEquals_cache;
                        if ((state & 0b10000) != 0) {
                            while (s1_ != null && !symbol.equals(s1_.cachedSymbol_)) {
                                count1_++;
                                s1_ = s1_.next_;
                            }
                        }
                        if (s1_ == null) {
                            if (count1_ < (8)) {
                                s1_ = new ReadMemberReadEqualsData(this.readMember_readEquals_cache);
                                s1_.cachedSymbol_ = symbol;
                                this.readMember_readEquals_cache = s1_;
                                // Entering equals mode excludes the identity cache for good;
                                // 0xfffffff7 clears bit 3 before bit 4 is set.
                                this.exclude_ = exclude = exclude | 0b100;
                                this.readMember_readIdentity_cache = null;
                                state = state & 0xfffffff7;
                                state = state | 0b10000;
                                this.state_ = state;
                            }
                        }
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.ReadMember.readEquals(r, symbol, s1_.cachedSymbol_);
                        }
                    }
                    this.exclude_ = exclude = exclude | 0b100 | 0b1000;
                    this.readMember_readIdentity_cache = null;
                    this.readMember_readEquals_cache = null;
                    // 0xffffffe7 clears bits 3 and 4, so bit 5 alone marks the generic read from
                    // now on.
                    state = state & 0xffffffe7;
                    state = state | 0b100000;
                    this.state_ = state;
                    lock.unlock();
                    hasLock = false;
                    return AbstractConstantKeysObject.ReadMember.read(r, symbol);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            public boolean hasMembers(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver_, this.receiverClass_).hasMembers();
            }

            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver_, this.receiverClass_).getMembers(includeInternal);
            }

            @Override
            public boolean isMemberInvocable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexResult r = CompilerDirectives.castExact(receiver_, this.receiverClass_);
                int state = this.state_;
                // Bit 6 has one strategy and no guard beyond it: once set, every call uses the
                // same cache node and profile.
                if ((state & 0b1000000) != 0) {
                    return r.isMemberInvocable(member, this.isMemberInvocableNode__cache_, this.receiverProfile);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return isMemberInvocableNode_AndSpecialize(r, member);
                }
            }

            private boolean isMemberInvocableNode_AndSpecialize(RegexResult r, String member) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    // The cache node is created and adopted under the lock before bit 6 is
                    // published, so the fast path never sees the bit without the child it needs.
                    this.isMemberInvocableNode__cache_ = super.insert((RegexResultFactory.IsInvocableCacheNodeGen.create()));
                    // Reused if invokeMember already created it, so both messages profile
                    // receivers through the same object.
                    if (this.receiverProfile == null) {
                        this.receiverProfile = ValueProfile.createIdentityProfile();
                    }
                    this.state_ = state = state | 0b1000000;
                    lock.unlock();
                    hasLock = false;
                    return r.isMemberInvocable(member, this.isMemberInvocableNode__cache_, this.receiverProfile);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public Object invokeMember(Object receiver_, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexResult r = CompilerDirectives.castExact(receiver_, this.receiverClass_);
                int state = this.state_;
                // Bit 7 guards the path that uses both child nodes, which are installed together
                // in the specialize method.
                if ((state & 0b10000000) != 0) {
                    return r.invokeMember(member, arguments, this.invokeMemberNode__toIntNode_, this.invokeMemberNode__invokeCache_, this.receiverProfile);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return invokeMemberNode_AndSpecialize(r, member, arguments);
                }
            }

            private Object invokeMemberNode_AndSpecialize(RegexResult r, String member, Object[] arguments) throws UnknownIdentifierException, ArityException, UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    // Both children are inserted before bit 7 is set, so a reader that sees the
                    // bit also finds both nodes in place.
                    this.invokeMemberNode__toIntNode_ = super.insert((ToIntNode.create()));
                    this.invokeMemberNode__invokeCache_ = super.insert((RegexResultFactory.InvokeCacheNodeGen.create()));
                    if (this.receiverProfile == null) {
                        this.receiverProfile = ValueProfile.createIdentityProfile();
                    }
                    this.state_ = state = state | 0b10000000;
                    lock.unlock();
                    hasLock = false;
                    // The call runs after unlocking, so exceptions from argument conversion or
                    // invocation pass to the caller without holding the lock.
                    return r.invokeMember(member, arguments, this.invokeMemberNode__toIntNode_, this.invokeMemberNode__invokeCache_, this.receiverProfile);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

        }
        /**
         * Has no state and no caches; each message goes straight to the receiver's generic
         * operation, behind a TruffleBoundary so the compiler does not inline it.
         */
        @GeneratedBy(RegexResult.class)
        private static final class Uncached extends InteropLibrary {

            private final Class<? extends RegexResult> receiverClass_;

            Uncached(Object receiverValue) {
                this.receiverClass_ = ((RegexResult) receiverValue).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // Same exact-class check as in Cached, kept behind a boundary because it runs
                // without any node specialization.
                assert receiver.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver.getClass() == this.receiverClass_;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so one instance can be shared and is never inserted into a node
                // tree.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Always reports MEGAMORPHIC, since every call takes the generic path.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasLanguage(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver_).hasLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver_).getLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver_).toDisplayString(allowSideEffects);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver_, String symbol) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject r = (AbstractConstantKeysObject) receiver_;
                // Always the generic readability check; no identity or equals caching takes place
                // here.
                return AbstractConstantKeysObject.IsMemberReadable.isReadable(r, symbol);
            }

            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver_, String symbol) throws UnknownIdentifierException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject r = (AbstractConstantKeysObject) receiver_;
                // Always the generic read; an unknown symbol surfaces as
                // UnknownIdentifierException from the receiver.
                return AbstractConstantKeysObject.ReadMember.read(r, symbol);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver_).hasMembers();
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver_).getMembers(includeInternal);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInvocable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Passes the uncached cache node and the uncached profile, so the call works
                // outside any node tree.
                return ((RegexResult) receiver_).isMemberInvocable(member, RegexResultFactory.IsInvocableCacheNodeGen.getUncached(), ValueProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object invokeMember(Object receiver_, String member, Object... arguments) throws ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Uses uncached conversion and invoke helpers in place of the child nodes that
                // Cached installs lazily.
                return ((RegexResult) receiver_).invokeMember(member, arguments, ToIntNodeGen.getUncached(), RegexResultFactory.InvokeCacheNodeGen.getUncached(), ValueProfile.getUncached());
            }

        }
    }

    static {
        // Runs when this class is initialized and registers the export under RegexResult.class, so
        // that library lookups for RegexResult receivers can find these implementations.
        LibraryExport.register(RegexResult.class, new InteropLibraryExports());
    }

}

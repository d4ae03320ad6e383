/*
 * Supplies the interop behaviour of RegexEngine objects. A static initializer registers one export
 * object, which the library framework asks for either a cached, self-specializing InteropLibrary
 * tied to one exact receiver class or an uncached one. The cached variant records active
 * specializations as bits in state_ and ruled-out ones as bits in exclude_. Each message checks
 * its bits on the fast path; on a miss it leaves compiled code, takes the node lock, extends state
 * and child nodes, then makes the call. The uncached variant forwards straight to the receiver
 * with shared uncached helper nodes.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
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
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.runtime.nodes.StringEqualsNode;
import com.oracle.truffle.regex.runtime.nodes.StringEqualsNodeGen;
import com.oracle.truffle.regex.runtime.nodes.ToStringNode;
import com.oracle.truffle.regex.runtime.nodes.ToStringNodeGen;

import java.util.concurrent.locks.Lock;

/**
 * Holder that is never instantiated; it exists for the static registration and the
 * dispatch-library factory shared by both library variants.
 */
@GeneratedBy(RegexEngine.class)
final class RegexEngineGen {

    /**
     * Resolved once and read only inside the accepts assertions, to check that a receiver of the
     * expected class does not also declare dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when this class is initialized; from then on InteropLibrary lookups for RegexEngine
        // receivers are answered by InteropLibraryExports.
        LibraryExport.register(RegexEngine.class, new InteropLibraryExports());
    }

    /**
     * Private so the holder cannot be created.
     */
    private RegexEngineGen() {
    }

    /**
     * Factory for the two library variants; both capture the receiver's concrete class at
     * creation, so one instance serves only receivers of that exact class.
     */
    @GeneratedBy(RegexEngine.class)
    @SuppressWarnings("javadoc")
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            // Binds the export to InteropLibrary and RegexEngine; the false argument is the
            // library's default-export flag, so this is an explicit export.
            super(InteropLibrary.class, RegexEngine.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Checked only with assertions enabled; without them a non-RegexEngine receiver still
            // fails, with ClassCastException at the cast in the Uncached constructor.
            assert receiver instanceof RegexEngine;
            return new Uncached(receiver);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // Each call yields a fresh Cached instance with empty state, no caches and no child
            // nodes.
            assert receiver instanceof RegexEngine;
            return new Cached(receiver);
        }

        /**
         * Per-call-site library that specializes itself; all mutable fields are changed only while
         * holding the node lock, and compiled code treats them as constants until invalidated.
         */
        @GeneratedBy(RegexEngine.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Exact class, not just RegexEngine, so a subclass instance is rejected by accepts and
             * gets its own library instance.
             */
            private final Class<? extends RegexEngine> receiverClass_;
            /**
             * Bit set of active specializations: 0b1 identity cache, 0b10 equals cache and 0b100
             * generic path for isMemberReadable; 0b1000, 0b10000 and 0b100000 likewise for
             * readMember; 0b1000000 execute, 0b10000000 isMemberInvocable, 0b100000000
             * invokeMember. Zero means nothing has run yet.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_;
            /**
             * Bit set of ruled-out specializations: 0b1 and 0b10 for the isMemberReadable identity
             * and equals caches, 0b100 and 0b1000 for the readMember ones. The code here only ever
             * adds bits, so a cache once dropped is never used again.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * The three ToStringNode children stay null until execute or invokeMember first
             * specializes; both messages share the same instances.
             */
            private @Node.Child ToStringNode patternToStringNode;
            private @Node.Child ToStringNode flagsToStringNode;
            private @Node.Child ToStringNode encodingToStringNode;
            /**
             * Created on the first isMemberInvocable or invokeMember specialization and shared by
             * both.
             */
            private @Node.Child StringEqualsNode isValidatePropNode;

            /**
             * Constructor for the cached nodes.
             */
            Cached(Object originalReceiver) {
                // The cast throws ClassCastException for a receiver that is not a RegexEngine.
                this.receiverClass_ = ((RegexEngine) originalReceiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. "
                                + "Exported receiver with dynamic dispatch found but not expected.";
                // Exact class equality; a receiver of any other class, subclasses included, makes
                // the framework pick or build a different library.
                return receiver.getClass() == this.receiverClass_;
            }

            @Override
            public boolean hasLanguage(Object receiver) {
                // Like every cached message, starts with two checks that run only with assertions
                // on: the receiver must be accepted and this library node must already be adopted
                // into a tree.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // castExact tells the compiler the precise receiver class, so the call binds
                // directly without a type check or virtual dispatch.
                return CompilerDirectives.castExact(receiver, receiverClass_).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Delegates without any specialization state; the same pattern holds for
                // hasLanguage, getLanguage, hasMembers, getMembers and isExecutable.
                return CompilerDirectives.castExact(receiver, receiverClass_).toDisplayString(allowSideEffects);
            }

            /**
             * Heads of singly linked caches, newest entry first, each capped at eight entries; at
             * most one is in use at a time, since switching to the equals cache nulls the identity
             * one.
             */
            @CompilerDirectives.CompilationFinal private IsMemberReadableCacheIdentityData isMemberReadable_cacheIdentity_cache;
            @CompilerDirectives.CompilationFinal private IsMemberReadableCacheEqualsData isMemberReadable_cacheEquals_cache;

            /**
             * One identity-keyed cache entry; result_ is computed once when the entry is created
             * and returned for every later hit.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheIdentityData {

                /**
                 * Points to the next older entry, or null at the tail.
                 */
                @CompilerDirectives.CompilationFinal IsMemberReadableCacheIdentityData next_;
                @CompilerDirectives.CompilationFinal String cachedSymbol_;
                @CompilerDirectives.CompilationFinal boolean result_;

                IsMemberReadableCacheIdentityData(IsMemberReadableCacheIdentityData next_) {
                    this.next_ = next_;
                }
            }

            /**
             * Equals-keyed entry with the same layout; it matches any string with the same
             * contents, not only the same instance.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheEqualsData {

                @CompilerDirectives.CompilationFinal IsMemberReadableCacheEqualsData next_;
                @CompilerDirectives.CompilationFinal String cachedSymbol_;
                @CompilerDirectives.CompilationFinal boolean result_;

                IsMemberReadableCacheEqualsData(IsMemberReadableCacheEqualsData next_) {
                    this.next_ = next_;
                }
            }

            /**
             * ExplodeLoop unrolls the cache walks in compiled code, which works because the lists
             * are compilation-final and have at most eight entries.
             */
            @ExplodeLoop
            @Override
            public boolean isMemberReadable(Object receiverValue, String memberName) {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine receiver = CompilerDirectives.castExact(receiverValue, receiverClass_);
                int state = this.state_;
                // Fast path: if none of the three bits is set, nothing has been specialized and
                // control goes straight to the slow path.
                if ((state & 0b111) != 0 /* is-active cacheIdentity || cacheEquals || isReadable */) {
                    if ((state & 0b1) != 0 /* is-active cacheIdentity */) {
                        for (IsMemberReadableCacheIdentityData s1_ = this.isMemberReadable_cacheIdentity_cache; s1_ != null; s1_ = s1_.next_) {
                            // Reference comparison hits only when the caller passes the very
                            // String instance that was cached, such as a repeated constant name.
                            if (memberName == (s1_.cachedSymbol_)) {
                                // Passes the stored result_, so the readability check is not
                                // repeated on a hit.
                                return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(receiver, memberName, s1_.cachedSymbol_, s1_.result_);
                            }
                        }
                    }
                    if ((state & 0b10) != 0 /* is-active cacheEquals */) {
                        for (IsMemberReadableCacheEqualsData s2_ = this.isMemberReadable_cacheEquals_cache; s2_ != null; s2_ = s2_.next_) {
                            // Content comparison; a name equal to a cached one but held in a
                            // different String instance still hits here.
                            if (memberName.equals((s2_.cachedSymbol_))) {
                                return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(receiver, memberName, s2_.cachedSymbol_, s2_.result_);
                            }
                        }
                    }
                    if ((state & 0b100) != 0 /* is-active isReadable */) {
                        // Generic path: no cache, the readability check runs on every call.
                        return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver, memberName);
                    }
                }
                // Reached on any cache miss; deoptimizes and invalidates compiled code so the
                // state change made during specialization is seen by later compilations.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return isMemberReadableAndSpecialize(receiver, memberName);
            }

            /**
             * Slow path, run under the lock. Trace with distinct member names: names one to eight
             * each add an identity entry; on the ninth the walk counts eight entries, so count1_
             * is 8 and no entry is added; control moves to the equals cache, which replaces the
             * identity cache. After eight distinct equal-keyed names a further new one switches to
             * the generic path for good.
             */
            private boolean isMemberReadableAndSpecialize(AbstractConstantKeysObject receiver, String memberName) {
                Lock lock = getLock();
                // hasLock tells the finally block whether it still owns the lock; each early
                // return clears it just before unlocking so the lock is not released twice.
                boolean hasLock = true;
                lock.lock();
                try {
                    // Re-read under the lock, since another thread may have specialized between
                    // the fast-path check and here.
                    int state = this.state_;
                    int exclude = this.exclude_;
                    if ((exclude & 0b1) == 0 /* is-not-exclude cacheIdentity */) {
                        int count1_ = 0;
                        IsMemberReadableCacheIdentityData s1_ = this.isMemberReadable_cacheIdentity_cache;
                        // The walk runs only if the identity cache is active; otherwise s1_ starts
                        // at the head, which the code keeps null when this bit is off.
                        if ((state & 0b1) != 0 /* is-active cacheIdentity */) {
                            while (s1_ != null && memberName != (s1_.cachedSymbol_)) {
                                s1_ = s1_.next_;
                                count1_++;
                            }
                        }
                        // Adds an entry only on a miss and while fewer than eight entries exist;
                        // at eight the identity cache is considered full.
                        if (s1_ == null && count1_ < (8)) {
                            s1_ = new IsMemberReadableCacheIdentityData(this.isMemberReadable_cacheIdentity_cache);
                            s1_.cachedSymbol_ = memberName;
                            // The result is computed now, under the lock, and stored for all later
                            // hits on this name.
                            s1_.result_ = AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver, s1_.cachedSymbol_);
                            // The entry is fully filled before it becomes the list head, so a
                            // reader never sees a half-built entry.
                            this.isMemberReadable_cacheIdentity_cache = s1_;
                            this.state_ = state = state | 0b1 /* add-active cacheIdentity */;
                        }
                        if (s1_ != null) {
                            hasLock = false;
                            // The lock is released before the receiver is called, so the lookup
                            // itself never runs while holding it.
                            lock.unlock();
                            return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(receiver, memberName, s1_.cachedSymbol_, s1_.result_);
                        }
                    }
                    if ((exclude & 0b10) == 0 /* is-not-exclude cacheEquals */) {
                        int count2_ = 0;
                        IsMemberReadableCacheEqualsData s2_ = this.isMemberReadable_cacheEquals_cache;
                        if ((state & 0b10) != 0 /* is-active cacheEquals */) {
                            while (s2_ != null && !memberName.equals((s2_.cachedSymbol_))) {
                                s2_ = s2_.next_;
                                count2_++;
                            }
                        }
                        // Same eight-entry cap as the identity cache, counted separately.
                        if (s2_ == null && count2_ < (8)) {
                            s2_ = new IsMemberReadableCacheEqualsData(this.isMemberReadable_cacheEquals_cache);
                            s2_.cachedSymbol_ = memberName;
                            s2_.result_ = AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver, s2_.cachedSymbol_);
                            this.isMemberReadable_cacheEquals_cache = s2_;
                            // Switching to the equals cache permanently excludes the identity
                            // cache and drops its entries; equal-content matching covers every
                            // identity hit as well.
                            this.exclude_ |= 0b1 /* add-exclude cacheIdentity */;
                            this.isMemberReadable_cacheIdentity_cache = null;
                            // Clears bit 0b1 and sets bit 0b10 in one step, so exactly one of the
                            // two cache bits is active.
                            this.state_ = state = state & 0xfffffffe /* remove-active cacheIdentity */ | 0b10 /* add-active cacheEquals */;
                        }
                        if (s2_ != null) {
                            hasLock = false;
                            lock.unlock();
                            return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(receiver, memberName, s2_.cachedSymbol_, s2_.result_);
                        }
                    }
                    // Both caches overflowed or were excluded: both are excluded and dropped, and
                    // only the generic bit 0b100 stays among the three.
                    this.exclude_ |= 0b11 /* add-exclude cacheIdentity, cacheEquals */;
                    this.isMemberReadable_cacheIdentity_cache = null;
                    this.isMemberReadable_cacheEquals_cache = null;
                    this.state_ = state = state & 0xfffffffc /* remove-active cacheIdentity, cacheEquals */ | 0b100 /* add-active isReadable */;
                    hasLock = false;
                    lock.unlock();
                    return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver, memberName);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Reports cost from the isMemberReadable bits only; the other message bits do not
             * affect it.
             */
            @Override
            public NodeCost getCost() {
                int state = this.state_;
                // No isMemberReadable specialization has run yet.
                if ((state & 0b111) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state & 0b111 & ((state & 0b111) - 1)) == 0) {
                    IsMemberReadableCacheIdentityData s1_ = this.isMemberReadable_cacheIdentity_cache;
                    IsMemberReadableCacheEqualsData s2_ = this.isMemberReadable_cacheEquals_cache;
                    if ((s1_ == null || s1_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Caches for readMember with the same eight-entry, identity-then-equals-then-generic
             * scheme; entries store only the name, as the value is read on each call.
             */
            @CompilerDirectives.CompilationFinal private ReadMemberReadIdentityData readMember_readIdentity_cache;
            @CompilerDirectives.CompilationFinal private ReadMemberReadEqualsData readMember_readEquals_cache;

            /**
             * Identity-keyed readMember entry; the cached name is passed to the read on every hit.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadIdentityData {

                @CompilerDirectives.CompilationFinal ReadMemberReadIdentityData next_;
                @CompilerDirectives.CompilationFinal String cachedSymbol_;

                ReadMemberReadIdentityData(ReadMemberReadIdentityData next_) {
                    this.next_ = next_;
                }
            }

            /**
             * Equals-keyed readMember entry with the same layout.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadEqualsData {

                @CompilerDirectives.CompilationFinal ReadMemberReadEqualsData next_;
                @CompilerDirectives.CompilationFinal String cachedSymbol_;

                ReadMemberReadEqualsData(ReadMemberReadEqualsData next_) {
                    this.next_ = next_;
                }
            }

            /**
             * Mirrors isMemberReadable using bits 0b1000 to 0b100000 of state_ and bits 0b100 and
             * 0b1000 of exclude_.
             */
            @ExplodeLoop
            @Override
            public Object readMember(Object receiverValue, String memberName) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine receiver = CompilerDirectives.castExact(receiverValue, receiverClass_);
                int state = this.state_;
                // No readMember bit set means this is the first call, which goes to the slow path.
                if ((state & 0b111000) != 0 /* is-active readIdentity || readEquals || read */) {
                    if ((state & 0b1000) != 0 /* is-active readIdentity */) {
                        for (ReadMemberReadIdentityData s1_ = this.readMember_readIdentity_cache; s1_ != null; s1_ = s1_.next_) {
                            if (memberName == (s1_.cachedSymbol_)) {
                                return AbstractConstantKeysObject.ReadMember.readIdentity(receiver, memberName, s1_.cachedSymbol_);
                            }
                        }
                    }
                    if ((state & 0b10000) != 0 /* is-active readEquals */) {
                        for (ReadMemberReadEqualsData s2_ = this.readMember_readEquals_cache; s2_ != null; s2_ = s2_.next_) {
                            if (memberName.equals((s2_.cachedSymbol_))) {
                                return AbstractConstantKeysObject.ReadMember.readEquals(receiver, memberName, s2_.cachedSymbol_);
                            }
                        }
                    }
                    if ((state & 0b100000) != 0 /* is-active read */) {
                        return AbstractConstantKeysObject.ReadMember.read(receiver, memberName);
                    }
                }
                // Deoptimizes so the new cache entry or state is picked up when compiled again.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readMemberAndSpecialize(receiver, memberName);
            }

            /**
             * Same capping and switching as isMemberReadableAndSpecialize, except that nothing is
             * precomputed; an UnknownIdentifierException from the read passes through and the
             * finally block releases the lock if it is still held.
             */
            private Object readMemberAndSpecialize(AbstractConstantKeysObject receiver, String memberName) throws UnknownIdentifierException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    int exclude = this.exclude_;
                    if ((exclude & 0b100) == 0 /* is-not-exclude readIdentity */) {
                        int count1_ = 0;
                        ReadMemberReadIdentityData s1_ = this.readMember_readIdentity_cache;
                        if ((state & 0b1000) != 0 /* is-active readIdentity */) {
                            while (s1_ != null && memberName != (s1_.cachedSymbol_)) {
                                s1_ = s1_.next_;
                                count1_++;
                            }
                        }
                        // A new identity entry only while fewer than eight exist; the ninth
                        // distinct instance falls through to the equals cache.
                        if (s1_ == null && count1_ < (8)) {
                            s1_ = new ReadMemberReadIdentityData(this.readMember_readIdentity_cache);
                            s1_.cachedSymbol_ = memberName;
                            this.readMember_readIdentity_cache = s1_;
                            this.state_ = state = state | 0b1000 /* add-active readIdentity */;
                        }
                        if (s1_ != null) {
                            hasLock = false;
                            lock.unlock();
                            return AbstractConstantKeysObject.ReadMember.readIdentity(receiver, memberName, s1_.cachedSymbol_);
                        }
                    }
                    if ((exclude & 0b1000) == 0 /* is-not-exclude readEquals */) {
                        int count2_ = 0;
                        ReadMemberReadEqualsData s2_ = this.readMember_readEquals_cache;
                        if ((state & 0b10000) != 0 /* is-active readEquals */) {
                            while (s2_ != null && !memberName.equals((s2_.cachedSymbol_))) {
                                s2_ = s2_.next_;
                                count2_++;
                            }
                        }
                        if (s2_ == null && count2_ < (8)) {
                            s2_ = new ReadMemberReadEqualsData(this.readMember_readEquals_cache);
                            s2_.cachedSymbol_ = memberName;
                            this.readMember_readEquals_cache = s2_;
                            // Enabling the equals cache excludes the identity cache for good and
                            // drops its list.
                            this.exclude_ |= 0b100 /* add-exclude readIdentity */;
                            this.readMember_readIdentity_cache = null;
                            // Mask 0xfffffff7 clears bit 0b1000, so only the equals bit stays
                            // among the two readMember cache bits.
                            this.state_ = state = state & 0xfffffff7 /* remove-active readIdentity */ | 0b10000 /* add-active readEquals */;
                        }
                        if (s2_ != null) {
                            hasLock = false;
                            lock.unlock();
                            return AbstractConstantKeysObject.ReadMember.readEquals(receiver, memberName, s2_.cachedSymbol_);
                        }
                    }
                    // Both readMember caches are excluded and dropped; mask 0xffffffe7 clears bits
                    // 0b1000 and 0b10000 before the generic bit is set.
                    this.exclude_ |= 0b1100 /* add-exclude readIdentity, readEquals */;
                    this.readMember_readIdentity_cache = null;
                    this.readMember_readEquals_cache = null;
                    this.state_ = state = state & 0xffffffe7 /* remove-active readIdentity, readEquals */ | 0b100000 /* add-active read */;
                    hasLock = false;
                    lock.unlock();
                    return AbstractConstantKeysObject.ReadMember.read(receiver, memberName);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).hasMembers();
            }

            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Plain delegation; the receiver builds the members object from includeInternal.
                return CompilerDirectives.castExact(receiver, receiverClass_).getMembers(includeInternal);
            }

            @Override
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).isExecutable();
            }

            /**
             * Once bit 0b1000000 is set the three child nodes exist, so the fast path passes them
             * straight to the receiver.
             */
            @Override
            public Object execute(Object receiverValue, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine receiver = CompilerDirectives.castExact(receiverValue, receiverClass_);
                int state = this.state_;
                if ((state & 0b1000000) != 0 /* is-active execute */) {
                    return receiver.execute(arguments, this.patternToStringNode, this.flagsToStringNode, this.encodingToStringNode);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return executeNode_AndSpecialize(receiver, arguments);
                }
            }

            /**
             * Inserts each ToStringNode only if still null, because invokeMember may already have
             * created it; insert adopts the node as a child of this library so it joins the tree.
             */
            private Object executeNode_AndSpecialize(RegexEngine receiver, Object[] arguments) throws ArityException, UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    if (this.patternToStringNode == null) {
                        this.patternToStringNode = this.insert((ToStringNode.create()));
                    }
                    if (this.flagsToStringNode == null) {
                        this.flagsToStringNode = this.insert((ToStringNode.create()));
                    }
                    if (this.encodingToStringNode == null) {
                        this.encodingToStringNode = this.insert((ToStringNode.create()));
                    }
                    // State is published only after all three children are in place, so the fast
                    // path never sees a null child.
                    this.state_ = state = state | 0b1000000 /* add-active execute */;
                    hasLock = false;
                    lock.unlock();
                    // Runs after unlocking; exceptions for arity or argument types come from the
                    // receiver and propagate unchanged.
                    return receiver.execute(arguments, this.patternToStringNode, this.flagsToStringNode, this.encodingToStringNode);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public boolean isMemberInvocable(Object receiverValue, String ident) {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine receiver = CompilerDirectives.castExact(receiverValue, receiverClass_);
                int state = this.state_;
                // Bit 0b10000000 guarantees isValidatePropNode is set, as the slow path creates it
                // before setting the bit.
                if ((state & 0b10000000) != 0 /* is-active isMemberInvocable */) {
                    return receiver.isMemberInvocable(ident, this.isValidatePropNode);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return isMemberInvocableNode_AndSpecialize(receiver, ident);
                }
            }

            /**
             * Creates the StringEqualsNode child unless invokeMember already did, then marks the
             * message active and calls the receiver outside the lock.
             */
            private boolean isMemberInvocableNode_AndSpecialize(RegexEngine receiver, String ident) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    if (this.isValidatePropNode == null) {
                        this.isValidatePropNode = this.insert((StringEqualsNodeGen.create()));
                    }
                    this.state_ = state = state | 0b10000000 /* add-active isMemberInvocable */;
                    hasLock = false;
                    lock.unlock();
                    return receiver.isMemberInvocable(ident, this.isValidatePropNode);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public Object invokeMember(Object receiverValue, String ident, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexEngine receiver = CompilerDirectives.castExact(receiverValue, receiverClass_);
                int state = this.state_;
                // Bit 0b100000000 guarantees all four children exist, so the receiver gets the
                // string-equality node and the three string-conversion nodes.
                if ((state & 0b100000000) != 0 /* is-active invokeMember */) {
                    return receiver.invokeMember(ident, arguments, this.isValidatePropNode, this.patternToStringNode, this.flagsToStringNode, this.encodingToStringNode);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return invokeMemberNode_AndSpecialize(receiver, ident, arguments);
                }
            }

            /**
             * Fills in whichever of the four children are still null; others may already exist
             * from execute or isMemberInvocable, and reuse keeps one instance per role.
             */
            private Object invokeMemberNode_AndSpecialize(RegexEngine receiver, String ident, Object[] arguments) throws UnknownIdentifierException, ArityException, UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state_;
                    if (this.isValidatePropNode == null) {
                        this.isValidatePropNode = this.insert((StringEqualsNodeGen.create()));
                    }
                    if (this.patternToStringNode == null) {
                        this.patternToStringNode = this.insert((ToStringNode.create()));
                    }
                    if (this.flagsToStringNode == null) {
                        this.flagsToStringNode = this.insert((ToStringNode.create()));
                    }
                    if (this.encodingToStringNode == null) {
                        this.encodingToStringNode = this.insert((ToStringNode.create()));
                    }
                    // Set only after all four children exist, matching what the fast path relies
                    // on.
                    this.state_ = state = state | 0b100000000 /* add-active invokeMember */;
                    hasLock = false;
                    lock.unlock();
                    return receiver.invokeMember(ident, arguments, this.isValidatePropNode, this.patternToStringNode, this.flagsToStringNode, this.encodingToStringNode);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

        }

        /**
         * Stateless variant: no caches or child nodes, and each message is a TruffleBoundary, so
         * compiled callers call into it instead of inlining it.
         */
        @GeneratedBy(RegexEngine.class)
        private static final class Uncached extends InteropLibrary {

            /**
             * Same exact-class rule as Cached, taken from the receiver given at creation.
             */
            private final Class<? extends RegexEngine> receiverClass_;

            Uncached(Object receiver) {
                this.receiverClass_ = ((RegexEngine) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. "
                                + "Exported receiver with dynamic dispatch found but not expected.";
                // Exact class equality, as in the cached variant.
                return receiver.getClass() == receiverClass_;
            }

            @Override
            public boolean isAdoptable() {
                // Cannot be adopted into a node tree, which lets one instance be shared across
                // call sites.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic since it handles any accepted receiver without
                // specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Plain cast instead of castExact; behind a TruffleBoundary the exact type gives
                // no compiled-code benefit.
                return ((AbstractRegexObject) receiver).hasLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).getLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).toDisplayString(allowSideEffects);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberReadable(Object receiverValue, String memberName) {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject receiver = (AbstractConstantKeysObject) receiverValue;
                // Always takes the generic readability check; nothing is cached between calls.
                return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver, memberName);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object readMember(Object receiverValue, String memberName) throws UnknownIdentifierException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject receiver = (AbstractConstantKeysObject) receiverValue;
                // Always the generic read; an unknown name surfaces as UnknownIdentifierException
                // from the receiver.
                return AbstractConstantKeysObject.ReadMember.read(receiver, memberName);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver).hasMembers();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver).getMembers(includeInternal);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((RegexEngine) receiver).isExecutable();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object execute(Object receiverValue, Object... arguments) throws ArityException, UnsupportedTypeException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                // The shared uncached ToStringNode is passed for all three string-conversion
                // roles.
                return ((RegexEngine) receiverValue).execute(arguments, ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberInvocable(Object receiverValue, String ident) {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                // Uses the shared uncached string-equality node in place of a child.
                return ((RegexEngine) receiverValue).isMemberInvocable(ident, StringEqualsNodeGen.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object invokeMember(Object receiverValue, String ident, Object... arguments) throws UnknownIdentifierException, ArityException, UnsupportedTypeException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                // Same argument order as the cached path: equality node first, then three
                // string-conversion nodes, all uncached.
                return ((RegexEngine) receiverValue).invokeMember(ident, arguments, StringEqualsNodeGen.getUncached(), ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached(), ToStringNodeGen.getUncached());
            }

        }

    }

}

/*
 * Supplies the InteropLibrary behaviour for RegexObject receivers and registers it when this class
 * is initialized, so interop messages sent to a RegexObject are answered by the methods here. It
 * offers two variants: a Cached node that is adopted into a tree and specializes lazily, and an
 * Uncached library that is shared and not adoptable. The Cached node records the paths it has
 * taken in stateBits and the paths it has given up in excludeBits. For member lookups it first
 * builds a cache of up to 8 entries keyed by string reference identity, then one keyed by equals,
 * and finally falls back to a generic lookup. Simple messages are forwarded directly to the
 * receiver. The Uncached variant calls the same receiver methods with uncached helper nodes behind
 * Truffle boundaries.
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
import com.oracle.truffle.regex.runtime.nodes.ToLongNode;
import com.oracle.truffle.regex.runtime.nodes.ToLongNodeGen;

import java.util.concurrent.locks.Lock;

@GeneratedBy(RegexObject.class)
final class RegexObjectGen {

    /**
     * Resolved once and used only inside the accepts assertions, to check that a RegexObject
     * receiver does not redirect its exports through dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private RegexObjectGen() {
    }

    static {
        // Runs when the class is initialized and registers the exports for RegexObject. Once
        // registered, InteropLibrary lookups for that receiver class produce the Cached and
        // Uncached instances created below.
        LibraryExport.register(RegexObject.class, new InteropLibraryExports());
    }

    @GeneratedBy(RegexObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            // Binds this export to the InteropLibrary interface and the RegexObject receiver
            // class.
            super(InteropLibrary.class, RegexObject.class, false);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Each call returns a fresh Uncached instance. It holds no per-receiver state, so any
            // RegexObject can use it.
            assert receiver instanceof RegexObject;
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // Each call creates a new Cached node, so every call site gets its own specialization
            // state and member caches.
            assert receiver instanceof RegexObject;
            return new Cached();
        }

        /**
         * A specializing node whose behaviour depends on which bits are set in stateBits. Changes
         * happen only in the AndSpecialize methods, which run under the node lock after compiled
         * code has been invalidated.
         */
        @GeneratedBy(RegexObject.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Bits 0 to 2 select the isMemberReadable path (identity cache, equals cache, generic)
             * and bits 3 to 5 select the readMember path in the same order. Bit 6 marks
             * isMemberInvocable as set up, and bit 7 marks invokeMember as set up.
             */
            @CompilerDirectives.CompilationFinal private volatile int stateBits;
            /**
             * Holds paths that have been permanently given up. Bit 0 and bit 1 cover the identity
             * and equals caches of isMemberReadable, and bit 2 and bit 3 cover the same two caches
             * of readMember. Once a bit is set, that cache is cleared and never rebuilt.
             */
            @CompilerDirectives.CompilationFinal private volatile int excludeBits;
            /**
             * The head of a linked list with at most 8 entries. New entries are pushed at the
             * front. Being CompilationFinal, compiled code treats its contents as constants, which
             * is why any change is preceded by an invalidation.
             */
            @CompilerDirectives.CompilationFinal private IsMemberReadableCacheIdentityData isMemberReadableIdentityCache;
            @CompilerDirectives.CompilationFinal private IsMemberReadableCacheEqualsData isMemberReadableEqualsCache;
            @CompilerDirectives.CompilationFinal private ReadMemberReadIdentityData readMemberIdentityCache;
            @CompilerDirectives.CompilationFinal private ReadMemberReadEqualsData readMemberEqualsCache;
            /**
             * Each of the four child nodes is null until its message is first handled. After that
             * it is inserted once and reused for every later call.
             */
            @Node.Child private RegexObject.IsInvocableCacheNode isMemberInvocableCache;
            @Node.Child private ToLongNode invokeMemberToLongNode;
            @Node.Child private RegexObject.GetCompiledRegexNode invokeMemberGetCompiledRegexNode;
            @Node.Child private RegexObject.InvokeCacheNode invokeMemberInvokeCache;

            Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // The assertion enforces that a RegexObject must not use dynamic dispatch, since
                // these exports are bound to the concrete class. The result is a plain type test.
                assert !(receiver instanceof RegexObject) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof RegexObject;
            }

            /**
             * These simple messages need no specialization. After the checks that apply only when
             * assertions are enabled, they cast and delegate to the receiver.
             */
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexObject) receiver).hasLanguage();
            }

            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexObject) receiver).getLanguage();
            }

            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexObject) receiver).toDisplayString(allowSideEffects);
            }

            /**
             * Explode-loop lets the compiler unroll the cache walks. Each walk is bounded by the
             * 8-entry limit, so the unrolled code stays finite.
             */
            @ExplodeLoop
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexObject receiver_ = (RegexObject) receiver;
                // The state is read once into a local so that all the bit tests in this call see
                // the same snapshot, even while another thread is specializing.
                int state = stateBits;
                // The fast path runs only if at least one of the three isMemberReadable paths is
                // active. With none active, control falls through to specialization.
                if ((state & 0b111) != 0 /* is-active isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String) */) {
                    if ((state & 0b1) != 0 /* is-active isMemberReadable(AbstractConstantKeysObject, String, String, boolean) */) {
                        for (IsMemberReadableCacheIdentityData cache = this.isMemberReadableIdentityCache; cache != null; cache = cache.next) {
                            // Comparing references is cheap. It hits when callers pass the same
                            // String instance each time, for example an interned constant.
                            if (member == (cache.cachedSymbol)) {
                                return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(receiver_, member, cache.cachedSymbol, cache.result);
                            }
                        }
                    }
                    if ((state & 0b10) != 0 /* is-active isMemberReadable(AbstractConstantKeysObject, String, String, boolean) */) {
                        for (IsMemberReadableCacheEqualsData cache1 = this.isMemberReadableEqualsCache; cache1 != null; cache1 = cache1.next) {
                            // This path is reached when strings with the same content arrive as
                            // different instances. An equal match reuses the stored result without
                            // recomputing it.
                            if (member.equals(cache1.cachedSymbol)) {
                                return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(receiver_, member, cache1.cachedSymbol, cache1.result);
                            }
                        }
                    }
                    // In the generic state the readability is computed on every call, with no
                    // caching.
                    if ((state & 0b100) != 0 /* is-active isMemberReadable(AbstractConstantKeysObject, String) */) {
                        return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver_, member);
                    }
                }
                // Deoptimizes any compiled code that relied on the current CompilationFinal state,
                // because the state is about to change.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return isMemberReadableAndSpecialize(receiver_, member);
            }

            /**
             * Picks the most specific path still allowed, in this order: identity cache, then
             * equals cache, then generic. It performs the check for the current call and returns
             * the result.
             */
            private boolean isMemberReadableAndSpecialize(AbstractConstantKeysObject receiver_, String member) {
                // Taking the node lock makes concurrent specializations of the same node update
                // the state, the exclude bits and the lists one after another.
                Lock lock = getLock();
                // Tracks whether the lock is still held, so the finally block unlocks only if an
                // early return did not already do so, for example when isReadable throws while the
                // lock is held.
                boolean hasLock = true;
                lock.lock();
                int state = stateBits;
                int exclude = excludeBits;
                try {
                    // Once the identity path has been excluded (a set exclude bit), this block is
                    // skipped for good.
                    if ((exclude & 0b1) == 0 /* is-not-excluded isMemberReadableIdentity */) {
                        int count0_ = 0;
                        IsMemberReadableCacheIdentityData cache = this.isMemberReadableIdentityCache;
                        // The walk runs only when the identity path is active. On a miss it counts
                        // how many entries already exist, which decides whether another one may be
                        // added.
                        if ((state & 0b1) != 0 /* is-active isMemberReadableIdentity */) {
                            while (cache != null) {
                                if (member == (cache.cachedSymbol)) {
                                    break;
                                }
                                cache = cache.next;
                                count0_++;
                            }
                        }
                        // A miss with fewer than 8 entries adds an entry. For example, a 9th
                        // distinct String instance finds 8 entries, count0_ reaches 8, and no
                        // entry is added, so cache stays null and control moves on to the equals
                        // cache.
                        if (cache == null) {
                            if (count0_ < (8)) {
                                cache = new IsMemberReadableCacheIdentityData(this.isMemberReadableIdentityCache);
                                cache.cachedSymbol = member;
                                // The readability is computed once here, while the lock is held,
                                // and stored. Later hits return this stored boolean.
                                cache.result = AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver_, cache.cachedSymbol);
                                this.isMemberReadableIdentityCache = cache;
                                state = state | 0b1 /* add-active isMemberReadableIdentity */;
                                stateBits = state;
                            }
                        }
                        // The lock is released before the final call so that calls into the
                        // receiver happen outside the lock.
                        if (cache != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.IsMemberReadable.cacheIdentity(receiver_, member, cache.cachedSymbol, cache.result);
                        }
                    }
                    // This point is reached when the identity path is excluded or its cache is
                    // full and the member was not found.
                    if ((exclude & 0b10) == 0 /* is-not-excluded isMemberReadableEquals */) {
                        int count1_ = 0;
                        IsMemberReadableCacheEqualsData cache1 = this.isMemberReadableEqualsCache;
                        if ((state & 0b10) != 0 /* is-active isMemberReadableEquals */) {
                            while (cache1 != null) {
                                if (member.equals(cache1.cachedSymbol)) {
                                    break;
                                }
                                cache1 = cache1.next;
                                count1_++;
                            }
                        }
                        // The first time the equals cache gets an entry, the identity path is
                        // excluded and its list is dropped. From then on all lookups use equals,
                        // and at most 8 distinct member names are cached.
                        if (cache1 == null) {
                            if (count1_ < (8)) {
                                cache1 = new IsMemberReadableCacheEqualsData(this.isMemberReadableEqualsCache);
                                cache1.cachedSymbol = member;
                                cache1.result = AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver_, cache1.cachedSymbol);
                                this.isMemberReadableEqualsCache = cache1;
                                // The exclude bit is written before the list is cleared and the
                                // state bits change, so a concurrent fast path cannot pick the
                                // dropped identity cache back up.
                                exclude = exclude | 0b1 /* add-excluded isMemberReadableIdentity */;
                                excludeBits = exclude;
                                this.isMemberReadableIdentityCache = null;
                                state = state & 0xfffffffe /* remove-active isMemberReadableIdentity */;
                                state = state | 0b10 /* add-active isMemberReadableEquals */;
                                stateBits = state;
                            }
                        }
                        if (cache1 != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.IsMemberReadable.cacheEquals(receiver_, member, cache1.cachedSymbol, cache1.result);
                        }
                    }
                    // Both caches are full, or both are excluded, so the node gives up caching for
                    // good. Both caches are excluded and their lists dropped.
                    exclude = exclude | 0b1 /* add-excluded isMemberReadableIdentity */;
                    excludeBits = exclude;
                    exclude = exclude | 0b10 /* add-excluded isMemberReadableEquals */;
                    excludeBits = exclude;
                    this.isMemberReadableIdentityCache = null;
                    this.isMemberReadableEqualsCache = null;
                    // The mask 0xfffffffc clears bits 0 and 1, and the next line then sets bit 2.
                    // Only the generic path stays active.
                    state = state & 0xfffffffc /* remove-active isMemberReadableIdentity isMemberReadableEquals */;
                    state = state | 0b100 /* add-active isMemberReadable */;
                    stateBits = state;
                    lock.unlock();
                    hasLock = false;
                    return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver_, member);
                } finally {
                    // Releases the lock only when the exit is an exception thrown while it was
                    // held. The normal return paths have already unlocked.
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Reports the specialization level to tools, judged from the isMemberReadable bits and
             * caches alone.
             */
            public NodeCost getCost() {
                int state = stateBits;
                // No isMemberReadable path active yet means the node is uninitialized, whatever
                // the other bits say.
                if ((state & 0b111) == 0 /* is-not-active isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String) */) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state & 0b111 & (state & 0b111) - 1)) == 0 /* is-single-active isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String, String, boolean) || isMemberReadable(AbstractConstantKeysObject, String) */) {
                    // This point is reached when exactly one of the three bits is set. The test x
                    // & (x - 1) clears the lowest set bit, so for x = 0b010 it gives 0b010 & 0b001
                    // = 0.
                    IsMemberReadableCacheIdentityData cache = this.isMemberReadableIdentityCache;
                    IsMemberReadableCacheEqualsData cache1 = this.isMemberReadableEqualsCache;
                    // A single active path counts as monomorphic only if neither cache list has
                    // more than one entry. For example, state 0b1 with one identity entry is
                    // monomorphic, and two entries make it polymorphic.
                    if (cache == null || cache.next == null) {
                        if (cache1 == null || cache1.next == null) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Uses the same three-tier scheme as isMemberReadable, on bits 3 to 5. The cache
             * entries store only the symbol, not a result, so every hit still reads the value from
             * the receiver.
             */
            @ExplodeLoop
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexObject receiver_ = (RegexObject) receiver;
                int state = stateBits;
                // The mask 0b111000 tests the identity, equals and generic readMember paths
                // together.
                if ((state & 0b111000) != 0 /* is-active readMember(AbstractConstantKeysObject, String, String) || readMember(AbstractConstantKeysObject, String, String) || readMember(AbstractConstantKeysObject, String) */) {
                    if ((state & 0b1000) != 0 /* is-active readMember(AbstractConstantKeysObject, String, String) */) {
                        for (ReadMemberReadIdentityData cache = this.readMemberIdentityCache; cache != null; cache = cache.next) {
                            if (member == (cache.cachedSymbol)) {
                                // The cached symbol is passed together with the member, so the
                                // receiver's read works with the cached key instead of looking it
                                // up again.
                                return AbstractConstantKeysObject.ReadMember.readIdentity(receiver_, member, cache.cachedSymbol);
                            }
                        }
                    }
                    if ((state & 0b10000) != 0 /* is-active readMember(AbstractConstantKeysObject, String, String) */) {
                        for (ReadMemberReadEqualsData cache1 = this.readMemberEqualsCache; cache1 != null; cache1 = cache1.next) {
                            if (member.equals(cache1.cachedSymbol)) {
                                return AbstractConstantKeysObject.ReadMember.readEquals(receiver_, member, cache1.cachedSymbol);
                            }
                        }
                    }
                    if ((state & 0b100000) != 0 /* is-active readMember(AbstractConstantKeysObject, String) */) {
                        return AbstractConstantKeysObject.ReadMember.read(receiver_, member);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readMemberAndSpecialize(receiver_, member);
            }

            /**
             * Mirrors isMemberReadableAndSpecialize but uses exclude bits 2 and 3 and state bits 3
             * to 5. It may throw UnknownIdentifierException from the read, in which case the
             * finally block releases the lock if it is still held.
             */
            private Object readMemberAndSpecialize(AbstractConstantKeysObject receiver_, String member) throws UnknownIdentifierException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                int state = stateBits;
                int exclude = excludeBits;
                try {
                    // The identity cache for readMember, skipped once exclude bit 2 is set.
                    if ((exclude & 0b100) == 0 /* is-not-excluded readMemberReadIdentity */) {
                        int count0_ = 0;
                        ReadMemberReadIdentityData cache = this.readMemberIdentityCache;
                        if ((state & 0b1000) != 0 /* is-active readMemberReadIdentity */) {
                            while (cache != null) {
                                if (member == (cache.cachedSymbol)) {
                                    break;
                                }
                                cache = cache.next;
                                count0_++;
                            }
                        }
                        if (cache == null) {
                            if (count0_ < (8)) {
                                // Unlike the readability cache, no value is computed while the
                                // lock is held. Only the key is recorded, and the read happens
                                // after unlocking.
                                cache = new ReadMemberReadIdentityData(this.readMemberIdentityCache);
                                cache.cachedSymbol = member;
                                this.readMemberIdentityCache = cache;
                                state = state | 0b1000 /* add-active readMemberReadIdentity */;
                                stateBits = state;
                            }
                        }
                        if (cache != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.ReadMember.readIdentity(receiver_, member, cache.cachedSymbol);
                        }
                    }
                    if ((exclude & 0b1000) == 0 /* is-not-excluded readMemberReadEquals */) {
                        int count1_ = 0;
                        ReadMemberReadEqualsData cache1 = this.readMemberEqualsCache;
                        if ((state & 0b10000) != 0 /* is-active readMemberReadEquals */) {
                            while (cache1 != null) {
                                if (member.equals(cache1.cachedSymbol)) {
                                    break;
                                }
                                cache1 = cache1.next;
                                count1_++;
                            }
                        }
                        // Adds an entry only if fewer than 8 equal keys are cached. The first
                        // entry added here also excludes the identity path and drops its list,
                        // just as for isMemberReadable.
                        if (cache1 == null) {
                            if (count1_ < (8)) {
                                cache1 = new ReadMemberReadEqualsData(this.readMemberEqualsCache);
                                cache1.cachedSymbol = member;
                                this.readMemberEqualsCache = cache1;
                                // Exclude bit 2 marks the readMember identity cache as given up
                                // for good.
                                exclude = exclude | 0b100 /* add-excluded readMemberReadIdentity */;
                                excludeBits = exclude;
                                this.readMemberIdentityCache = null;
                                state = state & 0xfffffff7 /* remove-active readMemberReadIdentity */;
                                state = state | 0b10000 /* add-active readMemberReadEquals */;
                                stateBits = state;
                            }
                        }
                        if (cache1 != null) {
                            lock.unlock();
                            hasLock = false;
                            return AbstractConstantKeysObject.ReadMember.readEquals(receiver_, member, cache1.cachedSymbol);
                        }
                    }
                    // Both caches are exhausted, so the node switches to the generic read
                    // permanently. The mask 0xffffffe7 clears bits 3 and 4, and bit 5 is then set.
                    exclude = exclude | 0b100 /* add-excluded readMemberReadIdentity */;
                    excludeBits = exclude;
                    exclude = exclude | 0b1000 /* add-excluded readMemberReadEquals */;
                    excludeBits = exclude;
                    this.readMemberIdentityCache = null;
                    this.readMemberEqualsCache = null;
                    state = state & 0xffffffe7 /* remove-active readMemberReadIdentity readMemberReadEquals */;
                    state = state | 0b100000 /* add-active readMember */;
                    stateBits = state;
                    lock.unlock();
                    hasLock = false;
                    return AbstractConstantKeysObject.ReadMember.read(receiver_, member);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexObject) receiver).hasMembers();
            }

            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RegexObject) receiver).getMembers(includeInternal);
            }

            /**
             * Has a single path. Once bit 6 is set, every call delegates to the receiver with the
             * same child node.
             */
            @Override
            public boolean isMemberInvocable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexObject receiver_ = (RegexObject) receiver;
                int state = stateBits;
                // The child node must already be inserted when this bit is set, because
                // specialization inserts it before setting the bit.
                if ((state & 0b1000000) != 0 /* is-active isMemberInvocable(RegexObject, String, IsInvocableCacheNode) */) {
                    return receiver_.isMemberInvocable(member, this.isMemberInvocableCache);
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return isMemberInvocableAndSpecialize(receiver_, member);
            }

            /**
             * Creates and adopts the child node, marks the path active, and then performs the
             * first call outside the lock.
             */
            private boolean isMemberInvocableAndSpecialize(RegexObject receiver_, String member) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                int state = stateBits;
                try {
                    // Using insert adopts the new node as a child of this library node. This makes
                    // it part of the tree and the tree's invalidation.
                    this.isMemberInvocableCache = super.insert(RegexObjectFactory.IsInvocableCacheNodeGen.create());
                    state = state | 0b1000000 /* add-active isMemberInvocable */;
                    stateBits = state;
                    lock.unlock();
                    hasLock = false;
                    return receiver_.isMemberInvocable(member, this.isMemberInvocableCache);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * The fast path passes all three child nodes to the receiver, which does the actual
             * invocation work.
             */
            @Override
            public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RegexObject receiver_ = (RegexObject) receiver;
                int state = stateBits;
                if ((state & 0b10000000) != 0 /* is-active invokeMember(RegexObject, String, Object[], ToLongNode, GetCompiledRegexNode, InvokeCacheNode) */) {
                    return receiver_.invokeMember(member, arguments, this.invokeMemberToLongNode, this.invokeMemberGetCompiledRegexNode, this.invokeMemberInvokeCache);
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return invokeMemberAndSpecialize(receiver_, member, arguments);
            }

            /**
             * Creates and adopts the three helper nodes in one step under the lock, then sets bit
             * 7. Only after that does it perform the invocation, with the lock released.
             */
            private Object invokeMemberAndSpecialize(RegexObject receiver_, String member, Object[] arguments) throws UnknownIdentifierException, ArityException, UnsupportedTypeException, UnsupportedMessageException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                int state = stateBits;
                try {
                    // Each of the three nodes is inserted so that it is adopted. The receiver then
                    // uses them on every later invokeMember call from this node.
                    this.invokeMemberToLongNode = super.insert(ToLongNode.create());
                    this.invokeMemberGetCompiledRegexNode = super.insert(RegexObjectFactory.GetCompiledRegexNodeGen.create());
                    this.invokeMemberInvokeCache = super.insert(RegexObjectFactory.InvokeCacheNodeGen.create());
                    state = state | 0b10000000 /* add-active invokeMember */;
                    stateBits = state;
                    lock.unlock();
                    hasLock = false;
                    return receiver_.invokeMember(member, arguments, this.invokeMemberToLongNode, this.invokeMemberGetCompiledRegexNode, this.invokeMemberInvokeCache);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * A single isMemberReadable cache entry matched by reference identity. Entries are
             * linked through next, and the newest entry sits at the head.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheIdentityData {

                /**
                 * Fixed when the entry is created, so the list is only ever extended at the front
                 * and never changed in place.
                 */
                @CompilerDirectives.CompilationFinal IsMemberReadableCacheIdentityData next;
                @CompilerDirectives.CompilationFinal String cachedSymbol;
                /**
                 * The readability computed when the entry was created. Lookups that hit this entry
                 * return it without asking the receiver again.
                 */
                @CompilerDirectives.CompilationFinal boolean result;

                IsMemberReadableCacheIdentityData(IsMemberReadableCacheIdentityData next) {
                    this.next = next;
                }

            }
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class IsMemberReadableCacheEqualsData {

                @CompilerDirectives.CompilationFinal IsMemberReadableCacheEqualsData next;
                @CompilerDirectives.CompilationFinal String cachedSymbol;
                @CompilerDirectives.CompilationFinal boolean result;

                IsMemberReadableCacheEqualsData(IsMemberReadableCacheEqualsData next) {
                    this.next = next;
                }

            }
            /**
             * A readMember cache entry that holds only the key. The read itself always goes to the
             * receiver.
             */
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadIdentityData {

                @CompilerDirectives.CompilationFinal ReadMemberReadIdentityData next;
                /**
                 * Compared by == in the fast path, so it hits only for the same String instance.
                 */
                @CompilerDirectives.CompilationFinal String cachedSymbol;

                ReadMemberReadIdentityData(ReadMemberReadIdentityData next) {
                    this.next = next;
                }

            }
            @GeneratedBy(AbstractConstantKeysObject.class)
            private static final class ReadMemberReadEqualsData {

                @CompilerDirectives.CompilationFinal ReadMemberReadEqualsData next;
                @CompilerDirectives.CompilationFinal String cachedSymbol;

                ReadMemberReadEqualsData(ReadMemberReadEqualsData next) {
                    this.next = next;
                }

            }
        }

        /**
         * A shared library used when no cached node exists, for example on slow paths. Every
         * message here is marked as a Truffle boundary, so compilation does not inline through it.
         */
        @GeneratedBy(RegexObject.class)
        private static final class Uncached extends InteropLibrary {

            Uncached() {
            }

            /**
             * Performs the same acceptance test as the Cached node, but behind a boundary, because
             * it may be called from compiled code.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof RegexObject) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof RegexObject;
            }

            /**
             * Returning false keeps this instance out of any tree, since it is shared and holds no
             * per-site state.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Always reports megamorphic, because it handles any accepted receiver without
             * specializing.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * Casts to the supertype that declares these methods. The cast cannot fail for an
             * accepted RegexObject.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).hasLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).getLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractRegexObject) receiver).toDisplayString(allowSideEffects);
            }

            /**
             * Always uses the generic readability check, with no caching.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject receiver_ = (AbstractConstantKeysObject) receiver;
                return AbstractConstantKeysObject.IsMemberReadable.isReadable(receiver_, member);
            }

            /**
             * Always uses the generic read. It throws UnknownIdentifierException when the receiver
             * does not know the member.
             */
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver, String member) throws UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                AbstractConstantKeysObject receiver_ = (AbstractConstantKeysObject) receiver;
                return AbstractConstantKeysObject.ReadMember.read(receiver_, member);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver).hasMembers();
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((AbstractConstantKeysObject) receiver).getMembers(includeInternal);
            }

            /**
             * Passes the shared uncached form of the invocability helper node in place of an
             * adopted child.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInvocable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((RegexObject) receiver).isMemberInvocable(member, (RegexObjectFactory.IsInvocableCacheNodeGen.getUncached()));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object invokeMember(Object receiver, String member, Object... arguments) throws UnknownIdentifierException, ArityException, UnsupportedTypeException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Supplies the uncached forms of all three helper nodes, so the receiver runs the
                // same invocation logic as on the cached path but without adopted children.
                return ((RegexObject) receiver).invokeMember(member, arguments, (ToLongNodeGen.getUncached()), (RegexObjectFactory.GetCompiledRegexNodeGen.getUncached()), (RegexObjectFactory.InvokeCacheNodeGen.getUncached()));
            }

        }
    }

}

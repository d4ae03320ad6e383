/* Stand-in for the Truffle API (not the maker's code): a node of a tree, adopted by its parent. */
package com.oracle.truffle.api.nodes;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.TruffleLanguage.ContextReference;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Node {

    private static final Lock LOCK = new ReentrantLock();

    private Node parent;

    protected Node() {
    }

    public final Node getParent() {
        return parent;
    }

    protected final <T extends Node> T insert(T newChild) {
        if (newChild != null && newChild.isAdoptable()) {
            ((Node) newChild).parent = this;
        }
        return newChild;
    }

    public final Lock getLock() {
        return LOCK;
    }

    protected final <C, T extends TruffleLanguage<C>> ContextReference<C> lookupContextReference(Class<T> languageClass) {
        return new ContextReference<>(languageClass);
    }

    /**
     * This stub's body is empty, so nothing is reported, whereas Truffle notifies the runtime,
     * which may then split the call target.
     */
    protected final void reportPolymorphicSpecialize() {
    }

    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    public boolean isAdoptable() {
        return true;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Child {
    }
}

/* Stand-in for the Truffle API (not the maker's code): a set of messages, implemented per receiver class. */
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.Node;

public abstract class Library extends Node {

    public abstract boolean accepts(Object receiver);

    protected final boolean assertAdopted() {
        return getParent() != null;
    }
}

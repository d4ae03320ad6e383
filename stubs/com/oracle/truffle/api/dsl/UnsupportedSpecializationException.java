/* Stand-in for the Truffle API (not the maker's code): thrown when no specialization of a node applies. */
package com.oracle.truffle.api.dsl;

import com.oracle.truffle.api.nodes.Node;

import java.util.Arrays;

public final class UnsupportedSpecializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedSpecializationException(Node node, Node[] suppliedNodes, Object... suppliedValues) {
        super("Unsupported values " + Arrays.toString(suppliedValues) + " for " + node);
    }
}

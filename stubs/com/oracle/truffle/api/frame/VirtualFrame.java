/* Stand-in for the Truffle API (not the maker's code): the frame of one call, holding its arguments. */
package com.oracle.truffle.api.frame;

public final class VirtualFrame {

    private final Object[] arguments;

    public VirtualFrame(Object[] arguments) {
        this.arguments = arguments;
    }

    public Object[] getArguments() {
        return arguments;
    }
}

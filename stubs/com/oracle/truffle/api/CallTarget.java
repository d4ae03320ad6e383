/* Stand-in for the Truffle API (not the maker's code): something the host or a node can call. */
package com.oracle.truffle.api;

public interface CallTarget {

    Object call(Object... arguments);
}

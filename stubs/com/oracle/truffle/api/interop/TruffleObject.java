/* Stand-in for the Truffle API (not the maker's code): marks an object that guest languages reach through interop. */
package com.oracle.truffle.api.interop;

public interface TruffleObject {
}

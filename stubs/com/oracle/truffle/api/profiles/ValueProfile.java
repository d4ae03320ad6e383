/* Stand-in for the Truffle API (not the maker's code): a value profile; with no optimizing runtime it passes the value on. */
package com.oracle.truffle.api.profiles;

public final class ValueProfile {

    private static final ValueProfile UNCACHED = new ValueProfile();

    private ValueProfile() {
    }

    public static ValueProfile createIdentityProfile() {
        return new ValueProfile();
    }

    public static ValueProfile getUncached() {
        return UNCACHED;
    }

    /**
     * Keeps no state and returns the argument as given; Truffle's identity profile also records
     * the first value seen.
     */
    public <T> T profile(T value) {
        return value;
    }
}

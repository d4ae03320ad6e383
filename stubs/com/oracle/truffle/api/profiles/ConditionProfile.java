/* Stand-in for the Truffle API (not the maker's code): a branch profile; with no optimizing runtime it passes the value on. */
package com.oracle.truffle.api.profiles;

public final class ConditionProfile {

    private static final ConditionProfile UNCACHED = new ConditionProfile();

    private ConditionProfile() {
    }

    public static ConditionProfile create() {
        return new ConditionProfile();
    }

    public static ConditionProfile getUncached() {
        return UNCACHED;
    }

    public boolean profile(boolean value) {
        return value;
    }
}

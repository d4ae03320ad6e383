/* Stand-in for the Truffle API (not the maker's code): no receiver here dispatches dynamically, so it answers null. */
package com.oracle.truffle.api.library;

public class DynamicDispatchLibrary extends Library {

    static {
        new LibraryFactory<>(DynamicDispatchLibrary.class) {

            @Override
            protected DynamicDispatchLibrary createDispatched(Dispatch<DynamicDispatchLibrary> dispatch) {
                return new DynamicDispatchLibrary();
            }

            @Override
            protected DynamicDispatchLibrary createDefault(Object receiver) {
                return new DynamicDispatchLibrary();
            }
        };
    }

    @Override
    public boolean accepts(Object receiver) {
        return true;
    }

    public Class<?> dispatch(Object receiver) {
        return null;
    }
}

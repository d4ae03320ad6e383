/* Stand-in for the Truffle API (not the maker's code): a receiver class's implementation of a library, cached and uncached. */
package com.oracle.truffle.api.library;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LibraryExport<T extends Library> {

    private static final Map<Class<?>, List<LibraryExport<?>>> EXPORTS = new ConcurrentHashMap<>();

    private final Class<? extends T> library;

    /**
     * Only library is kept here; receiverClass and isDefaultExport are ignored, whereas the
     * Truffle class stores both.
     */
    protected LibraryExport(Class<? extends T> library, Class<?> receiverClass, boolean isDefaultExport) {
        this.library = library;
    }

    protected abstract T createUncached(Object receiver);

    protected abstract T createCached(Object receiver);

    public static void register(Class<?> receiverClass, LibraryExport<?>... exports) {
        EXPORTS.computeIfAbsent(receiverClass, k -> new CopyOnWriteArrayList<>()).addAll(List.of(exports));
    }

    @SuppressWarnings("unchecked")
    static <T extends Library> LibraryExport<T> lookup(Class<?> receiverClass, Class<T> library) {
        for (LibraryExport<?> export : EXPORTS.getOrDefault(receiverClass, List.of())) {
            if (export.library == library) {
                return (LibraryExport<T>) export;
            }
        }
        return null;
    }
}

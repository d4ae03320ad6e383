/* Stand-in for the Truffle API (not the maker's code): finds a receiver's export and hands out cached or uncached libraries. */
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.Node;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Each factory registers itself under its library class when built, so resolve loads that class to
 * run its static initializer, then reads the registry. Exports are found once per class by walking
 * superclasses, first loading any sibling class named with a Gen suffix. Dispatch caches libraries
 * up to its limit, then builds one per call.
 */
public abstract class LibraryFactory<T extends Library> {

    private static final Map<Class<?>, LibraryFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> library;
    private final Map<Class<?>, Optional<LibraryExport<T>>> exports = new ConcurrentHashMap<>();
    private final T uncached;

    protected LibraryFactory(Class<T> library) {
        this.library = library;
        this.uncached = createDispatched(new Dispatch<>(this, 0));
        FACTORIES.put(library, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Library> LibraryFactory<T> resolve(Class<T> library) {
        try {
            Class.forName(library.getName(), true, library.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return (LibraryFactory<T>) FACTORIES.get(library);
    }

    public final T getUncached() {
        return uncached;
    }

    public final T createDispatched(int limit) {
        return createDispatched(new Dispatch<>(this, limit));
    }

    protected abstract T createDispatched(Dispatch<T> dispatch);

    protected abstract T createDefault(Object receiver);

    private LibraryExport<T> lookup(Class<?> receiverClass) {
        return exports.computeIfAbsent(receiverClass, c -> {
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                try {
                    Class.forName(k.getPackageName() + "." + k.getSimpleName() + "Gen", true, k.getClassLoader());
                } catch (ClassNotFoundException e) {
                    // no generated export beside this class
                }
                LibraryExport<T> export = LibraryExport.lookup(k, library);
                if (export != null) {
                    return Optional.of(export);
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    /** Picks a receiver's library: a cached one, adopted here, while the limit allows; past it, an uncached one. */
    public static final class Dispatch<T extends Library> extends Node {

        private final LibraryFactory<T> factory;
        private final int limit;
        private final List<T> cached = new CopyOnWriteArrayList<>();

        Dispatch(LibraryFactory<T> factory, int limit) {
            this.factory = factory;
            this.limit = limit;
        }

        public T library(Object receiver) {
            for (T library : cached) {
                if (library.accepts(receiver)) {
                    return library;
                }
            }
            LibraryExport<T> export = factory.lookup(receiver.getClass());
            if (cached.size() < limit) {
                Lock lock = getLock();
                lock.lock();
                try {
                    T library = insert(export == null ? factory.createDefault(receiver) : export.createCached(receiver));
                    cached.add(library);
                    return library;
                } finally {
                    lock.unlock();
                }
            }
            return export == null ? factory.createDefault(receiver) : export.createUncached(receiver);
        }
    }
}

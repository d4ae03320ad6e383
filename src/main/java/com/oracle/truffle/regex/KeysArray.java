/*
 * Exposes a fixed list of names to interop as a read-only array of strings, and lets Java code
 * test whether a name is among them.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.List;

/**
 * A read-only interop array of member names.
 */
@ExportLibrary(InteropLibrary.class)
public final class KeysArray implements TruffleObject {

    private final List<String> keys;

    public KeysArray(String... keys) {
        // List.of throws NullPointerException on a null name, so every element is a non-null
        // string.
        this.keys = List.of(keys);
    }

    boolean contains(String key) {
        return keys.contains(key);
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return keys.size();
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        return index >= 0 && index < keys.size();
    }

    @ExportMessage
    Object readArrayElement(long index) throws InvalidArrayIndexException {
        // Rejects negative and too-large indexes, which keeps the cast to int below in range.
        if (!isArrayElementReadable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        return keys.get((int) index);
    }
}

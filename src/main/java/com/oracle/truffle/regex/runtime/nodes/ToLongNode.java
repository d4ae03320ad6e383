/*
 * Converts an interop value to a long: an Integer is widened, a Long is kept as it is, and any
 * other value is rejected with UnsupportedTypeException.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.Node;

@GenerateUncached
public abstract class ToLongNode extends Node {

    public abstract long execute(Object input) throws UnsupportedTypeException;

    @Specialization
    static long doInt(int input) {
        // Widening is exact, so -5 becomes -5L; only non-integral values can fail.
        return input;
    }

    @Specialization
    static long doLong(long input) {
        return input;
    }

    @Fallback
    static long doOther(Object input) throws UnsupportedTypeException {
        throw UnsupportedTypeException.create(new Object[]{input}, "expected an integral number");
    }

    public static ToLongNode create() {
        return ToLongNodeGen.create();
    }
}

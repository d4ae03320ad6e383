/*
 * Converts an interop value to an int: an Integer as it is, a Long only when it fits, and anything
 * else by throwing UnsupportedTypeException.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.Node;

@GenerateUncached
public abstract class ToIntNode extends Node {

    public abstract int execute(Object input) throws UnsupportedTypeException;

    @Specialization
    static int doInt(int input) {
        return input;
    }

    @Specialization
    static int doLong(long input) throws UnsupportedTypeException {
        // Narrowing and comparing back finds overflow: for example, 4294967296L narrows to 0 and
        // throws, while -1L narrows to -1 and passes.
        if ((int) input != input) {
            throw UnsupportedTypeException.create(new Object[]{input}, "expected a number in int range");
        }
        return (int) input;
    }

    @Fallback
    static int doOther(Object input) throws UnsupportedTypeException {
        throw UnsupportedTypeException.create(new Object[]{input}, "expected an integral number");
    }

    public static ToIntNode create() {
        return ToIntNodeGen.create();
    }
}

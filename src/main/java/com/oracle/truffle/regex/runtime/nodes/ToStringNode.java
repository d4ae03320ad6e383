/*
 * Passes a String through and rejects any other value, null included, with
 * UnsupportedTypeException naming the value.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.Node;

@GenerateUncached
public abstract class ToStringNode extends Node {

    public abstract String execute(Object input) throws UnsupportedTypeException;

    @Specialization
    static String doString(String input) {
        return input;
    }

    /**
     * Being a fallback, it takes every value the String specialization does not, so a Long 3 is
     * rejected rather than turned into "3".
     */
    @Fallback
    static String doOther(Object input) throws UnsupportedTypeException {
        throw UnsupportedTypeException.create(new Object[]{input}, "expected a string");
    }

    public static ToStringNode create() {
        return ToStringNodeGen.create();
    }
}

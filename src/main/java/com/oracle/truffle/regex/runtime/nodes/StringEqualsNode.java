/*
 * Truffle DSL node comparing two strings by String.equals; a null first argument throws
 * NullPointerException, and a null second one gives false.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;

@GenerateUncached
public abstract class StringEqualsNode extends Node {

    public abstract boolean execute(String a, String b);

    @Specialization
    static boolean doEquals(String a, String b) {
        return a.equals(b);
    }
}

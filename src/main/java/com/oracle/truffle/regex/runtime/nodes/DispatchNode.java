/*
 * Calls a CallTarget with the given arguments and returns whatever the target returns, as a node
 * that can sit in a tree or be used uncached.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;

@GenerateUncached
public abstract class DispatchNode extends Node {

    public abstract Object execute(CallTarget callTarget, Object... args);

    @Specialization
    static Object doCall(CallTarget callTarget, Object[] args) {
        return callTarget.call(args);
    }
}

/*
 * Truffle DSL node that turns an argument into a byte array or null: a raw byte[] takes the first
 * specialization unchanged, and any other value goes to doBoxed, which asks the regex context's
 * Env to unwrap host objects before testing the type.
 */
package com.oracle.truffle.regex.runtime.nodes;

import com.oracle.truffle.api.TruffleLanguage.Env;
import com.oracle.truffle.api.dsl.CachedContext;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.regex.RegexLanguage;
import com.oracle.truffle.regex.RegexLanguage.RegexContext;

/**
 * The {@code byte[]} passed as it is or as a host object; null for any other value.
 */
@GenerateUncached
public abstract class ExpectByteArrayHostObjectNode extends Node {

    public abstract byte[] execute(Object input);

    @Specialization
    static byte[] doByteArray(byte[] input) {
        return input;
    }

    @Specialization
    static byte[] doBoxed(Object input, @CachedContext(RegexLanguage.class) RegexContext context) {
        Env env = context.getEnv();
        // A value that is not a host object is tested as it stands, so a String, for example,
        // gives null.
        Object unboxed = env.isHostObject(input) ? env.asHostObject(input) : input;
        return unboxed instanceof byte[] ? (byte[]) unboxed : null;
    }
}

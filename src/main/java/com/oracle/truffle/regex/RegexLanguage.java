/*
 * Registers TRegex under the id "regex". Parsing any source ignores its text and returns a call
 * target that answers the engine builder held by this language instance. The context only keeps
 * the Env it was created with.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;

/**
 * TRegex as a language: parsing any source answers the engine builder, through which other languages reach the engine.
 */
@TruffleLanguage.Registration(id = RegexLanguage.ID)
public final class RegexLanguage extends TruffleLanguage<RegexLanguage.RegexContext> {

    public static final String ID = "regex";

    /**
     * One builder per language instance, shared by every call target that parse returns.
     */
    private final RegexEngineBuilder engineBuilder = new RegexEngineBuilder();

    @Override
    protected RegexContext createContext(Env env) {
        return new RegexContext(env);
    }

    @Override
    protected CallTarget parse(String source) {
        // The source text is never read, so every source yields the same builder.
        return new RootNode() {

            @Override
            public Object execute(VirtualFrame frame) {
                return engineBuilder;
            }
        }.getCallTarget();
    }

    public static final class RegexContext {

        private final Env env;

        RegexContext(Env env) {
            this.env = env;
        }

        public Env getEnv() {
            return env;
        }
    }
}

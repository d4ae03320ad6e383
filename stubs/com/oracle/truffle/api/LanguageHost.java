/* Stand-in for the polyglot engine (not the maker's code): creates a language's context and parses requests for it. */
package com.oracle.truffle.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LanguageHost {

    static final Map<Class<?>, Object> CONTEXTS = new ConcurrentHashMap<>();

    private final TruffleLanguage<?> language;
    private final TruffleLanguage.Env env = new TruffleLanguage.Env();

    public LanguageHost(TruffleLanguage<?> language) {
        this.language = language;
        CONTEXTS.put(language.getClass(), language.createContext(env));
    }

    public TruffleLanguage.Env getEnv() {
        return env;
    }

    public CallTarget parse(String languageId, String source) {
        TruffleLanguage.Registration registration = language.getClass().getAnnotation(TruffleLanguage.Registration.class);
        if (registration == null || !registration.id().equals(languageId)) {
            throw new IllegalArgumentException("No language with id " + languageId);
        }
        return language.parse(source);
    }
}

/* Stand-in for the Truffle API (not the maker's code): a language, its context reference and its environment. */
package com.oracle.truffle.api;

import com.oracle.truffle.api.interop.TruffleObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class TruffleLanguage<C> {

    protected abstract C createContext(Env env);

    /**
     * Takes the source text directly in this stub, whereas Truffle's parse takes a ParsingRequest.
     */
    protected abstract CallTarget parse(String source);

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Registration {

        String id();
    }

    public static final class ContextReference<C> {

        private final Class<?> languageClass;

        public ContextReference(Class<?> languageClass) {
            this.languageClass = languageClass;
        }

        @SuppressWarnings("unchecked")
        public C get() {
            return (C) LanguageHost.CONTEXTS.get(languageClass);
        }
    }

    public static final class Env {

        Env() {
        }

        public Object asGuestValue(Object hostObject) {
            return new HostObject(hostObject);
        }

        public boolean isHostObject(Object value) {
            return value instanceof HostObject;
        }

        public Object asHostObject(Object value) {
            return ((HostObject) value).object;
        }

        private static final class HostObject implements TruffleObject {

            private final Object object;

            HostObject(Object object) {
                this.object = object;
            }
        }
    }
}

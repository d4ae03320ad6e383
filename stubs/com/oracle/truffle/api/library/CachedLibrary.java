/* Stand-in for the Truffle API (not the maker's code): marks a parameter that receives a dispatched library. */
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CachedLibrary {

    String limit() default "";
}

/* Stand-in for the Truffle API (not the maker's code): marks one case of a node's operation. */
package com.oracle.truffle.api.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Specialization {

    String[] guards() default {};

    String limit() default "";

    String[] replaces() default {};
}

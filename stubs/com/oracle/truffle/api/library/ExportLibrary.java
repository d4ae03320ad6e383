/* Stand-in for the Truffle API (not the maker's code): marks a class that exports a library's messages. */
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportLibrary {

    Class<? extends Library> value();
}

/*
 * Parses an option string into one boolean. Flavor=ECMAScript and empty entries are accepted and
 * ignored, AlwaysEager=true or false sets the flag, and anything else throws
 * IllegalArgumentException. The shared DEFAULT is returned whenever the flag ends false.
 */
package com.oracle.truffle.regex;

/**
 * The engine's options, comma-separated {@code Name=value}: {@code Flavor=ECMAScript} and
 * {@code AlwaysEager=true|false}.
 */
public final class RegexOptions {

    public static final RegexOptions DEFAULT = new RegexOptions(false);

    private final boolean alwaysEager;

    private RegexOptions(boolean alwaysEager) {
        this.alwaysEager = alwaysEager;
    }

    public static RegexOptions parse(String options) {
        boolean alwaysEager = false;
        // split keeps inner empty entries but drops trailing ones, and "" splits to a single empty
        // entry; the "" case below accepts all of these. Later entries win:
        // "AlwaysEager=true,AlwaysEager=false" ends false.
        for (String option : options.split(",")) {
            switch (option) {
                case "":
                case "Flavor=ECMAScript":
                    break;
                case "AlwaysEager=true":
                    alwaysEager = true;
                    break;
                case "AlwaysEager=false":
                    alwaysEager = false;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid option: " + option);
            }
        }
        // Only a true flag creates a new instance; false reuses DEFAULT.
        return alwaysEager ? new RegexOptions(true) : DEFAULT;
    }

    public boolean isAlwaysEager() {
        return alwaysEager;
    }
}

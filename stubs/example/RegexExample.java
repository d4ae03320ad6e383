/* Example host (not TRegex's code): starts the regex language through the stand-in and calls it as a guest language would. */
package example;

import com.oracle.truffle.api.LanguageHost;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.regex.RegexLanguage;

/**
 * Builds an engine from options, compiles pattern and flags, execs input from the index, then
 * prints the match and group bounds.
 */
public final class RegexExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: RegexExample <options> <pattern> <flags> <input> <fromIndex>");
            System.exit(2);
        }
        InteropLibrary interop = LibraryFactory.resolve(InteropLibrary.class).getUncached();
        Object engineBuilder = new LanguageHost(new RegexLanguage()).parse(RegexLanguage.ID, "").call();
        Object engine = interop.execute(engineBuilder, args[0]);
        Object regex = interop.execute(engine, args[1], args[2]);
        Object result = interop.invokeMember(regex, "exec", args[3], Long.parseLong(args[4]));
        boolean isMatch = (boolean) interop.readMember(result, "isMatch");
        System.out.println("isMatch: " + isMatch);
        int groupCount = (int) interop.readMember(regex, "groupCount");
        for (int i = 0; isMatch && i < groupCount; i++) {
            System.out.println("group " + i + ": " + interop.invokeMember(result, "getStart", i) + " " + interop.invokeMember(result, "getEnd", i));
        }
    }
}

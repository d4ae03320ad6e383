/*
 * Compiles a RegexSource into a call target after parsing it and rejecting any unsupported
 * feature. Sticky patterns, or the always-eager option, get one NFA with capture slots that runs
 * eagerly. Otherwise a search NFA finds match ends and a reversed NFA finds starts. Groups then
 * come either from traces, when the pattern's paths are few and of fixed length, or from a capture
 * NFA run from the start. The paths, path and concat helpers expand the AST into at most
 * MAX_TRACES paths and return null once a limit is passed; createTraces turns those paths into
 * Trace objects.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.regex.result.TraceFinderResult;
import com.oracle.truffle.regex.runtime.nodes.NFACaptureGroupsRootNode;
import com.oracle.truffle.regex.runtime.nodes.NFAFindStartRootNode;
import com.oracle.truffle.regex.runtime.nodes.RegexExecRootNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TRegex's own compiler: parses the pattern, builds its NFAs and chooses the kind of result its matches give.
 */
public final class TRegexCompiler implements RegexCompiler {

    /**
     * Caps the path count; any partial or final count above 16 turns the result into null, and the
     * capture NFA is used instead of traces.
     */
    private static final int MAX_TRACES = 16;

    private final RegexOptions options;

    public TRegexCompiler(RegexOptions options) {
        this.options = options;
    }

    @TruffleBoundary
    @Override
    public Object compile(RegexSource source) {
        RegexAST ast = RegexParser.parse(source);
        if (ast.getUnsupportedFeature() != null) {
            // The message ends with the source's toString, which is the pattern between slashes
            // followed by the flags.
            throw new UnsupportedRegexException(ast.getUnsupportedFeature() + " not supported: " + source);
        }
        // This count includes group 0, so 1 means the pattern has no capture groups besides the
        // whole match.
        int groups = ast.getNumberOfCaptureGroups();
        RegexAST.Group root = ast.getRoot();
        if (source.getFlags().isSticky() || options.isAlwaysEager()) {
            NFA nfa = NFA.create(source, root, groups, false, true);
            // Everything is found in one eager run, so no find-start target, traces or capture
            // target is needed.
            return new RegexExecRootNode(nfa, groups, true, source.getFlags().isSticky(), null, null, null).getCallTarget();
        }
        NFA search = NFA.create(source, root, groups, false, false);
        CallTarget findStart = new NFAFindStartRootNode(NFA.create(source, root, groups, true, false)).getCallTarget();
        // With only group 0 there is nothing to capture, because the start from the backward run
        // and the end already give every index.
        TraceFinderResult.Trace[] traces = groups == 1 ? null : createTraces(source, root, groups);
        // A capture run is built only when other groups exist and no trace list could be built for
        // them.
        CallTarget captureGroups = groups == 1 || traces != null ? null : new NFACaptureGroupsRootNode(NFA.create(source, root, groups, false, true)).getCallTarget();
        return new RegexExecRootNode(search, groups, false, false, findStart, traces, captureGroups).getCallTarget();
    }

    /**
     * The paths through a pattern in priority order, each with its length and group offsets; null where the pattern
     * has variable repetition, more than {@link #MAX_TRACES} paths, or a path whose length in input units varies.
     */
    private static TraceFinderResult.Trace[] createTraces(RegexSource source, RegexAST.Group root, int groups) {
        List<List<Object>> paths = paths(root);
        if (paths == null) {
            return null;
        }
        TraceFinderResult.Trace[] traces = new TraceFinderResult.Trace[paths.size()];
        for (int i = 0; i < traces.length; i++) {
            List<RegexAST.Term> terms = new ArrayList<>();
            // Slot 2g holds group g's start offset and slot 2g+1 its end offset; -1 marks a group
            // that is not on the path.
            int[] offsets = new int[2 * groups];
            Arrays.fill(offsets, -1);
            int length = 0;
            for (Object element : paths.get(i)) {
                if (element instanceof Integer) {
                    // For (a)(b) with root group 0, the path [0, 2, a, 3, 4, b, 5, 1] gives
                    // offsets [0, 2, 0, 1, 1, 2] and length 2.
                    offsets[(Integer) element] = length;
                } else if (element instanceof int[]) {
                    // Clears the slots from index [0] inclusive to [1] exclusive at the start of
                    // each quantifier iteration, so only the last iteration's groups keep offsets.
                    Arrays.fill(offsets, ((int[]) element)[0], ((int[]) element)[1], -1);
                } else {
                    if (element instanceof RegexAST.CharTerm) {
                        // When reading code points, a set that reaches above U+FFFF can match two
                        // UTF-16 units, so the path's length in units is not fixed.
                        if (source.readsCodePoints() && ((RegexAST.CharTerm) element).set.max() > Character.MAX_VALUE) {
                            return null;
                        }
                        // Only character terms consume input; other terms go into the trace's NFA
                        // without adding to the length.
                        length++;
                    }
                    terms.add((RegexAST.Term) element);
                }
            }
            // The group index -1 keeps this wrapper group from setting capture slots of its own.
            traces[i] = new TraceFinderResult.Trace(NFA.create(source, new RegexAST.Group(-1, List.of(terms)), groups, false, false), length, offsets);
        }
        return traces;
    }

    /**
     * Expands a term into its paths: lists of terms, capture slots set (an {@link Integer}) and capture slots reset (an
     * {@code int[]} range).
     */
    private static List<List<Object>> paths(RegexAST.Term term) {
        if (term instanceof RegexAST.Group) {
            RegexAST.Group group = (RegexAST.Group) term;
            List<List<Object>> result = new ArrayList<>();
            for (List<RegexAST.Term> sequence : group.alternatives) {
                // Alternatives are expanded in order, so earlier paths have higher priority; a
                // capturing group adds its start slot first and its end slot last.
                List<List<Object>> sequencePaths = path(group.groupIndex >= 0 ? List.of(2 * group.groupIndex) : List.of());
                for (RegexAST.Term element : sequence) {
                    sequencePaths = concat(sequencePaths, paths(element));
                }
                sequencePaths = concat(sequencePaths, path(group.groupIndex >= 0 ? List.of(2 * group.groupIndex + 1) : List.of()));
                // A null result means a nested expansion passed the limit, and the total across
                // all alternatives is capped as well.
                if (sequencePaths == null || result.size() + sequencePaths.size() > MAX_TRACES) {
                    return null;
                }
                result.addAll(sequencePaths);
            }
            return result;
        }
        if (term instanceof RegexAST.Quantifier) {
            RegexAST.Quantifier quantifier = (RegexAST.Quantifier) term;
            // Variable repetition such as a{1,3} has no fixed set of paths.
            if (quantifier.min != quantifier.max) {
                return null;
            }
            // For (a|b){2}, each iteration has 2 paths, so the loop yields 4 paths, each starting
            // its iterations with a slot reset; with min 0 the result is one empty path.
            List<List<Object>> iteration = concat(path(List.of(new int[]{2 * quantifier.firstGroup, 2 * quantifier.endGroup})), paths(quantifier.atom));
            List<List<Object>> result = path(List.of());
            for (int i = 0; i < quantifier.min; i++) {
                result = concat(result, iteration);
            }
            return result;
        }
        return path(List.of(term));
    }

    /**
     * Wraps the elements as exactly one path; an empty list gives one empty path, which leaves the
     * other side unchanged in concat.
     */
    private static List<List<Object>> path(List<?> elements) {
        return List.of(new ArrayList<>(elements));
    }

    /**
     * Builds every prefix followed by every suffix, prefix-major, which keeps priority order: 2
     * prefixes by 3 suffixes give p1s1, p1s2, p1s3, p2s1, p2s2, p2s3, and a null input stays null.
     */
    private static List<List<Object>> concat(List<List<Object>> prefixes, List<List<Object>> suffixes) {
        if (prefixes == null || suffixes == null || prefixes.size() * suffixes.size() > MAX_TRACES) {
            return null;
        }
        List<List<Object>> result = new ArrayList<>();
        for (List<Object> prefix : prefixes) {
            for (List<Object> suffix : suffixes) {
                List<Object> path = new ArrayList<>(prefix);
                path.addAll(suffix);
                result.add(path);
            }
        }
        return result;
    }
}

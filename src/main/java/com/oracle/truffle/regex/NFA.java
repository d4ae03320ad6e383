/*
 * Compiles a parsed pattern into a flat program held in parallel arrays indexed by program
 * counter, then runs it as a lockstep simulation in which all live threads advance one character
 * at a time. create emits the program by recursion over the terms and ends it with MATCH. execute
 * runs a forward program to get capture slots, and findStart runs a reversed one to find where a
 * match begins. addThread follows the empty transitions before each character, and Threads holds
 * one generation of threads with its de-duplication state.
 */
package com.oracle.truffle.regex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A pattern compiled to a program of NFA instructions, run as a list of threads in priority order, without
 * backtracking. Its input is a {@link String} or a {@code byte[]}, whose bytes are characters 0 to 255.
 */
public final class NFA {

    /**
     * CHAR consumes a character in sets[pc]. SPLIT tries operand1 before operand2, and JUMP goes
     * to operand1. SAVE stores the position in slot operand1, and RESET clears slots operand1 up
     * to operand2. ASSERT tests kind operand1, and ENTER and CHECK bracket an iteration with empty
     * check operand1.
     */
    private static final int CHAR = 0;
    private static final int SPLIT = 1;
    private static final int JUMP = 2;
    private static final int SAVE = 3;
    private static final int RESET = 4;
    private static final int ASSERT = 5;
    private static final int MATCH = 6;
    private static final int ENTER = 7;
    private static final int CHECK = 8;
    /**
     * Empty checks are bits of an int mask, 1 << index, so there are at most 32; any later
     * nullable quantifier goes unchecked.
     */
    private static final int MAX_EMPTY_CHECKS = 32;

    private final boolean ignoreCase;
    private final boolean unicode;
    private final boolean multiline;
    private final boolean codePoints;
    private final boolean captures;
    private final CharSet wordChars;
    private final int numberOfSlots;
    private int[] op = new int[16];
    private int[] operand1 = new int[16];
    private int[] operand2 = new int[16];
    private CharSet[] sets = new CharSet[16];
    private int size;
    private int emptyChecks;

    private NFA(RegexSource source, int numberOfCaptureGroups, boolean captures) {
        this.ignoreCase = source.getFlags().isIgnoreCase();
        this.unicode = source.getFlags().isUnicode();
        this.multiline = source.getFlags().isMultiline();
        this.codePoints = source.readsCodePoints();
        this.captures = captures;
        this.wordChars = CharSet.word(source.getFlags());
        this.numberOfSlots = 2 * numberOfCaptureGroups;
    }

    /**
     * Compiles a term; a reversed program reads the input backwards and keeps no capture groups.
     */
    static NFA create(RegexSource source, RegexAST.Term root, int numberOfCaptureGroups, boolean reverse, boolean captures) {
        // Capture is off for reversed programs, so they hold no SAVE or RESET, and findStart may
        // pass null slots.
        NFA nfa = new NFA(source, numberOfCaptureGroups, captures && !reverse);
        nfa.emit(root, reverse);
        nfa.add(MATCH, 0, 0, null);
        return nfa;
    }

    private int add(int opcode, int first, int second, CharSet set) {
        if (size == op.length) {
            op = Arrays.copyOf(op, size * 2);
            operand1 = Arrays.copyOf(operand1, size * 2);
            operand2 = Arrays.copyOf(operand2, size * 2);
            sets = Arrays.copyOf(sets, size * 2);
        }
        op[size] = opcode;
        operand1[size] = first;
        operand2[size] = second;
        sets[size] = set;
        return size++;
    }

    private void emit(RegexAST.Term term, boolean reverse) {
        if (term instanceof RegexAST.CharTerm) {
            add(CHAR, 0, 0, ((RegexAST.CharTerm) term).set);
        } else if (term instanceof RegexAST.Assertion) {
            add(ASSERT, ((RegexAST.Assertion) term).kind, 0, null);
        } else if (term instanceof RegexAST.Group) {
            emitGroup((RegexAST.Group) term, reverse);
        } else {
            emitQuantifier((RegexAST.Quantifier) term, reverse);
        }
    }

    private void emitGroup(RegexAST.Group group, boolean reverse) {
        boolean capturing = captures && group.groupIndex >= 0;
        if (capturing) {
            add(SAVE, 2 * group.groupIndex, 0, null);
        }
        List<Integer> jumps = new ArrayList<>();
        // a|b|c becomes SPLIT a JUMP SPLIT b JUMP c. Each SPLIT prefers its own alternative, and
        // every JUMP is patched to land after c.
        for (int i = 0; i < group.alternatives.size(); i++) {
            // size + 1 is read before add appends, so it names the instruction right after this
            // SPLIT.
            int split = i < group.alternatives.size() - 1 ? add(SPLIT, size + 1, 0, null) : -1;
            List<RegexAST.Term> sequence = group.alternatives.get(i);
            for (int j = 0; j < sequence.size(); j++) {
                // Reversed programs read right to left, so each sequence is emitted last term
                // first.
                emit(sequence.get(reverse ? sequence.size() - 1 - j : j), reverse);
            }
            if (split >= 0) {
                jumps.add(add(JUMP, 0, 0, null));
                operand2[split] = size;
            }
        }
        for (int jump : jumps) {
            operand1[jump] = size;
        }
        if (capturing) {
            add(SAVE, 2 * group.groupIndex + 1, 0, null);
        }
    }

    /**
     * Emits the required iterations, then the optional ones; as ECMAScript has it, an optional iteration that matches
     * the empty string fails, which the forward program checks where the atom can match it.
     */
    private void emitQuantifier(RegexAST.Quantifier quantifier, boolean reverse) {
        for (int i = 0; i < quantifier.min; i++) {
            emitIteration(quantifier, reverse, -1);
        }
        // Only the optional iterations of an atom that can match the empty string need a check.
        int emptyCheck = !reverse && quantifier.max != quantifier.min && isNullable(quantifier.atom) && emptyChecks < MAX_EMPTY_CHECKS ? emptyChecks++ : -1;
        if (quantifier.max == -1) {
            int split = add(SPLIT, 0, 0, null);
            emitIteration(quantifier, reverse, emptyCheck);
            add(JUMP, split, 0, null);
            setSplit(split, quantifier.greedy);
            return;
        }
        // a{1,3} becomes a SPLIT a SPLIT a. The SPLITs are patched after the loop, so every exit
        // lands after the last iteration, and leaving at one skips all later ones.
        int[] splits = new int[quantifier.max - quantifier.min];
        for (int i = 0; i < splits.length; i++) {
            splits[i] = add(SPLIT, 0, 0, null);
            emitIteration(quantifier, reverse, emptyCheck);
        }
        for (int split : splits) {
            setSplit(split, quantifier.greedy);
        }
    }

    private void setSplit(int split, boolean greedy) {
        // Greedy prefers split + 1, another iteration, over size, the exit; lazy swaps the two.
        operand1[split] = greedy ? split + 1 : size;
        operand2[split] = greedy ? size : split + 1;
    }

    private void emitIteration(RegexAST.Quantifier quantifier, boolean reverse, int emptyCheck) {
        // Clears the groups inside the atom before each iteration, so a group not matched this
        // time reads -1; for groups 1 and 2 that means slots 2 to 5.
        if (captures && quantifier.firstGroup < quantifier.endGroup) {
            add(RESET, 2 * quantifier.firstGroup, 2 * quantifier.endGroup, null);
        }
        if (emptyCheck >= 0) {
            add(ENTER, emptyCheck, 0, null);
        }
        emit(quantifier.atom, reverse);
        if (emptyCheck >= 0) {
            add(CHECK, emptyCheck, 0, null);
        }
    }

    /**
     * A group is nullable if some alternative, an empty one included, has only nullable terms.
     * Assertions are nullable and characters are not, and a quantifier is nullable if min is 0 or
     * its atom is nullable.
     */
    private static boolean isNullable(RegexAST.Term term) {
        if (term instanceof RegexAST.CharTerm) {
            return false;
        }
        if (term instanceof RegexAST.Group) {
            return ((RegexAST.Group) term).alternatives.stream().anyMatch(sequence -> sequence.stream().allMatch(NFA::isNullable));
        }
        return !(term instanceof RegexAST.Quantifier) || ((RegexAST.Quantifier) term).min == 0 || isNullable(((RegexAST.Quantifier) term).atom);
    }

    public static int length(Object input) {
        return input instanceof byte[] ? ((byte[]) input).length : ((String) input).length();
    }

    /**
     * Where matching from {@code fromIndex} starts: at the start of the surrogate pair it falls inside, where the
     * program reads code points.
     */
    public int startIndex(Object input, int fromIndex) {
        boolean insidePair = codePoints && input instanceof String && fromIndex > 0 && fromIndex < length(input) && Character.isSurrogatePair(((String) input).charAt(fromIndex - 1), ((String) input).charAt(fromIndex));
        return insidePair ? fromIndex - 1 : fromIndex;
    }

    private int charAt(Object input, int i) {
        if (input instanceof byte[]) {
            return ((byte[]) input)[i] & 0xff;
        }
        String s = (String) input;
        return codePoints ? s.codePointAt(i) : s.charAt(i);
    }

    private int charBefore(Object input, int i) {
        if (input instanceof byte[]) {
            return ((byte[]) input)[i - 1] & 0xff;
        }
        String s = (String) input;
        return codePoints ? s.codePointBefore(i) : s.charAt(i - 1);
    }

    private boolean isWordChar(Object input, int i) {
        // Positions outside the input count as non-word characters, so the input's ends can be
        // boundaries.
        return i >= 0 && i < length(input) && wordChars.contains(input instanceof byte[] ? ((byte[]) input)[i] & 0xff : ((String) input).charAt(i));
    }

    private boolean assertionHolds(int kind, Object input, int pos) {
        switch (kind) {
            case RegexAST.BEGIN:
                // pos == 0 is tested first, so charBefore always has a character to read; END
                // likewise reads only when pos < length.
                return pos == 0 || multiline && CharSet.LINE_TERMINATORS.contains(charBefore(input, pos));
            case RegexAST.END:
                return pos == length(input) || multiline && CharSet.LINE_TERMINATORS.contains(charAt(input, pos));
            case RegexAST.WORD_BOUNDARY:
                return isWordChar(input, pos - 1) != isWordChar(input, pos);
            default:
                return isWordChar(input, pos - 1) == isWordChar(input, pos);
        }
    }

    private boolean matches(int pc, int c) {
        // The parser canonicalized the CHAR sets under ignoreCase, so the input character is
        // canonicalized the same way before the test.
        return sets[pc].contains(ignoreCase ? CharSet.canonicalize(c, unicode) : c);
    }

    /**
     * Adds the thread at {@code pc} and those its empty transitions reach, in priority order; a thread that reaches an
     * instruction already in the list is dropped. {@code emptyIterations} holds the empty checks whose iteration began
     * at this position: such an iteration that ends here is empty, and fails.
     */
    private void addThread(Threads list, int pc, int[] slots, int emptyIterations, Object input, int pos) {
        // Threads with no pending check, and every CHAR or MATCH, are de-duplicated by pc using
        // the stamp. Other threads are de-duplicated by pc and mask together, so one instruction
        // can be reached again with other checks pending. The first arrival, which has the higher
        // priority, wins.
        if (emptyIterations == 0 || op[pc] == CHAR || op[pc] == MATCH) {
            if (list.marks[pc] == list.stamp) {
                return;
            }
            list.marks[pc] = list.stamp;
        } else if (!list.visited.add((long) pc << 32 | emptyIterations & 0xffffffffL)) {
            return;
        }
        switch (op[pc]) {
            case JUMP:
                addThread(list, operand1[pc], slots, emptyIterations, input, pos);
                break;
            case SPLIT:
                addThread(list, operand1[pc], slots, emptyIterations, input, pos);
                addThread(list, operand2[pc], slots, emptyIterations, input, pos);
                break;
            case SAVE:
            case RESET:
                // The slots are copied first, since the caller's array is shared with sibling
                // threads.
                int[] updated = slots.clone();
                Arrays.fill(updated, operand1[pc], op[pc] == SAVE ? operand1[pc] + 1 : operand2[pc], op[pc] == SAVE ? pos : -1);
                addThread(list, pc + 1, updated, emptyIterations, input, pos);
                break;
            case ASSERT:
                if (assertionHolds(operand1[pc], input, pos)) {
                    addThread(list, pc + 1, slots, emptyIterations, input, pos);
                }
                break;
            case ENTER:
                // The bit stays set until a character is consumed, because every thread after a
                // CHAR starts again with mask 0.
                addThread(list, pc + 1, slots, emptyIterations | 1 << operand1[pc], input, pos);
                break;
            case CHECK:
                // A bit still set means the iteration consumed nothing since ENTER, so the thread
                // dies.
                if ((emptyIterations & 1 << operand1[pc]) == 0) {
                    addThread(list, pc + 1, slots, emptyIterations, input, pos);
                }
                break;
            default:
                // Only CHAR and MATCH get here, to wait for the next character.
                list.pcs[list.size] = pc;
                list.slots[list.size++] = slots;
        }
    }

    /**
     * Finds the leftmost match from {@code fromIndex} (only at it, if {@code anchored}), choosing among alternatives
     * and quantifiers in priority order. Answers its capture slots, start and end of each group in turn, or null for no
     * match; without captures only the end (slot 1) is known.
     */
    public int[] execute(Object input, int fromIndex, boolean anchored) {
        int length = length(input);
        Threads current = new Threads(size);
        Threads next = new Threads(size);
        int[] result = null;
        int pos = fromIndex;
        while (true) {
            // A start thread is added after the carried ones, so it has the lowest priority and
            // earlier starts win. No start thread is added once a match is found, or past
            // fromIndex when anchored.
            if (result == null && (!anchored || pos == fromIndex)) {
                int[] slots = new int[numberOfSlots];
                Arrays.fill(slots, -1);
                addThread(current, 0, slots, 0, input, pos);
            }
            // Unanchored with no match yet, the scan goes on even without threads, since a later
            // start may still match.
            if (current.size == 0 && (result != null || anchored)) {
                return result;
            }
            int c = pos < length ? charAt(input, pos) : -1;
            int nextPos = pos + Character.charCount(Math.max(c, 0));
            next.clear();
            for (int i = 0; i < current.size; i++) {
                int pc = current.pcs[i];
                // Threads after a MATCH have lower priority and are dropped. Those before it are
                // already in next and may still reach a later MATCH that replaces result.
                if (op[pc] == MATCH) {
                    result = current.slots[i].clone();
                    result[1] = pos;
                    break;
                }
                if (c >= 0 && matches(pc, c)) {
                    addThread(next, pc + 1, current.slots[i], 0, input, nextPos);
                }
            }
            if (c < 0) {
                return result;
            }
            Threads swap = current;
            current = next;
            next = swap;
            pos = nextPos;
        }
    }

    /**
     * Runs a reversed program backwards from {@code end} down to {@code fromIndex}; answers the smallest position at
     * which it matches, or -1.
     */
    public int findStart(Object input, int fromIndex, int end) {
        Threads current = new Threads(size);
        Threads next = new Threads(size);
        int start = -1;
        addThread(current, 0, null, 0, input, end);
        for (int pos = end; current.size > 0;) {
            // Reading stops at fromIndex, so no start lies before it.
            int c = pos > fromIndex ? charBefore(input, pos) : -1;
            int prevPos = pos - Character.charCount(Math.max(c, 0));
            next.clear();
            for (int i = 0; i < current.size; i++) {
                int pc = current.pcs[i];
                if (op[pc] == MATCH) {
                    // Every MATCH is kept, with no priority cut; since pos only falls, the last
                    // one recorded is the smallest start.
                    start = pos;
                } else if (c >= 0 && matches(pc, c)) {
                    addThread(next, pc + 1, null, 0, input, prevPos);
                }
            }
            if (c < 0) {
                break;
            }
            Threads swap = current;
            current = next;
            next = swap;
            pos = prevPos;
        }
        return start;
    }

    /**
     * One generation of threads in priority order. marks[pc] == stamp means pc was reached in this
     * generation, so clear only bumps stamp, which starts at 1 because marks start at 0. The
     * capacity equals the program size, since only CHAR and MATCH entries are stored, each at most
     * once.
     */
    private static final class Threads {

        final int[] pcs;
        final int[][] slots;
        final int[] marks;
        final Set<Long> visited = new HashSet<>();
        int size;
        int stamp = 1;

        Threads(int capacity) {
            pcs = new int[capacity];
            slots = new int[capacity][];
            marks = new int[capacity];
        }

        void clear() {
            size = 0;
            stamp++;
            visited.clear();
        }
    }
}

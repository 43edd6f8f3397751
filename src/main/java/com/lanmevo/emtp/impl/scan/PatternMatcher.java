/*
 * Wraps one Perl5Matcher, whose getMatch returns the result of that matcher's latest call, so
 * match reads it before the instance runs anything else. normalize lets callers lower-case input
 * for nodes compiled case-insensitive.
 */
package com.lanmevo.emtp.impl.scan;

import java.util.Arrays;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Runs compiled masks with ORO's Perl5Matcher. match() tries the mask at the start of the input
 * and leaves the outcome in matched and groupEnds; matches() asks for the whole text.
 */
public final class PatternMatcher {

    private final Perl5Matcher engine = new Perl5Matcher();

    /** A lower-cased copy of chars. */
    public static final char[] normalize(char[] chars) {
        final char[] lower = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            lower[i] = Character.toLowerCase(chars[i]);
        }
        return lower;
    }

    /** Tries node at the start of the first len chars; groupEnds holds each group's end offset. */
    public final void match(PatternNode node, char[] chars, int len) {
        // The copy stops the match from reading past len; when len covers the whole array, the
        // array is used as is.
        final char[] text = len == chars.length ? chars : Arrays.copyOf(chars, len);
        matched = engine.matchesPrefix(text, node.pattern, 0);
        // Cleared first, so a failed match leaves groupEnds null rather than the ends of the
        // previous match.
        groupEnds = null;
        if (matched) {
            final MatchResult result = engine.getMatch();
            // Group 0 is the whole match. Example: mask a(b) on abc gives groupEnds {2, 2}.
            groupEnds = new int[result.groups()];
            for (int i = 0; i < groupEnds.length; i++) {
                groupEnds[i] = result.endOffset(i);
            }
        }
    }

    public final boolean hasMatch() {
        return matched;
    }

    /** True when marker matches the whole text. */
    public final boolean matches(String text, Marker marker) {
        // marker must be a PatternNode, as compile returns. The whole string has to match, unlike
        // the prefix test in match.
        return engine.matches(text, ((PatternNode) marker).pattern);
    }

    /// Fields
    /// ======
    public boolean stopped;
    public char[] input;
    public boolean matched;
    public int[] groupEnds;
    public Object workState;
}

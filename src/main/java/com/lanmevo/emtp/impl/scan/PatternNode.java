/*
 * Wraps an ORO Pattern and reads its compile options once to set normalizeInput.
 */
package com.lanmevo.emtp.impl.scan;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * A compiled mask. normalizeInput is true when it was compiled case-insensitive, so the input is
 * lower-cased before matching.
 */
public final class PatternNode implements Marker {

    PatternNode(Pattern pattern) {
        this.pattern = pattern;
        this.normalizeInput = (pattern.getOptions() & Perl5Compiler.CASE_INSENSITIVE_MASK) != 0;
    }

    /**
     * Package-private, so only the scan classes hand it to ORO.
     */
    final Pattern pattern;
    public final boolean normalizeInput;
}

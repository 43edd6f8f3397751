/*
 * Turns a mask string into a PatternNode, the Marker that PatternMatcher runs, and reports a bad
 * mask as a ScanException carrying ORO's message.
 */
package com.lanmevo.emtp.impl.scan;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * Compiles an input mask (Perl5 syntax) with ORO's Perl5Compiler.
 */
public final class PatternCompiler {

    /**
     * One compiler per instance, reused for every compile.
     */
    private final Perl5Compiler compiler = new Perl5Compiler();

    /** A malformed mask throws ScanException. */
    public final Marker compile(String expression) throws ScanException {
        try {
            return new PatternNode(compiler.compile(expression));
        } catch (MalformedPatternException e) {
            throw new ScanException(e.getMessage());
        }
    }
}

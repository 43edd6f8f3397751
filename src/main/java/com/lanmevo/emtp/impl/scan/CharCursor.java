package com.lanmevo.emtp.impl.scan;

/**
 * CharCursor walks over a char array, keeping track of the current position.
 */
final class CharCursor {

    private CharCursor(char[] chars) {
        this.chars = chars;
        this.pos = 0;
    }

    /** The second argument is ignored. */
    CharCursor(char[] chars, byte unused) {
        this(chars);
    }

    /** Read the current char. If out of bounds, return '\uFFFF'. */
    final char current() {
        return charAt(pos);
    }

    /** Read the char at i. If out of bounds, return '\uFFFF'. */
    final char charAt(int i) {
        if (i >= chars.length || i < 0) return '\uFFFF';
        return chars[i];
    }

    /** Read the char at pos + i. If out of bounds, return '\uFFFF'. */
    final char peek(int i) {
        return charAt(pos + i);
    }

    final boolean atEnd() {
        return pos >= chars.length;
    }

    /** Move back one character (not before the start) and return the char there. */
    final char back() {
        pos = Math.max(pos - 1, 0);
        return chars[pos];
    }


    /** Move forwards by i characters */
    final char advance(int i) {
        pos += i;

        if (this.atEnd()) {
            this.pos = chars.length; // After the last char
            return '\uffff';
        } else {
            return chars[pos];
        }
    }

    /** Return the current character, and then move forward one character */
    final char next() {
        final char current = this.current();
        this.advance(1);
        return current;
    }

    /** Read a string from some offset to the end of the cursor. */
    final String sliceFrom(int pos) {
        return new String(chars, pos, chars.length - pos);
    }

    @Override
    public final String toString() {
        return sliceFrom(0);
    }

    /// Fields
    /// ======
    char[] chars;
    int pos;

}

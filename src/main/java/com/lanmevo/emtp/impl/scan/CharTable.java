/*
 * Static lookup tables and stateless helpers for char arrays: a word-char test, a forward search,
 * unchecked fixed-offset reads, plus-two arithmetic, and a reader that treats the char after an
 * index as a jump offset.
 */
package com.lanmevo.emtp.impl.scan;

/**
 * Static lookup tables and small helpers used when scanning char arrays.
 */
final class CharTable {

    /** Width table: 2 at indexes 10 and 11, 1 at indexes 26 to 28, 0 elsewhere. */
    static final int[] widths = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 2, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 1, 1, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0
    };

    static final char[] escapes = {
            0, 1, 1, 1, 4, 4, 4, 7, 7, '\t',
            '\n', '\n', '\f', '\r', 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
            1, '\f', '\f', 0, '"', '#', '$', '%', '&', '\'',
            '(', ')', '*', '+', ',', '-', '.', '/', '0', '1',
            '2', '3'
    };

    final static char[] empty    = new char[]{};
    final static char[] blank    = new char[]{};

    static final boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
    /**
     * Scans haystack linearly from fromWhere to its end; a start at or past the end returns false,
     * and a negative start throws.
     */
    static final boolean containsFrom(char needle, char[] haystack, int fromWhere) {
        while (fromWhere < haystack.length) {
            if (needle == haystack[fromWhere++]) {
                return true;
            }
        }
        return false;
    }
    /**
     * Reads two or three past pos with no bounds check, so pos must leave that much room in array.
     */
    static final char charAtOffset2(char[] array, int pos) { return array[pos + 2]; }
    static final char charAtOffset3(char[] array, int pos) { return array[pos + 3]; }
    static final int plusTwo(int a) {
        return a + 2;
    }
    static final int minusTwo(int a) {
        return a - 2;
    }
    static final int skipTwo(int i) { return i + 2; }
    /**
     * If a char has a jump target, return the target
     * Else return -1
     */
    static final int jumpTarget(char[] chars, int idx) {
        int result = -1;
        if (chars != null) {
            // The char after idx is read as an unsigned offset, so idx + 1 must be in bounds; for
            // example idx 5 with offset 3 gives 8, or 2 when chars[idx] is '\r'.
            final char off = chars[idx + 1];
            if (off != 0) {
                final char c = chars[idx];
                // '\r' marks a backwards jump
                if (c != '\r')
                    result = idx + off;
                else
                    result = idx - off;
            }
        }
        return result;
    }
}

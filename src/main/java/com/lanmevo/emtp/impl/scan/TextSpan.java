package com.lanmevo.emtp.impl.scan;

public final class TextSpan {

    @Override
    public final String toString() {
        if (starts.length > 0) {
            final int start = starts[0];
            final int ende = ends[0];
            final int end = source.length();
            if (start >= 0 && ende >= 0) {
                if (start < end && ende <= end && ende > start) {
                    return source.substring(start, ende);
                }
                if (start <= ende) {
                    return ""; // Zero width or past the end of the source
                }
            }
        }
        return null; // Negative, reversed or missing span
    }

    String source;
    int[] starts;
    int[] ends;
}

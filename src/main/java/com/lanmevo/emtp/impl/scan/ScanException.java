/*
 * Checked exception that may carry a message string.
 */
package com.lanmevo.emtp.impl.scan;

public final class ScanException extends Exception {

    public ScanException() {
        super();
    }

    public ScanException(String message) {
        super(message);
    }
}

/*
 * Polled by FileDownloader after each chunk to stop a download early.
 */
package com.lanmevo.emtp.impl.ui.setting;

public interface CancelChecker {
    boolean isCancelled();
}

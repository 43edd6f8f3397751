/*
 * Repeats the selected row's scroll into view, 10 ms after ItemHolder.run. It does nothing when no
 * row is selected.
 */
package com.lanmevo.emtp.impl.ui.msg;

final class ScrollTask implements Runnable {
    final MessagePage page;

    ScrollTask(MessagePage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        if (page.selectedHolder != null)
            page.selectedHolder.scrollToBottomView();
    }
}

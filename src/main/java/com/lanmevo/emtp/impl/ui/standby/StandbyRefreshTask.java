/*
 * Runnable that StandbyPage posts one second after construction to call its message tab's
 * onBackPressed.
 */
package com.lanmevo.emtp.impl.ui.standby;

final class StandbyRefreshTask implements Runnable
{
    final StandbyPage page;

    StandbyRefreshTask(StandbyPage page)
    {
        this.page = page;
    }

    @Override
    public final void run()
    {
        this.page.messageTab.onBackPressed();
    }
}

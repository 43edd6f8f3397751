/*
 * Click handler for each standby tab: it reads the {page, task} tag set by StandbyPage.addTab,
 * runs the task if one is present, and otherwise selects the page with sliding.
 */
package com.lanmevo.emtp.impl.ui.standby;

import android.view.View;

import com.lanmevo.emtp.impl.ui.BaseLayout;

final class TabClickListener implements View.OnClickListener
{
    final StandbyPage page;

    TabClickListener(StandbyPage page)
    {
        this.page = page;
    }

    @Override
    public final void onClick(View v)
    {
        Object[] info = (Object[]) v.getTag();
        BaseLayout tab = (BaseLayout) info[0];
        Runnable task = (Runnable) info[1];

        if (task != null)
        {
            task.run();
        }
        else
        {
            this.page.selectTab(tab, true);
        }
    }
}

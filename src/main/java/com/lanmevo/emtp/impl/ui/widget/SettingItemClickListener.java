/*
 * Click handler for a SettingItem, built by SettingItemHelper. A set clickAction is run and takes
 * precedence. Otherwise a pageFactory builds a page from the StandbyPage instance, and the main
 * activity switches to it. With neither set, a click does nothing.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.view.View;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;

final class SettingItemClickListener implements View.OnClickListener
{
	final SettingItemHelper helper;
	
	SettingItemClickListener(SettingItemHelper helper)
	{
		this.helper = helper;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (helper.clickAction != null)
		{
			helper.clickAction.run();
		}
		else if (helper.pageFactory != null)
		{
			try
			{
				BaseLayout layout = helper.pageFactory.createPage(StandbyPage.getInstance());
				
				// The item's context is cast to EasyMediaMainActivity, so the item must live in
				// that activity.
				EasyMediaMainActivity main = (EasyMediaMainActivity)helper.item.getContext();
				main.switchPage(layout, -1);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				
				UiHelper.logException("ex.cr", e, helper.item.getContext());
			}
		}
	}
}

/*
 * Configures an EasyMediaListView once, when the helper is constructed. The list and its rows
 * become focusable and clickable, only one row can be checked, and a transparent selector means no
 * selection highlight is drawn. The public fields keep default values for callers to change.
 */
package com.lanmevo.emtp.impl.ui.widget;

import android.widget.ListView;

import com.lanmevo.emtp.ui.comm.EasyMediaListView;

public final class ListViewHelper
{
	public EasyMediaListView listView;
	public int itemOptimalHeight = 0;
	public int rowsPerScreen = 8;
	public int selectedIndex = -1;
	
	public ListViewHelper(EasyMediaListView listView)
	{
		this.listView = listView;
		
		this.listView.setFocusable(true);
		this.listView.setFocusableInTouchMode(true);
		this.listView.setItemsCanFocus(true);
		this.listView.setClickable(true);
		
		// 只允许单个子项被选中
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		this.listView.setSelector(android.R.color.transparent);
	}
}

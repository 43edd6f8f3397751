/*
 * Turns a comma-separated phone string and a string of status digits into member entries, sorts
 * them by status and serves them to a list view. Subclasses supply row creation and binding.
 * getView reuses a recycled row when given one, re-reads the display name from ContactManager and
 * then calls bindItemView. The list stays empty until setMembers runs, and each call replaces it
 * and notifies observers.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmevo.emtp.impl.ui.contact.ContactManager;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseMemberAdapter extends BaseAdapter {
	private ArrayList<MemberEntry> items = new ArrayList<MemberEntry>();
	private String groupName = "";
	private Context context;

	public BaseMemberAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 创建视图项
	 * 
	 * @param context 上下文
	 * @param parent 父控件
	 * @return 视图项
	 */
	protected abstract View createItemView(Context context, ViewGroup parent);

	/**
	 * 绑定数据到视图
	 * 
	 * @param view 视图项
	 * @param context 上下文
	 * @param item 视图数据
	 */
	protected abstract void bindItemView(View view, Context context, MemberEntry item);

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * tels must not be null because it is split directly.
	 */
	public final void setMembers(String tels, String statusList) {
		this.items.clear();
		String telList[] = tels.split(",");
		for (int i = 0; i < telList.length; i++) {
			// A failure while building one entry drops only that entry, and the loop goes on with
			// the next number.
			try {
				MemberEntry m = new MemberEntry();
				m.status = 0;
				m.tel = telList[i];
				m.name = ContactManager.getInstance(this.context).getDisplayName(m.tel);
				this.items.add(m);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(statusList))
			statusList = "";
		int telCount = this.items.size();
		int statusCount = statusList.length();
		// Status characters pair with entries by index. A non-digit counts as 0, and characters
		// beyond the entry count are ignored.
		for (int i = 0; i < statusCount; i++) {
			if (i >= telCount)
				break;

			int c = 0;
			int d = statusList.charAt(i);
			if (d >= '0' && d <= '9')
				c = (d - '0');

			this.items.get(i).status = c;
		}

		// The sort is ascending by status and stable, so tels "100,200,300" with statusList "1x"
		// come out as 200 and 300 (status 0), then 100 (status 1).
		Collections.sort(this.items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberEntry item = this.items.get(position);
		if (convertView == null)
			convertView = createItemView(this.context, parent);
		// The name is resolved again on every bind, so a name change after setMembers shows
		// without another setMembers call.
		item.name = ContactManager.getInstance(this.context).getDisplayName(item.tel);
		bindItemView(convertView, this.context, item);
		return convertView;
	}
}

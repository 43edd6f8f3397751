/*
 * Adapts groups for GroupListPage and attaches a GroupItemHolder to each new row. On every bind it
 * expands only the row whose group is the page's currentGroup, compared by identity, and records
 * that row's holder as selectedHolder.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

final class GroupAdapter extends GroupListAdapter {

	final GroupListPage page;
	
	GroupAdapter(GroupListPage page, Context ctx) {
		super(ctx);
		this.page = page;
	}
	
	@Override
	public final View createView(Context context, ContactGroup group, ViewGroup parent) {
		View view = super.createView(context, group, parent);
		// The holder stores itself as the view's tag, which bindView reads back.
		new GroupItemHolder(page, view);
		return view;
	}
	
	@Override
	public final void bindView(View view, ContactGroup group) {
		GroupItemHolder holder = (GroupItemHolder)view.getTag();
		holder.bind(group);
		// Compared by identity. Only the row showing currentGroup becomes selectedHolder and stays
		// expanded; every other row collapses.
		if (page.currentGroup == group) {
			page.selectedHolder = holder;
			holder.setExpanded(true);
		}
		else {
			holder.setExpanded(false);
		}
	}
}

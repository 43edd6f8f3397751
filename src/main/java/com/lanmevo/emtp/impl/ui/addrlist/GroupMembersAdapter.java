/*
 * Adapts a group's MemberEntry list to rows on GroupDetailPage. Each inflated row gets a
 * MemberItemHolder, and bindItemView reads it back from the row's tag, fills it and collapses it.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevo.emtp.impl.ui.calling.BaseMemberAdapter;
import com.lanmevo.emtp.impl.ui.calling.MemberEntry;
import com.lanmevo.emtp.ui.R;

final class GroupMembersAdapter extends BaseMemberAdapter {

	final GroupDetailPage page;

	GroupMembersAdapter(GroupDetailPage page, Context context) {
		super(context);
		this.page = page;
	}

	@Override
	protected final View createItemView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root = inflater
				.inflate(R.layout.func_calllog_group_members_list_item, null);
		new MemberItemHolder(page, root);
		return root;
	}

	@Override
	protected final void bindItemView(View view, Context cxt,
			MemberEntry memberEntry) {
		MemberItemHolder holder = (MemberItemHolder) view.getTag();
		holder.bind(memberEntry);
		// Unlike the call-log list, no expanded row is remembered here, so every rebind collapses
		// the row.
		holder.setExpanded(false);
	}
}

/*
 * Inflates and fills the rows of the call member list for BaseMemberAdapter. Each row shows the
 * number and name, and a member with a positive status gets a join suffix on the name and the
 * people_join background instead of people_normal.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

final class MemberListAdapter extends BaseMemberAdapter {
	final CallingUi owner;

	MemberListAdapter(CallingUi owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final View createItemView(Context context, ViewGroup parent) {
		View child = null;
		try {
			LayoutInflater inf = LayoutInflater.from(parent.getContext());
			child = inf.inflate(R.layout.func_calling_group_members_list_item, null);
		} catch (Throwable e) {
			e.printStackTrace();
			// An inflation failure is logged under the tag "ex.cr" and null is returned.
			UiHelper.logException("ex.cr", e, context);
		}
		return child;
	}

	@Override
	protected final void bindItemView(View convertView, Context context, MemberEntry item) {
		TextView name = (TextView) convertView.findViewById(R.id.func_calling_group_members_list_item_name);
		TextView tel = (TextView) convertView.findViewById(R.id.func_calling_group_members_list_item_tel);
		View chechBoxView = convertView.findViewById(R.id.func_checkable_child_item);
		// When the display name equals the number, the number line is emptied so the same text is
		// not shown twice.
		if (item.tel.equals(item.name)) {
			tel.setText("");
		} else {
			tel.setText(item.tel);
		}
		if (item.status > 0) {
			name.setText(item.name + context.getString(R.string.calling_member_join));
			chechBoxView.setBackgroundResource(R.drawable.people_join);
		} else {
			name.setText(item.name);
			chechBoxView.setBackgroundResource(R.drawable.people_normal);
		}
	}
}

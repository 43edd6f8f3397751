/*
 * Shows one group's members through a ContactAdapter built on that group, with the group title as
 * heading; the return button and the back key both switch to StandbyPage's shared instance.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.view.View;
import android.widget.TextView;

import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

/**
 * The members of one contact group, searchable, with the way back to the group list. The editors
 * that add and remove members return here.
 */
public final class GroupMembersPage extends ContactSearchView implements View.OnClickListener {
	final ContactGroup group;

	public GroupMembersPage(EasyMediaMainActivity activity, ContactGroup group) {
		super(activity, R.layout.func_group_members, new ContactAdapter(activity, group, R.layout.func_dail_list_item));
		this.group = group;
		((TextView)findViewById(R.id.func_group_members_desc_tv)).setText(group.title);
		findViewById(R.id.func_group_members_return_btn).setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		// Only the return button has this listener, so any click here leaves for StandbyPage.
		getMainActivity().switchPage(StandbyPage.getInstance(), 1);
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		return findViewById(R.id.func_group_members_return_btn).performClick();
	}
}

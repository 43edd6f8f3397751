/*
 * Shows the members of a group taken from a call-log record, given as a group name and a
 * comma-separated number list, and lets the user group-call them or copy them into a contact
 * group. The constructor fills the list, then shows the add button if no contact group with that
 * title exists and the merge button otherwise. Both buttons run addNewMembers, which finds or
 * creates the group and adds the numbers' contacts that are not already in it; the two buttons
 * differ only in how they report the result. The return button and the back key go to the standby
 * page.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.calling.BaseMemberAdapter;
import com.lanmevo.emtp.impl.ui.contact.Contact;
import com.lanmevo.emtp.impl.ui.contact.ContactDisplayName;
import com.lanmevo.emtp.impl.ui.contact.ContactGroup;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

public final class GroupDetailPage extends BaseLayout implements
		View.OnClickListener {

	private BaseMemberAdapter membersAdapter;
	private TextView descText;
	private String groupName;
	/**
	 * Comma-separated numbers; empty entries are skipped when members are added to a group.
	 */
	private String memberNumbers;
	private View addGroupButton;
	private View mergeGroupButton;

	ListView membersList;
	MemberItemHolder memberHolder;

	Runnable scrollTask = new GroupDetailScrollTask(this);

	public GroupDetailPage(EasyMediaMainActivity mainAcitivty,
			String groupName, String numbers) {
		super(mainAcitivty, R.layout.func_calllog_group_detail);
		this.membersList = (ListView) findViewById(R.id.func_calllog_group_detail_list_view);
		this.membersList.setFocusableInTouchMode(false);
		this.membersList.setItemsCanFocus(false);
		this.groupName = groupName;
		this.memberNumbers = numbers;
		this.descText = (TextView) findViewById(R.id.func_calllog_group_detail_desc_tv);
		this.descText.setText(groupName);

		this.membersAdapter = new GroupMembersAdapter(this, mainAcitivty);
		this.membersAdapter.setGroupName(groupName);
		this.membersAdapter.setMembers(numbers, "");
		this.membersList.setAdapter(this.membersAdapter);

		// setClickListener skips ids missing from the layout, but the add and merge buttons below
		// are used without that check.
		setClickListener(R.id.func_calllog_group_detail_return_btn);
		setClickListener(R.id.em_action_audio_gcall);
		setClickListener(R.id.em_action_video_gcall);
		this.addGroupButton = findViewById(R.id.em_action_add_group);
		this.mergeGroupButton = findViewById(R.id.em_action_merge_group);
		this.addGroupButton.setOnClickListener(this);
		this.mergeGroupButton.setOnClickListener(this);

		// Only one of the two buttons is made visible here, depending on whether a contact group
		// titled with the record's name already exists.
		ContactGroup group = ContactManager.getInstance(this.getContext())
				.findGroupByTitle(groupName);
		if (group != null) {
			this.mergeGroupButton.setVisibility(View.VISIBLE);
		} else {
			this.addGroupButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any result of 0 or more counts as success, including 0 when every member was already in the
	 * group. Only -1, meaning no group could be found or created, shows the failure dialog.
	 */
	private void showAddResult() {
		int result = addNewMembers();
		if (result >= 0) {
			UiHelper.showDialog(new AlertDialog.Builder(this.getContext())
			.setTitle(loadString(R.string.action_add_group))
			.setMessage(loadString(R.string.alert_succ_add_calllog_to_group))
			.setPositiveButton(loadString(R.string.btn_ok),
					new AddGroupSuccessListener(this)));
		} else {
			UiHelper.showDialog(new AlertDialog.Builder(this.getContext())
			.setTitle(loadString(R.string.action_add_group))
			.setMessage(loadString(R.string.alert_fail_add_calllog_to_group))
			.setPositiveButton(loadString(R.string.btn_ok),
					new AddGroupFailListener(this)));
		}
	}

	/**
	 * Returns how many contacts were newly added, or -1 when the group is neither found nor
	 * created. Example: for the numbers 1001,1002,,1003, suppose 1001 is already a member, 1002 is
	 * a known contact, and 1003 has no contact or alias. The empty entry and 1003 are skipped,
	 * 1001 is removed as an existing member, and 1002 is added, giving 1.
	 */
	private int addNewMembers() {
		int count = 0;
		ContactManager cm = ContactManager.getInstance(getContext());
		ContactGroup group = cm.findGroupByTitle(this.groupName);
		if (group == null) {
			group = cm.createGroup(this.groupName);
		}

		if (group != null) {
			ArrayList<Contact> allPeople = new ArrayList<Contact>();
			String[] numbers = this.memberNumbers.split(",");
			for (int i = 0; i < numbers.length; i++) {
				if (!TextUtils.isEmpty(numbers[i])) {
					Contact contact = cm.getContact(numbers[i]);
					// An unknown number becomes a new contact only if resolveDisplayName yields an
					// alias; otherwise it is skipped.
					if (contact == null) { // add a new contact
						ContactDisplayName name = cm.resolveDisplayName(numbers[i]);
						if (!TextUtils.isEmpty(name.alias)) {
							contact = cm.addContact(name.alias, numbers[i]);
						} else {
							continue;
						}
					}
					// If addContact returns null, the number is dropped.
					if (contact != null) {
						allPeople.add(contact);
					}
				}	
			}
			// Existing members are filtered out with List.removeAll, which compares by
			// Contact.equals.
			allPeople.removeAll(group.getMembers());

			// Nothing is written when every contact is already a member, so count stays 0.
			if (allPeople.size() > 0) {
				cm.addContactsToGroup(group, allPeople);
				count = allPeople.size();
			}
		} else {
			count = -1;
		}
		return count;
	}

	private void setClickListener(int resId) {
		View view = findViewById(resId);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public final void onShow() {
		this.membersList.postDelayed(new GroupDetailFocusTask(this), 800);
	}

	@Override
	public final void onHide() {

	}

	@Override
	public final void onDestroy() {

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.func_calllog_group_detail_return_btn: // 返回列表
			this.getMainActivity().switchPage(StandbyPage.getInstance(),
					1);
			break;
		case R.id.em_action_add_group: // 加入到电话簿
			showAddResult();
			break;
		case R.id.em_action_merge_group: // 合并到群组
			// Merge reports success only for a positive count. Both 0 (nothing new) and -1 go to
			// the failure dialog, unlike the add button.
			int count = addNewMembers();
			if (count > 0) {
				UiHelper.showDialog(new AlertDialog.Builder(this.getContext())
				.setTitle(loadString(R.string.action_merge_group))
				.setMessage(String.format(loadString(R.string.alert_succ_merge_calllog_to_group), count+""))
				.setPositiveButton(loadString(R.string.btn_ok),
						new MergeSuccessListener(this)));
			} else {
				UiHelper.showDialog(new AlertDialog.Builder(this.getContext())
				.setTitle(loadString(R.string.action_merge_group))
				.setMessage(loadString(R.string.alert_fail_merge_calllog_to_group))
				.setPositiveButton(loadString(R.string.btn_ok),
						new MergeFailListener(this)));
			}

			break;
		case R.id.em_action_audio_gcall: // 语音群呼
			// Group calls use the page's name and full member list; the audio button passes 0 and
			// the video button passes 1.
			EmtpClient.getOrCreate(this.getContext()).dialGroup(
					this.groupName, this.memberNumbers,
					0);
			break;
		case R.id.em_action_video_gcall: // 视频群呼
			EmtpClient.getOrCreate(this.getContext()).dialGroup(
					this.groupName, this.memberNumbers,
					1);
			break;
		}
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		// The result is whatever performClick returns, which is true when the button has a click
		// listener; the constructor set one.
		return findViewById(R.id.func_calllog_group_detail_return_btn).performClick();
	}
}

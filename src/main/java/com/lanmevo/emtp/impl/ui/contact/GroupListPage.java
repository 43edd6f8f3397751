/*
 * Page that lists contact groups through a GroupAdapter, with a text field and a button for
 * creating a group by name. It owns the state that each row's GroupItemHolder shares:
 * selectedHolder, currentGroup and the scrollTask they post. Show, hide and destroy calls pass on
 * to the adapter, and hiding also closes the soft keyboard.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

public final class GroupListPage extends BaseLayout implements View.OnClickListener {
	
	private GroupListAdapter groupAdapter;
	
	private EditText groupNameEdit;
	
	ListView groupListView;
	
	private boolean pendingUpdate = false;
	
	GroupItemHolder selectedHolder = null;
	
	ContactGroup currentGroup = null;
	
	Runnable scrollTask = new GroupScrollTask(this);
	
	public GroupListPage(EasyMediaMainActivity ma) {
		super(ma, R.layout.func_group_expand);
		groupListView = (ListView)findViewById(R.id.func_group_list_view);
		groupListView.setFocusableInTouchMode(false);
		groupListView.setItemsCanFocus(false);
		groupNameEdit = (EditText)findViewById(R.id.func_group_add_edit);
		groupAdapter = new GroupAdapter(this, getContext());
		groupListView.setAdapter(groupAdapter);
		groupListView.setTextFilterEnabled(false);
		setClickListener(R.id.func_group_add);
	}
	
	/**
	 * Returns the group at the list's checked position. It returns null when nothing is checked
	 * (position -1) or the position lies past the adapter's current count.
	 */
	private ContactGroup getGroup() {
		int idx = groupListView.getCheckedItemPosition();
		return (idx >= 0 && idx < groupAdapter.getCount()) ? (ContactGroup)groupAdapter.getItem(idx) : null;
	}
	
	private void setClickListener(int resId) {
		View v = findViewById(resId);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	@Override
	public final void onShow() {
		super.onShow();
		groupAdapter.onShow();
	}
	
	@Override
	public final void onHide() {
		groupAdapter.onHide();
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public final void onDestroy() {
		groupAdapter.onDestroy();
	}
	
	public final String getTelphone() {
		int idx = groupListView.getCheckedItemPosition();
		// Uses the same position check as getGroup and returns that item's string form, or an
		// empty string.
		return (idx >= 0 && idx < groupAdapter.getCount()) ? groupAdapter.getItem(idx).toString() : "";
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.func_group_add: {
			String name = groupNameEdit.getText().toString();
			// Empty names are ignored, and the field is cleared only after a create call.
			if (!TextUtils.isEmpty(name)) {
				ContactManager.getInstance(getContext()).createGroup(name);
				groupNameEdit.setText("");
			}
			break;
		}
	    default:
	    	break;
		}
	}
}

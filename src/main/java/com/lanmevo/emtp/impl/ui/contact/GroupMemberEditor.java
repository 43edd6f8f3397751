/*
 * Page for picking several of one group's contacts and deleting them, with a debounced search box.
 * Typing goes through MemberSearchWatcher, which schedules SearchRunnable on the main-thread
 * handler to filter the adapter. The OK button opens a confirmation dialog whose
 * DeleteConfirmListener reads the checked positions, and cancel or back switches to
 * GroupMembersPage. The host calls onShow and onHide, which pass resume and pause to the adapter,
 * and onDestroy, which passes destruction on.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

@SuppressWarnings("deprecation")
public final class GroupMemberEditor extends BaseLayout implements View.OnClickListener {
	private boolean loaded = false;

	/**
	 * This field and the other package-visible ones are read by the helper listeners and runnables
	 * in this package.
	 */
	ContactAdapter adapter;

	ContactGroup group;

	ListView listView;

	EditText searchEdit;

	private TextView descView;
	
	/**
	 * Bound to the main looper, so the delayed search runs on the UI thread and touches the
	 * adapter there.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	String searchText = "";
	Runnable searchRunnable = new SearchRunnable(this);

	public GroupMemberEditor(EasyMediaMainActivity activity, ContactGroup group) {
		super(activity, R.layout.func_group_member_editor);
		this.group = group;

		listView = (ListView)findViewById(R.id.func_group_member_list_view);
		
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setItemsCanFocus(true);
		
		listView.setClickable(true);
		// Multiple choice lets DeleteConfirmListener read every checked row through
		// getCheckedItemPositions.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		// With a transparent selector, no default pressed highlight is drawn over the rows.
		listView.setSelector(android.R.color.transparent);

		searchEdit = (EditText) findViewById(R.id.func_group_member_search_edit);
		descView = (TextView)findViewById(R.id.func_group_member_editor_desc_tv);
		adapter = new ContactAdapter(getContext(), group,
				R.layout.func_mult_people_list_item);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(false);
		searchEdit.addTextChangedListener(new MemberSearchWatcher(this));

		// set buttons' state and add OnClickListener
		setClickListener(R.id.func_group_member_ok_btn);
		setClickListener(R.id.func_group_member_cancel_btn);
		descView.setText(loadString(R.string.alert_del_people_title));
	}

	private void setClickListener(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnClickListener(this);
		}

	}

	public final void onShow() {
		super.onShow();

		adapter.onResume();
		listView.postDelayed(new FocusRequestRunnable(this), 800);
	}
	
	public final void onHide(){
		adapter.onPause();

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard opened for the search box when the page is hidden.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public final void onDestroy(){
		adapter.onDestroy();
	}

	public final String getTelphone() {
		int checkedPosition = listView.getCheckedItemPosition();
		int dataSize = adapter.getCount();
		// Any position outside the adapter's range, including -1 when nothing is checked, yields
		// an empty string.
		if (checkedPosition >= 0 && checkedPosition < dataSize) {
			Object item = adapter.getItem(checkedPosition);
			return item.toString();
		} else {
			return "";
		}
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.func_group_member_ok_btn: {
			// Deletion happens only on the positive button; the negative button just closes the
			// dialog.
			UiHelper.showDialog(new AlertDialog.Builder(getContext())
					.setTitle(loadString(R.string.alert_del_people_title))
					.setMessage(
							loadString(R.string.alert_del_people_confirm))
					.setPositiveButton(loadString(R.string.btn_ok),
							new DeleteConfirmListener(this))
					.setNegativeButton(loadString(R.string.btn_cancel),
							null));
		}
			break;
		case R.id.func_group_member_cancel_btn: {
			GroupMembersPage pg = new GroupMembersPage(getMainActivity(),
					group);
			

			getMainActivity().switchPage(pg, 1);
		}
			break;

		}
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		// performClick returns true because the cancel button has this page as its listener, so
		// the back press is consumed.
		return findViewById(R.id.func_group_member_cancel_btn).performClick();
	}
}

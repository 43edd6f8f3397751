/*
 * Adds contacts to one group. A ContactAdapter over all contacts fills a multiple-choice list, and
 * a SearchTextWatcher on the search field drives the filter. On OK the checked rows go to
 * ContactManager.addContactsToGroup. show, hide and destroy pass on to the adapter as resume,
 * pause and destroy.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

/**
 * Picks contacts to add to a group from a multiple-choice list of all contacts, with a delayed
 * search filter.
 */
public final class GroupMemberAdder extends BaseLayout implements View.OnClickListener {
	
	/**
	 * The group being edited; its title fills the description, and it goes to ContactManager and
	 * to the GroupMembersPage returned to.
	 */
	private ContactGroup group;
	
	ListView memberListView;

	ContactAdapter memberAdapter;
	
	EditText searchEdit;
	
	private TextView descView;
	
	private boolean pending = false;
	
	/**
	 * Main-looper handler, so the delayed search runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	
	String searchText = "";
	
	Runnable searchTask = new MemberFilterTask(this);
	
	public GroupMemberAdder(EasyMediaMainActivity ma, ContactGroup group) {
		super(ma, R.layout.func_group_member_editor);
		this.group = group;
		memberListView = (ListView)findViewById(R.id.func_group_member_list_view);
		// Lets the list and the views inside its rows take focus, so key navigation can move into
		// rows.
		memberListView.setFocusable(true);
		memberListView.setFocusableInTouchMode(true);
		memberListView.setItemsCanFocus(true);
		memberListView.setClickable(true);
		// Multiple choice makes the list keep a checked state per position, which OK reads back.
		memberListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		// A transparent selector draws no press or focus highlight over rows.
		memberListView.setSelector(android.R.color.transparent);
		
		searchEdit = (EditText)findViewById(R.id.func_group_member_search_edit);
		
		descView = (TextView)findViewById(R.id.func_group_member_editor_desc_tv);
		
		// showAll is true, so an empty search lists every contact and T9 matching never applies.
		memberAdapter = new ContactAdapter(getContext(), true, R.layout.func_mult_people_list_item);
		memberListView.setAdapter(memberAdapter);
		// The list's own text filter stays off; searchEdit is the only filter input.
		memberListView.setTextFilterEnabled(false);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		setClickListener(R.id.func_group_member_ok_btn);
		setClickListener(R.id.func_group_member_cancel_btn);
		// The tip string is a format whose first argument is the group's title.
		descView.setText(String.format(loadString(R.string.group_member_add_people_tip), group.title));
	}
	
	/**
	 * A button missing from the layout is skipped rather than failing.
	 */
	private void setClickListener(int resId) {
		View v = findViewById(resId);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	@Override
	public final void onShow() {
		super.onShow();
		memberAdapter.onResume();
		// Focus moves to the list 800 ms after the page shows.
		memberListView.postDelayed(new FocusTask(this), 800);
	}
	
	@Override
	public final void onHide() {
		memberAdapter.onPause();
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public final void onDestroy() {
		memberAdapter.onDestroy();
	}

	@Override
	public final void onClick(View v)
	{
		switch(v.getId())
	    {
	    case R.id.func_group_member_ok_btn:
	    {
	    	// Checked positions index the adapter's visible list as it is at OK time.
	    	SparseBooleanArray array = memberListView.getCheckedItemPositions();
	    	if (array != null) {
	    		int size = array.size();
	    		ArrayList list = new ArrayList();
	    		for (int i = 0; i < size; i++) {
	    			// Example: with positions {0: true, 3: false, 5: true} and 4 rows, only row 0
	    			// is added.
	    			int pos = array.keyAt(i);
	    			// Entries stored as false and positions past the current count are skipped.
	    			if (array.get(pos, false) && pos >= 0 && pos < memberAdapter.getCount()) {
	    				list.add(memberAdapter.getItem(pos));
	    			}
	    		}
	    		// Called even when nothing is checked, with an empty list.
	    		ContactManager.getInstance(getContext()).addContactsToGroup(group, list);
	    	}
	    	// Both OK and cancel return to the group's member page.
	    	getMainActivity().switchPage(new GroupMembersPage(getMainActivity(), group), 1);
	        break;
	    }
	    case R.id.func_group_member_cancel_btn:
	    {
	    	getMainActivity().switchPage(new GroupMembersPage(getMainActivity(), group), 1);
	        break;
	    }   
	    default:
	    	break;
	    }
	}

	/**
	 * Back does what the return button does.
	 */
	@Override
	public final boolean onBackPressed() {
		// performClick returns true when the button has a click listener, which the constructor
		// set, so back is reported handled after running the cancel path.
		return findViewById(R.id.func_group_member_cancel_btn).performClick();
	}
}

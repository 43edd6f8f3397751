/*
 * Holds the views of one group row and handles all of the row's clicks. bind shows the group name
 * with its member count and chooses which action buttons appear; setExpanded shows or hides the
 * lower action bar. Tapping the top collapses the previously selected row, makes this row the
 * page's selectedHolder and currentGroup, and toggles it; on expanding it posts itself so that run
 * scrolls the bar into view. The call buttons collect up to 60 mobile numbers and dial through
 * GroupCallTask, asking first when the group is larger. The remaining buttons confirm a deletion
 * or open member pages.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

final class GroupItemHolder implements View.OnClickListener, Runnable {
	final GroupListPage page;
	public TextView nameView;
	public View topView;
	public View bottomView;
	public View deleteButton;
	public ImageView expandIcon;
	
	public View audioCallButton;

	public View videoCallButton;
	
	public ContactGroup group;
	/**
	 * The row layout must contain every id looked up here; a missing one leaves a null view when
	 * the listener is set.
	 */
	public GroupItemHolder(GroupListPage page, View view) {
		this.page = page;
		nameView = (TextView)view.findViewById(R.id.func_group_expand_list_item_name);
		topView = view.findViewById(R.id.func_group_expand_list_item_top);
		bottomView = view.findViewById(R.id.func_group_expand_list_item_bottom);
		expandIcon = (ImageView)view.findViewById(R.id.func_group_expand_list_item_expand_icon);
		deleteButton = view.findViewById(R.id.em_action_del);
		audioCallButton = view.findViewById(R.id.em_action_audio_call);
		videoCallButton = view.findViewById(R.id.em_action_video_call);
		// Stored as the tag so that GroupAdapter.bindView can reuse this holder for recycled rows.
		view.setTag(this);
		topView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		audioCallButton.setOnClickListener(this);
		videoCallButton.setOnClickListener(this);
		view.findViewById(R.id.em_action_show_members).setOnClickListener(this);
		view.findViewById(R.id.em_action_add_members).setOnClickListener(this);
		view.findViewById(R.id.em_action_remove_members).setOnClickListener(this);
	}
	
	/**
	 * Scrolls the list by the part of bottomView that is off screen: its full height when none of
	 * it is visible, else its height minus the visible height. For example, a bar 120 px tall with
	 * 80 px showing scrolls 40 px over 1 ms.
	 */
	final void scrollIntoView() {
		Rect rect = new Rect();
        int scrollAmount;
        if (!bottomView.getGlobalVisibleRect(rect)) {
            scrollAmount = bottomView.getHeight();
        } else {
            scrollAmount = bottomView.getHeight() - (rect.bottom - rect.top);
        }
	    if (scrollAmount > 0) {
	    	page.groupListView.smoothScrollBy(scrollAmount, 1);
	    }
	}
	
	public final void bind(ContactGroup c) {
		group = c;
		int count = c.getMembers().size();
		// For the title "Team" with 3 members, this shows "Team( 3) ".
		nameView.setText(new StringBuilder(String.valueOf(c.title)).append("( ").append(count).append(") ").toString());
		
		int num = group.getMembers().size();
		// Delete shows only for a group that is not selected and whose id is not -1. In every
		// branch, the call buttons show whenever the group has members.
		if (group.selected) {
			deleteButton.setVisibility(View.GONE);
			audioCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
			videoCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
		} else if (-1 == group.id) {
			deleteButton.setVisibility(View.GONE);
			audioCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
			videoCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			audioCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
			videoCallButton.setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
		}
	}
	
	public final void setExpanded(boolean b) {
		if (b) {
			expandIcon.setImageResource(R.drawable.arrow_up);
			bottomView.setVisibility(View.VISIBLE);
		} else {
			expandIcon.setImageResource(R.drawable.arrow_dwon);
			bottomView.setVisibility(View.GONE);
		}
		if (page.selectedHolder == this) {
			Log.i("EMTP", "mCurGroupTag visibility=" + bottomView.getVisibility() + " b=" + b);
		}
	}
	
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.func_group_expand_list_item_top: {
			// Only one row stays expanded: the old selection collapses before this row takes its
			// place.
			if (page.selectedHolder != this && page.selectedHolder != null) {
				page.selectedHolder.setExpanded(false);
			}
			page.selectedHolder = this;
			page.currentGroup = page.selectedHolder.group;
			// Toggles: a visible bar collapses and a hidden one expands.
			boolean b = (bottomView.getVisibility() != View.VISIBLE);
			setExpanded(b);
			if (b) {
				// Posted to the list's queue, so scrolling runs after this click returns and not
				// during it.
				page.groupListView.post(this);
			}
			break;
		}
		case R.id.em_action_audio_call: {
				ArrayList list = group.getMembers();
			ArrayList result = new ArrayList();
			// Only the first 60 members are read, and members without a mobile are skipped, so
			// fewer than 60 numbers may be sent.
			for (int i = 0, size = list.size(); i < size; i++) {
				if (i >= 60)
					break;
				if (!TextUtils.isEmpty(((Contact) list.get(i)).mobile))
					result.add(((Contact) list.get(i)).mobile);
			}
			// Nothing is dialled when no member has a mobile.
			if (result.size() > 0) {
				Runnable run = new GroupCallTask(page, group.title, result, 0);
				// With more than 60 members, the task is handed to showContinueTip along with the
				// limit message instead of running now.
				if (list.size() > 60) {
					page.getMainActivity().showContinueTip("SkipGCallLimitMembers", page.loadString(R.string.alert_title_op_tip), String.format(
							page.loadString(R.string.alert_msg_group_call_members_limit), "60"), run);
	            }
	            else {
	            	run.run();
	            }
	        }
	        break;
		}
		case R.id.em_action_video_call: {
				ArrayList list = group.getMembers();
				ArrayList result = new ArrayList();
				for (int i = 0, size = list.size(); i < size; i++) {
					if (i >= 60)
						break;
					if (!TextUtils.isEmpty(((Contact) list.get(i)).mobile))
						result.add(((Contact) list.get(i)).mobile);
				}
				if (result.size() > 0) {
					// Same as the audio case, with call type 1.
					Runnable run = new GroupCallTask(page, group.title, result, 1);
					if (list.size() > 60) {
						page.getMainActivity().showContinueTip("SkipGCallLimitMembers", page.loadString(R.string.alert_title_op_tip), String.format(
								page.loadString(R.string.alert_msg_group_call_members_limit), "60"), run);
		            }
		            else {
		            	run.run();
		            }
		        }
		        break;
		}
		case R.id.em_action_del: {
			// The group is deleted only through DeleteGroupListener on the OK button.
			UiHelper.showDialog(new AlertDialog.Builder(page.getContext()).setTitle(page.loadString(R.string.alert_del_group_title)).setMessage(
				    String.format(page.loadString(R.string.alert_del_group_confirm), group.title)).setPositiveButton(
				    page.loadString(R.string.btn_ok), new DeleteGroupListener(this)).setNegativeButton(
				    page.loadString(R.string.btn_cancel), null));
			break;
		}
		case R.id.em_action_show_members: {
			page.getMainActivity().switchPage(new GroupMembersPage(page.getMainActivity(), group), -1);
			break;
		}
		case R.id.em_action_add_members: {
			GroupMemberAdder page2 = new GroupMemberAdder(page.getMainActivity(), group);
			page.getMainActivity().switchPage(page2, -1);
			break;
		}
		case R.id.em_action_remove_members: {
			GroupMemberEditor page2 = new GroupMemberEditor(page.getMainActivity(), group);
			page.getMainActivity().switchPage(page2, -1);
			break;
		}
		}
	}
	
	@Override
	public final void run() {
		// Scrolls now, then once more 10 ms later through scrollTask, which checks selectedHolder
		// again.
		if (page.selectedHolder != null) {
			page.selectedHolder.scrollIntoView();
			page.groupListView.postDelayed(page.scrollTask, 10);
		}
	}
}

/*
 * View holder for one row of the group members list on GroupDetailPage. bind fills the name and
 * phone text from a MemberEntry. One click listener dispatches on view id to expand the row, call,
 * add a contact or open voice messages. Only one row stays expanded: page.memberHolder records the
 * row tapped last, and the previous one is collapsed first. After expanding, the holder posts
 * itself as a Runnable so run can scroll the newly shown detail area into view.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.calling.MemberEntry;
import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.ui.R;

final class MemberItemHolder implements View.OnClickListener, Runnable
{
	public MemberEntry item;
	public View itemView;
	public View topView;
	public View detailView;
	public ImageView expandIcon;
	public TextView nameText;
	public TextView telText;
	public View checkableView;
	public View gsmCallButton;
	public View audioCallButton;
	public View videoCallButton;
	public View addPeopleButton;
	public View viewMsgButton;
	final GroupDetailPage page;
	
	public MemberItemHolder(GroupDetailPage page, View itemView)
	{
		this.page = page;
		
		this.itemView = itemView;
		topView = itemView.findViewById(R.id.func_group_members_list_item_top);
		detailView = itemView.findViewById(R.id.func_group_members_list_item_bottom);
		expandIcon = (ImageView)itemView.findViewById(R.id.func_group_members_list_item_expand_icon);
		nameText = (TextView)itemView.findViewById(R.id.func_addr_list_item_name);
		telText = (TextView)itemView.findViewById(R.id.func_addr_list_item_tel);
		checkableView = itemView.findViewById(R.id.func_checkable_child_item);
		
		gsmCallButton = itemView.findViewById(R.id.em_action_gsm_call);
		audioCallButton = itemView.findViewById(R.id.em_action_audio_call);
		videoCallButton = itemView.findViewById(R.id.em_action_video_call);
		addPeopleButton = itemView.findViewById(R.id.em_action_add_people);
		viewMsgButton = itemView.findViewById(R.id.em_action_view_msg);
		
		// The tag lets list adapter code get this holder back from a recycled row view.
		itemView.setTag(this);
		topView.setOnClickListener(this);
		gsmCallButton.setOnClickListener(this);
		audioCallButton.setOnClickListener(this);
		videoCallButton.setOnClickListener(this);
		addPeopleButton.setOnClickListener(this);
		viewMsgButton.setOnClickListener(this);
	}
	
	/**
	 * Scrolls the list by the part of detailView that lies outside the screen. For example, a
	 * detail height of 120 with a visible rect 80 tall gives an offset of 40, so the list scrolls
	 * 40 pixels over 1 ms. If no part is visible, the full height is used.
	 */
	final void scrollBottomIntoView()
	{
		Rect rect = new Rect();
		int offset = 0;
		
		// 部分item隐藏在list view的下方，需要使用list view的scroll by方法滚动一定的象素才行
		if (detailView.getGlobalVisibleRect(rect))
		{
			offset = detailView.getHeight() - (rect.bottom - rect.top);
		}
		else
		{
			offset = detailView.getHeight();
		}
		
		// A fully visible detail area gives an offset of 0, and no scroll is started.
		if (offset > 0)
		{
			page.membersList.smoothScrollBy(offset, 1);
		}
	}
	
	/**
	 * item.name must not be null, because equals is called on it.
	 */
	public final void bind(MemberEntry item)
	{
		this.item = item;
		
		nameText.setText(item.name);
		telText.setText(item.tel);
		
		int checkId = R.drawable.bg_addr_people_selector;
		
		checkableView.setBackgroundResource(checkId);
		gsmCallButton.setVisibility(View.VISIBLE);
		audioCallButton.setVisibility(View.VISIBLE);
		videoCallButton.setVisibility(View.VISIBLE);
	
		// A name equal to the phone number marks an entry without a separate name, so only those
		// rows offer the add-people action.
		if (item.name.equals(item.tel))
		{
			addPeopleButton.setVisibility(View.VISIBLE);
		}
		else
		{
			addPeopleButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * false shows the down arrow and hides the details. true shows the up arrow and the details.
	 */
	public final void setExpanded(boolean expaned)
	{
		if (expaned == false)
		{
			expandIcon.setImageResource(R.drawable.arrow_dwon);
			detailView.setVisibility(View.GONE);
		}
		else
		{
			expandIcon.setImageResource(R.drawable.arrow_up);
			detailView.setVisibility(View.VISIBLE);		
		}
	}
	
	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.func_group_members_list_item_top:
		{
			// Only one row stays expanded. page.memberHolder tracks the row tapped last, and
			// any other expanded row is collapsed first.
			if (page.memberHolder == this
					|| page.memberHolder == null)
			{
			}
			else
			{
				// 之前展开的子项还展开着，将其合起来
				page.memberHolder.setExpanded(false);
			}
			
			page.memberHolder = this;
			
			// Toggles the row: a visible detail area becomes collapsed, and a hidden one becomes
			// expanded.
			boolean expanded = detailView.getVisibility() != View.VISIBLE;
			setExpanded(expanded);
			
			// The post defers scrolling until after the layout pass, so detailView has a real
			// height and on-screen rectangle when run measures it.
			if (expanded)
			{
				// 点击时如果该项在数据列表的最下面，这时就直接点不到。
				page.membersList.post(this);
			}
		}break;
		
		case R.id.em_action_gsm_call:
		{
			page.getMainActivity().showSkipGsmTip(item.tel);
		}break;
		
		case R.id.em_action_audio_call:
		{
			// The second dial argument is 0 for the audio button and 1 for the video button.
			EmtpClient.getOrCreate(page.getContext()).dial(item.tel, 0);
		}break;
		
		case R.id.em_action_video_call:
		{
			EmtpClient.getOrCreate(page.getContext()).dial(item.tel, 1);
		}break;
		
		case R.id.em_action_add_people:
		{
			AlertDialog.Builder inputDlg = new AlertDialog.Builder(page.getContext());
			inputDlg.setTitle(page.loadString(R.string.addr_new_people));
			inputDlg.setMessage(page.loadString(R.string.addr_new_people));
			
			// The dialog layout is inflated with no parent, so the dialog owns it.
			LinearLayout inputLayout = (LinearLayout)((LayoutInflater)page.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_new_people, null);
			inputDlg.setView(inputLayout);
			
			EditText nameEdit = (EditText)inputLayout.findViewById(R.id.alert_new_people_name);
			EditText telEdit = (EditText)inputLayout.findViewById(R.id.alert_new_people_tel);
			// The phone field is pre-filled with the row's number, and the user only has to type a
			// name.
			telEdit.setText(item.tel);
			
			inputDlg.setPositiveButton(page.loadString(R.string.btn_ok), new AddPeopleClickListener(this, nameEdit, telEdit));
			// A null listener on the negative button just lets the dialog close.
			inputDlg.setNegativeButton(page.loadString(R.string.btn_cancel), null);
			
			UiHelper.showDialog(inputDlg);
		}break;
		
		case R.id.em_action_view_msg:
		{
			VoiceMsgPage.open(page, item.tel);
		}break;
		
		default:
		{
			
		}break;
		}
	}
	
	@Override
	public final void run()
	{
		// This scrolls page.memberHolder, not this, so the row expanded last is used even if
		// another tap came before the post ran.
		if (page.memberHolder != null)
		{
			page.memberHolder.scrollBottomIntoView();
			
			// page.scrollTask is posted 10 ms later, after the scroll request has been issued.
			page.membersList.postDelayed(page.scrollTask, 10);
		}
	}
}

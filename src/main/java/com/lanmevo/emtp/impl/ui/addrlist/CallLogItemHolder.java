/*
 * Holds one call-log row's views and handles taps on them. bind fills the row from a record as one
 * of three kinds: a placeholder (type 100), a single-party row, or a group row (non-empty member
 * numbers), each with its own set of visible action buttons. Tapping the top area makes this
 * holder the page's selection, collapses the previous one and toggles the action area. When the
 * row expands, run is posted to scroll the actions on screen, and the page's scrollTask repeats
 * that scroll. The action buttons dial, open messages, add a contact, show group members or
 * delete, all for the record last passed to bind.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.ui.R;

import java.util.Date;

final class CallLogItemHolder implements View.OnClickListener, Runnable {

	/** 页面对象 */
	final CallLogPage page;

	/** 通话记录 */
	public CallLogRecordModel record;

	/** 名称 */
	public TextView nameText;
	/** 号码 */
	public TextView telText;
	/** 项目 */
	public View checkableItem;

	/** 日期 */
	public TextView dateText;
	/** 时间 */
	public TextView timeText;
	/** 图标 */
	public ImageView iconView;

	/** 顶部区域 */
	public View topView;
	/** 操作按钮 */
	public View bottomView;
	/**
	 * Second action strip. setExpanded shows and hides it together with bottomView, but bind and
	 * scrollIntoView only touch bottomView.
	 */
	public View bottom2View;
	/** 展开图标 */
	public ImageView expandIcon;

	/**
	 * Every one of these ten action buttons is wired to this holder's onClick, and bind decides
	 * which are visible for the row's kind.
	 */
	public View gsmCallButton;
	public View viewMsgButton;
	public View audioCallButton;
	public View videoCallButton;
	public View showMembersButton;
	public View addPeopleButton;
	public View audioGroupCallButton;
	public View videoGroupCallButton;
	public View deleteButton;
	public View deleteAltButton;

	/**
	 * Looks up every child view once per inflated row and registers this holder as the click
	 * listener for the top area and all ten action buttons, so onClick dispatches on view id.
	 */
	CallLogItemHolder(CallLogPage page, View itemView) {
		this.page = page;

		this.nameText = (TextView) itemView
				.findViewById(R.id.func_calllog_list_item_name);
		this.telText = (TextView) itemView
				.findViewById(R.id.func_calllog_list_item_tel);
		this.checkableItem = itemView
				.findViewById(R.id.func_checkable_child_item);

		this.dateText = (TextView) itemView
				.findViewById(R.id.func_calllog_list_item_date);
		this.timeText = (TextView) itemView
				.findViewById(R.id.func_calllog_list_item_time);
		this.iconView = (ImageView) itemView
				.findViewById(R.id.func_calllog_list_item_icon_2);

		this.topView = itemView.findViewById(R.id.func_calllog_list_item_top);
		this.bottomView = itemView.findViewById(R.id.func_calllog_list_item_bottom);
		this.bottom2View = itemView.findViewById(R.id.func_calllog_list_item_bottom2);
		this.expandIcon = (ImageView) itemView
				.findViewById(R.id.func_calllog_list_item_expand_icon);

		this.gsmCallButton = itemView.findViewById(R.id.em_action_gsm_call);
		this.viewMsgButton = itemView.findViewById(R.id.em_action_view_msg);
		this.audioCallButton = itemView.findViewById(R.id.em_action_audio_call);
		this.videoCallButton = itemView.findViewById(R.id.em_action_video_call);
		this.showMembersButton = itemView
				.findViewById(R.id.em_action_show_members);
		this.addPeopleButton = itemView.findViewById(R.id.em_action_add_people);
		this.audioGroupCallButton = itemView
				.findViewById(R.id.em_action_audio_gcall);
		this.videoGroupCallButton = itemView
				.findViewById(R.id.em_action_video_gcall);
		this.deleteButton = itemView.findViewById(R.id.em_action_del);
		this.deleteAltButton = itemView.findViewById(R.id.em_action_del1);

		// CallLogAdapter.bindView reads this tag back to reuse the holder and its looked-up views.
		itemView.setTag(this);

		this.topView.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.deleteAltButton.setOnClickListener(this);
		this.addPeopleButton.setOnClickListener(this);
		this.gsmCallButton.setOnClickListener(this);
		this.audioCallButton.setOnClickListener(this);
		this.videoCallButton.setOnClickListener(this);
		this.showMembersButton.setOnClickListener(this);
		this.audioGroupCallButton.setOnClickListener(this);
		this.videoGroupCallButton.setOnClickListener(this);
		this.viewMsgButton.setOnClickListener(this);
	}

	/**
	 * Scrolls the list by the part of bottomView that is off screen. Example: bottomView is 120 px
	 * tall with only 40 px visible, giving an offset of 80. If none of it is visible,
	 * getGlobalVisibleRect returns false and the full 120 is used.
	 */
	final void scrollIntoView() {
		int offset = 0;
		Rect rect = new Rect();
		if (this.bottomView.getGlobalVisibleRect(rect)) {
			offset = this.bottomView.getHeight() - (rect.bottom - rect.top);
		} else {
			offset = this.bottomView.getHeight();
		}
		// A fully visible strip gives 0 and nothing scrolls. The 1 ms duration makes the scroll
		// nearly instant.
		if (offset > 0) {
			// 滚动使操作项出现在屏幕上
			this.page.listView.smoothScrollBy(offset, 1);
		}
	}

	/**
	 * Must run before setExpanded, which reads record.
	 */
	public final void bind(CallLogRecordModel record) {
		this.record = record;

		int eventType = record.getCallType();
		// Type 100 is the placeholder row shown when the log is empty: its texts and icon are
		// cleared and the action strip is hidden.
		if (100 == eventType) {

			this.nameText.setText(page.loadString(R.string.calllog_is_empty));
			this.telText.setText("");
			this.dateText.setText("");
			this.timeText.setText("");
			this.checkableItem.setBackgroundResource(R.drawable.warm);
			this.iconView.setImageDrawable(null);
			this.bottomView.setVisibility(View.GONE);
		} else {
			// 名称
			if (TextUtils.isEmpty(record.getMemberNumbers())) {
				// A single-party row shows the contact label for the number. A count above 1 is
				// appended, so a count of 3 gives label(3), while a count of 1 shows the bare
				// label.
				String name = ContactManager.getInstance(page.getContext())
						.resolveDisplayName(record.getNumber()).label;
				if (record.getCount() > 1) {
					name += "(" + record.getCount() + ")";
					this.nameText.setText(name);
				} else {
					this.nameText.setText(name);
				}
				this.showMembersButton.setVisibility(View.GONE);
				this.audioGroupCallButton.setVisibility(View.GONE);
				this.videoGroupCallButton.setVisibility(View.GONE);
				this.deleteAltButton.setVisibility(View.GONE);
				this.deleteButton.setVisibility(View.VISIBLE);

				// The message, audio and video actions need a number that normalizePhoneNumber
				// accepts. When it yields an empty string, only GSM call, add-people and delete
				// remain.
				if (!TextUtils.isEmpty(page.numberResolver
						.normalizePhoneNumber(record.getNumber()))) {
					this.viewMsgButton.setVisibility(View.VISIBLE);
					this.audioCallButton.setVisibility(View.VISIBLE);
					this.videoCallButton.setVisibility(View.VISIBLE);
					this.gsmCallButton.setVisibility(View.VISIBLE);
					this.addPeopleButton.setVisibility(View.VISIBLE);
				} else {
					this.viewMsgButton.setVisibility(View.GONE);
					this.audioCallButton.setVisibility(View.GONE);
					this.videoCallButton.setVisibility(View.GONE);
					this.gsmCallButton.setVisibility(View.VISIBLE);
					this.addPeopleButton.setVisibility(View.VISIBLE);
				}

				this.checkableItem
						.setBackgroundResource(record.isSystemLog() ? R.drawable.calllog_phone
								: R.drawable.bg_addr_people_selector);

			} else {
				// A group row is named by the record's number and appends the count whenever it is
				// above zero, so a count of 1 shows as (1), unlike single-party rows.
				if (record.getCount() > 0) {
					this.nameText.setText(record.getNumber() + "(" + record.getCount() + ")");
				} else {
					this.nameText.setText(record.getNumber());
				}
				// Group rows offer only member listing, the two group calls and the alternate
				// delete button; every single-party action is hidden.
				this.showMembersButton.setVisibility(View.VISIBLE);
				this.audioGroupCallButton.setVisibility(View.VISIBLE);
				this.videoGroupCallButton.setVisibility(View.VISIBLE);

				this.deleteAltButton.setVisibility(View.VISIBLE);
				this.viewMsgButton.setVisibility(View.GONE);
				this.audioCallButton.setVisibility(View.GONE);
				this.videoCallButton.setVisibility(View.GONE);
				this.addPeopleButton.setVisibility(View.GONE);
				this.gsmCallButton.setVisibility(View.GONE);
				this.deleteButton.setVisibility(View.GONE);
				this.checkableItem.setBackgroundResource(R.drawable.group_normal);
			}
			// 号码
			this.telText.setText(record.getNumber());
			// 日期、时间
			this.dateText.setText(this.page.dateFormat.format(new Date(record
					.getTime())));
			this.timeText.setText(this.page.timeFormat.format(new Date(record
					.getTime())));

			// A call type not listed here sets no icon, so the image from an earlier bind of this
			// view stays.
			switch (eventType) {
			case 200:
				this.iconView.setImageResource(R.drawable.callog_misscall);
				break;
			case 201:
			case 401:
				this.iconView.setImageResource(R.drawable.calllog_incoming);
				break;
			case 202:
			case 402:
				this.iconView.setImageResource(R.drawable.calllog_outgoing);
				break;
			case 300:
			case 400:
				this.iconView.setImageResource(R.drawable.callog_offline);
				break;
			}
		}
	}

	/**
	 * Shows or hides both action strips and flips the arrow. The placeholder type 100 is always
	 * collapsed with no arrow, whatever b is.
	 */
	public final void setExpanded(boolean b) {
		if (100 == this.record.getCallType()) {
			this.expandIcon.setImageDrawable(null);
			this.bottomView.setVisibility(View.GONE);
			this.bottom2View.setVisibility(View.GONE);
		} else if (b) {
			this.expandIcon.setImageResource(R.drawable.arrow_up);
			this.bottomView.setVisibility(View.VISIBLE);
			this.bottom2View.setVisibility(View.VISIBLE);
		} else {
			this.expandIcon.setImageResource(R.drawable.arrow_dwon);
			this.bottomView.setVisibility(View.GONE);
			this.bottom2View.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; every action uses the record from the last bind.
	 */
	public final void onClick(View v) {
		switch (v.getId()) {
		// The GSM action hands the raw, unnormalized number to the main activity.
		case R.id.em_action_gsm_call:
			this.page.getMainActivity().showSkipGsmTip(this.record.getNumber());
			break;
		// Both audio buttons share this path: the record's member numbers, not which button was
		// pressed, decide between a single call and a group call. Audio passes 0 here and video
		// passes 1 below.
		case R.id.em_action_audio_call:
		case R.id.em_action_audio_gcall: // 语音呼叫
			if (TextUtils.isEmpty(this.record.getMemberNumbers())) { // 单呼
				// If the number does not normalize, the button does nothing.
				String telNumber = page.numberResolver.normalizePhoneNumber(this.record.getNumber());
				if (!TextUtils.isEmpty(telNumber)) {
					EmtpClient.getOrCreate(page.getContext()).dial(
							telNumber,
							0);
				}
			} else { // 组呼
				// For a group, the record's number is passed as the group name, alongside the
				// member list.
				EmtpClient.getOrCreate(page.getContext())
						.dialGroup(this.record.getNumber(),
								this.record.getMemberNumbers(), 0);
			}
			break;
		case R.id.em_action_video_call:
		case R.id.em_action_video_gcall: // 视频呼叫
			if (TextUtils.isEmpty(this.record.getMemberNumbers())) {
				String telNumber = page.numberResolver.normalizePhoneNumber(this.record.getNumber());
				if (!TextUtils.isEmpty(telNumber)) {
					EmtpClient.getOrCreate(page.getContext()).dial(
							telNumber,
							1);
				}
			} else { // 组呼
				EmtpClient.getOrCreate(page.getContext())
						.dialGroup(this.record.getNumber(),
								this.record.getMemberNumbers(), 1);
			}
			break;
		case R.id.em_action_add_people: // 加入新人
			AlertDialog.Builder builder = new AlertDialog.Builder(
					page.getContext());
			builder.setTitle(page.loadString(R.string.addr_new_people));
			builder.setMessage(page.loadString(R.string.addr_new_people));
			LayoutInflater inflater = (LayoutInflater) page.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout dialogView = (LinearLayout) inflater.inflate(
					R.layout.alert_new_people, null);
			builder.setView(dialogView);
			EditText aliasEditText = (EditText) dialogView
					.findViewById(R.id.alert_new_people_name);
			EditText numberEditText = (EditText) dialogView
					.findViewById(R.id.alert_new_people_tel);
			// The number field is prefilled with the raw record number, and the user may edit it
			// before pressing OK.
			numberEditText.setText(this.record.getNumber());

			String alias = ContactManager.getInstance(page.getContext())
					.resolveDisplayName(this.record.getNumber()).label;
			// If the resolved label is just the number itself, the name field is left blank for
			// the user to fill.
			if (!this.record.getNumber().equals(alias)) {
				aliasEditText.setText(alias);
			}

			// AddPeopleConfirmListener reads both fields when OK is pressed, so any edits made in
			// the dialog are what get saved. Cancel has no listener and just closes the dialog.
			builder.setPositiveButton(page.loadString(R.string.btn_ok),
					new AddPeopleConfirmListener(this, aliasEditText,
							numberEditText));
			builder.setNegativeButton(page.loadString(R.string.btn_cancel), null);
			UiHelper.showDialog(builder);
			break;
		case R.id.em_action_view_msg:
			// Opens the message page from StandbyPage's instance for the raw number.
			VoiceMsgPage.open(StandbyPage.getInstance(), this.record.getNumber());
			break;
		case R.id.func_calllog_list_item_top:
			// Selecting a different row first collapses the previously selected one. Tapping the
			// same row skips this step and just toggles below.
			if (this.page.selectedHolder != this) {
				if (this.page.selectedHolder != null) { // 收起当前选定的项目
					this.page.selectedHolder.setExpanded(false);
				}
			}
			this.page.selectedHolder = this;
			// selectedRecord is what lets CallLogAdapter.bindView find and re-expand this row
			// after the list rebinds it.
			this.page.selectedRecord = this.page.selectedHolder.record;
			// Expands only a real record whose action strip is currently hidden. A second tap
			// finds the strip VISIBLE, computes false, and collapses it.
			boolean expand = (100 != this.record.getCallType())
					&& (this.bottomView.getVisibility() != View.VISIBLE);
			setExpanded(expand);
			if (expand) {
				// The scroll is deferred through post so that the strip is measured after the
				// visibility change has been laid out.
				this.page.listView.post(this);
			}
			break;
		case R.id.em_action_show_members: // 展示群组成员
			// The record's number becomes the group name on the detail page, with the member
			// numbers listed there.
			GroupDetailPage detailPage = new GroupDetailPage(this.page.getMainActivity(), this.record.getNumber(), this.record.getMemberNumbers());
			this.page.getMainActivity().switchPage(detailPage, -1);
			break;
		case R.id.em_action_del1:
		case R.id.em_action_del: // 删除记录
			// Both delete buttons share one confirmation dialog, and Cancel has no listener.
			UiHelper.showDialog(new AlertDialog.Builder(page.getContext())
					.setTitle(page.loadString(R.string.alert_del_calllog_title))
					.setMessage(page.loadString(R.string.alert_del_calllog_confirm))
					.setPositiveButton(page.loadString(R.string.btn_ok),
							new DeleteConfirmListener(this))
					.setNegativeButton(page.loadString(R.string.btn_cancel), null));
			break;
		}
	}

	/**
	 * First scroll pass. It then posts scrollTask to repeat the scroll 10 ms later.
	 */
	public final void run() {
		// This scrolls the page's current selection, not necessarily this holder, so if another
		// row is tapped before this runs, that row is scrolled instead.
		if (this.page.selectedHolder != null) {
			this.page.selectedHolder.scrollIntoView();
			this.page.listView.postDelayed(this.page.scrollTask, 10);
		}
	}
}

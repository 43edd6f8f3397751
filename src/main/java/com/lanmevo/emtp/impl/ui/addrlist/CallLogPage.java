/*
 * Hosts the call-log list. It builds the ListView with a CallLogAdapter and forwards show, hide
 * and destroy to that adapter. It also holds the state that the adapter and row holders share: the
 * expanded holder and record, the number normalizer, the date and time formats, and the follow-up
 * scroll task.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.widget.ListView;

import com.lanmevo.emtp.impl.des.PhoneNumberUtil;
import com.lanmevo.emtp.impl.adapter.RecordListAdapter;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.text.SimpleDateFormat;

/**
 * 通话记录
 */
public final class CallLogPage extends BaseLayout {

	/** 列表视图 */
	ListView listView;
	/** 列表数据适配器 */
	public RecordListAdapter adapter;
	/** 展开的项 */
	/* 包内访问权限 */CallLogItemHolder selectedHolder;
	/** 展开的记录 */
	/* 包内访问权限 */CallLogRecordModel selectedRecord;
	/** 号码处理器 */
	PhoneNumberUtil numberResolver = new PhoneNumberUtil();

	/**
	 * Rows show month-day and 24-hour time, for example 03-07 and 14:05, in the device's default
	 * locale and time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	Runnable scrollTask = new CallLogScrollTask(this);

	public CallLogPage(EasyMediaMainActivity mainAcitivty) {
		super(mainAcitivty, R.layout.func_call_log);
		this.listView = (ListView) findViewById(R.id.func_calllog_list_view);
		this.listView.setFocusableInTouchMode(false);
		this.listView.setItemsCanFocus(false);
		this.adapter = new CallLogAdapter(this, this.getContext());
		this.listView.setAdapter(this.adapter);
		listView.setTextFilterEnabled(false);
	}

	@Override
	public final void onShow() {
		this.adapter.onShow();
		this.listView.postDelayed(new FocusTask(this), 800);
	}

	@Override
	public final void onHide() {
		this.adapter.onHide();
	}

	@Override
	public final void onDestroy() {
		this.adapter.onDestroy();
	}
}

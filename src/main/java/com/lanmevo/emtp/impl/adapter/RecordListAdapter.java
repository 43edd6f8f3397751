/*
 * Building an instance registers it and loads at once, so the records are ready before the list
 * asks for them. Every later load replaces items as a whole and redraws. onShow reloads on demand
 * and onHide does nothing. The lifecycle and row methods are final, which leaves subclasses only
 * the row view, its binding and the display of the total.
 */
package com.lanmevo.emtp.impl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.UnreadCountListener;
import com.lanmevo.emtp.service.CallLogRecordModel;

import java.util.List;

/**
 * Adapter over the service's call log records, newest first. It joins the client's status
 * listeners when built: their value is the unread total (missed calls plus unread messages),
 * sent whenever the call log changes, so each one reloads the records and hands the total to
 * showUnreadCount. release (or onDestroy) leaves them again.
 */
public abstract class RecordListAdapter extends BaseAdapter implements
		UnreadCountListener {

	private List items;
	private Context context;

	public RecordListAdapter(Context context) {
		this.context = context;
		EmtpClient.getOrCreate(context).addStatusListener(this);
		load();
	}

	protected abstract View createItemView(ViewGroup parent);

	protected abstract void bindView(View view, CallLogRecordModel record);

	/**
	 * Reloads all records. An empty log shows one placeholder record of type 100.
	 */
	private void load() {
		this.items = EmtpClient.getOrCreate(this.context).getCallLogs(-1);
		if (this.items.isEmpty()) {
			// Type 100 lets bindView tell the placeholder apart, and keeps getCount at 1 at least.
			this.items.add(new CallLogRecordModel("", "", 100));
		}
		notifyDataSetChanged();
	}

	/**
	 * Receives the unread total; subclasses show it.
	 */
	public void showUnreadCount(int count) {
	}

	@Override
	public final void onUnreadCountChanged(int count) {
		// Records are reloaded before the total is shown, so the subclass sees both updated
		// together.
		load();
		showUnreadCount(count);
	}

	public final void onShow() {
		load();
	}

	public final void onHide() {
	}

	public final void onDestroy() {
		release();
	}

	public final void release() {
		// Only an existing client is asked; with none, there is no registration to remove.
		EmtpClient client = EmtpClient.getInstance();
		if (client != null) {
			client.removeStatusListener(this);
		}
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int pos) {
		return this.items.get(pos);
	}

	public final long getItemId(int pos) {
		return pos;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createItemView(parent);
		}
		bindView(view, (CallLogRecordModel) this.items.get(pos));
		return view;
	}
}

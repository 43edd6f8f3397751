/*
 * Adapts call-log records to CallLogPage's list rows. Each new row gets a CallLogItemHolder, and
 * bindView fills that holder and restores the page's expanded row. The unread total is mirrored
 * onto the page's tab badge.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevo.emtp.impl.adapter.RecordListAdapter;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.ui.R;

final class CallLogAdapter extends RecordListAdapter {

	final CallLogPage page;

	CallLogAdapter(CallLogPage page, Context context) {
		super(context);
		this.page = page;
	}

	@Override
	protected final View createItemView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root = inflater.inflate(R.layout.func_calllog_list_item, null);
		// The holder stores itself as the root's tag in its constructor, which is how bindView
		// finds it again.
		new CallLogItemHolder(page, root);
		return root;
	}

	@Override
	public final void showUnreadCount(int count) {
		super.showUnreadCount(count);
		// The unread total is the badge count of this page's tab.
		StandbyPage.obtain(this.page.getMainActivity())
				.setBadgeCount(this.page, count);
	}

	@Override
	protected final void bindView(View view, CallLogRecordModel record) {
		CallLogItemHolder holder = (CallLogItemHolder) view.getTag();
		holder.bind(record);
		// Records are compared by identity with the page's selection, so the expanded row survives
		// rebinding, and selectedHolder is re-pointed at whichever view now shows that record.
		if (page.selectedRecord == record) {
			page.selectedHolder = holder;
			holder.setExpanded(true);
		} else {
			holder.setExpanded(false);
		}
	}
}

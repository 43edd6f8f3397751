/*
 * Adapter for the recent-messages list, built on BaseListAdapter. It inflates each row with an
 * ItemHolder attached, binds each ShortMsgModel through that holder, and restores the expanded
 * state of the selected message. Every data change also recomputes the total unread count for the
 * standby page's badge.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevo.emtp.impl.adapter.BaseListAdapter;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

import java.util.List;

public final class RecentAdapter
        extends BaseListAdapter {
    final MessagePage page;

    public RecentAdapter(MessagePage page, Context context) {
        super(context);
        this.page = page;
    }

    @Override
    protected final View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.func_message_recent_list_item, null);
        // the holder attaches itself to the view as its tag
        new ItemHolder(page, view);

        return view;
    }

    @Override
    protected final void bindView(View view, ShortMsgModel iitem) {
        ItemHolder holder = (ItemHolder) view.getTag();
        holder.bind(iitem);
        // Rows are recycled, so expansion is decided on each bind. Only the row showing the
        // selected model, matched by identity, expands, and it re-registers its holder as the
        // selection.
        if (page.selectedModel == iitem) {
            page.selectedHolder = holder;
            holder.setExpanded(iitem.boxType >= 0);
        } else {
            holder.setExpanded(false);
        }
    }

    @Override
    public final void onItemClick(ShortMsgModel model) {
    }

    public final void updateUnreadBadge() {
        int waitRead = 0;
        // Sums waitRead over every item; for example, conversations with 3, 0 and 5 unread give a
        // badge of 8.
        for (ShortMsgModel m : (List<ShortMsgModel>) items) {
            waitRead += m.waitRead;
        }
        StandbyPage.obtain(page.getMainActivity()).setBadgeCount(page, waitRead);
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateUnreadBadge();
    }
}

/*
 * Recent-messages page. It hosts a ListView fed by RecentAdapter and holds the state that the rows
 * share: the date and time formats, the currently expanded ItemHolder and its model, and the
 * follow-up ScrollTask. Page show and destroy events are forwarded to the adapter, and showing the
 * page also refreshes the unread badge.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.widget.ListView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.text.SimpleDateFormat;

public final class MessagePage extends BaseLayout {
    public RecentAdapter adapter;
    ListView listView;

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Set by header clicks and by RecentAdapter.bindView. Because selectedModel is matched by
     * identity, an expanded row stays expanded after the list is rebound.
     */
    ItemHolder selectedHolder;
    ShortMsgModel selectedModel;

    Runnable scrollTask;

    public MessagePage(EasyMediaMainActivity context) {
        super(context, R.layout.func_message);

        scrollTask = new ScrollTask(this);

        listView = (ListView) findViewById(R.id.func_message_list_view);
        listView.setFocusableInTouchMode(false);
        listView.setItemsCanFocus(false);

        adapter = new RecentAdapter(this, getContext());
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(false);

        adapter.load();
    }

    @Override
    public final void onShow() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void onDestroy() {
        adapter.release();
    }

    public final void refreshBadge() {
        adapter.updateUnreadBadge();
    }
}

/*
 * Keeps the rows in items, which each reload replaces as a whole. Subclasses supply the row views
 * through createView and bindView, and may change what fetch returns. load must run before events
 * arrive, and release ends them. Each event handler here only reloads, so a change of any kind
 * re-reads the full list from the client.
 */
package com.lanmevo.emtp.impl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.ShortMsgCallback;
import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * List of short messages: by default the conversations, one per number, from the service. While
 * loaded it listens to the client's short-message events and reloads on each. An empty list shows
 * one placeholder whose boxType is -1.
 */
public abstract class BaseListAdapter extends BaseAdapter implements ShortMsgCallback {
    protected final Context context;
    /**
     * Starts empty, so getCount is 0 before load.
     */
    protected List items = new ArrayList();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void bindView(View view, ShortMsgModel item);

    public void onItemClick(ShortMsgModel model) {
    }

    protected List fetch() {
        List list = EmtpClient.getOrCreate(context).getAllShortMsgs();
        // The placeholder keeps the list at one row at least, and bindView can tell it apart by
        // boxType -1.
        if (list.isEmpty()) {
            ShortMsgModel empty = new ShortMsgModel();
            empty.boxType = -1;
            list.add(empty);
        }
        return list;
    }

    /**
     * Registers for message events (once) and reloads the rows.
     */
    public void load() {
        EmtpClient client = EmtpClient.getOrCreate(context);
        // Removing first means a second load leaves one registration, not two.
        client.removeShortMsgListener(this);
        client.addShortMsgListener(this);
        reload();
    }

    protected final void reload() {
        items = fetch();
        notifyDataSetChanged();
    }

    public void release() {
        // getInstance is used here, and a null result means there is no registration to remove.
        EmtpClient client = EmtpClient.getInstance();
        if (client != null) {
            client.removeShortMsgListener(this);
        }
    }

    @Override
    public void onReset() {
        reload();
    }

    @Override
    public void onReceive(ShortMsgModel msg) {
        reload();
    }

    @Override
    public void onSend(ShortMsgModel msg) {
        reload();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when rows shift after a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound as it is; createView runs only when there is none.
        View view = convertView != null ? convertView : createView(parent);
        bindView(view, (ShortMsgModel) items.get(position));
        return view;
    }
}

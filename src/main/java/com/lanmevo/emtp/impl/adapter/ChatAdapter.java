package com.lanmevo.emtp.impl.adapter;

import android.content.Context;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.List;

/**
 * The messages exchanged with one number, oldest first, with no placeholder. A new message of that
 * number is appended; a status change redraws the rows.
 */
public abstract class ChatAdapter extends BaseListAdapter {
    protected final String tel;

    public ChatAdapter(Context context, String tel) {
        super(context);
        this.tel = tel;
    }

    @Override
    protected List fetch() {
        return EmtpClient.getOrCreate(context).fetchByKey(tel);
    }

    /**
     * Read counts changed: the rows are redrawn, keeping the message objects that later status
     * events name.
     */
    @Override
    public void onReset() {
        notifyDataSetChanged();
    }

    @Override
    public void onReceive(ShortMsgModel msg) {
        if (tel.equals(msg.tel) && !items.contains(msg)) {
            items.add(msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSend(ShortMsgModel msg) {
        int i = items.indexOf(msg);
        if (i >= 0) {
            items.set(i, msg);
            notifyDataSetChanged();
        }
    }
}

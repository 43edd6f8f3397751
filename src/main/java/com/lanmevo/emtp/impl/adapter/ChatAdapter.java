/*
 * Narrows the base adapter to one number. Unlike the base, it edits items in place on events
 * instead of re-reading the store: a receive appends, a send replaces the matching entry, and a
 * reset only redraws. Matching goes through indexOf, which compares local time and number only.
 */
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
        return EmtpClient.getOrCreate(context).getShortMsgs(tel);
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
        // The index check drops a message already in the list, so an event that arrives twice adds
        // only one row.
        if (tel.equals(msg.tel) && indexOf(msg) < 0) {
            items.add(msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSend(ShortMsgModel msg) {
        // A send event for a message not in the list, such as one for another number, changes
        // nothing.
        int i = indexOf(msg);
        if (i >= 0) {
            items.set(i, msg);
            notifyDataSetChanged();
        }
    }

    /**
     * A message is known by its number and local time, as the service's store updates it; the
     * copies read back from the store carry other sendFlags than the ones the service sends.
     */
    private int indexOf(ShortMsgModel msg) {
        for (int i = 0; i < items.size(); i++) {
            ShortMsgModel item = (ShortMsgModel) items.get(i);
            if (item.msgLocalTime == msg.msgLocalTime && item.tel.equals(msg.tel)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Supplies ChatAdapter with message rows: createView inflates a row and attaches a
 * VoiceItemHolder, bindView reaches that holder through the view's tag, and the holder's taps come
 * back to onItemClick.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevo.emtp.impl.adapter.ChatAdapter;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

/**
 * The conversation's rows. Tapping a row plays it (see VoiceMsgPage.playMessage) and redraws it.
 */
final class VoiceMsgAdapter extends ChatAdapter {
    final VoiceMsgPage page;

    VoiceMsgAdapter(VoiceMsgPage page, Context context, String telno) {
        super(context, telno);
        this.page = page;
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.func_message_view_list_item, parent, false);
        // the holder attaches itself to the view as its tag
        new VoiceItemHolder(page, view);
        return view;
    }

    @Override
    protected void bindView(View view, ShortMsgModel item) {
        ((VoiceItemHolder) view.getTag()).bind(item);
    }

    @Override
    public void onItemClick(ShortMsgModel model) {
        // Play first, then redraw, so bind runs after playMessage and picks its icon from
        // page.playingModel as it then stands.
        VoiceMsgPage.playMessage(page, model);
        VoiceMsgPage.refreshRowFor(page, model);
    }
}

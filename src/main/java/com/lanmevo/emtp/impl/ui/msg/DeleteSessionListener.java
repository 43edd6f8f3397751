/*
 * Handles the confirm button of the delete-conversation dialog. It asks EmtpClient to delete the
 * ShortMsgModel that was captured when the dialog was built, not whatever model the row holds at
 * click time.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.service.ShortMsgModel;

final class DeleteSessionListener implements DialogInterface.OnClickListener {
    final ItemHolder holder;

    private final ShortMsgModel model;

    DeleteSessionListener(ItemHolder holder, ShortMsgModel model) {
        this.holder = holder;
        this.model = model;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EmtpClient.getOrCreate(holder.page.getContext()).deleteShortMsg(model);
    }
}

/*
 * The holder is made once per inflated row and kept as the view's tag, so a row the list reuses is
 * refilled by bind rather than rebuilt. bind sets every property on every call, which keeps a
 * reused row from showing the previous message's icon, background or status. The page supplies
 * strings, resources, the icon size and the model being played.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One conversation row, kept as the view's tag: sent messages (boxType 0) on the right, received
 * ones on the left; the text, or the voice mark with its length and a play icon; the time; the
 * transfer state. A tap goes to the adapter's onItemClick.
 */
final class VoiceItemHolder implements View.OnClickListener {
    final VoiceMsgPage page;
    private final LinearLayout itemView;
    private final TextView timeText;
    private final TextView bodyText;
    private final TextView statusText;
    /**
     * SimpleDateFormat isn't thread-safe, so each holder has its own and uses it only from bind; a
     * msgLocalTime of 7 March, 14:05 local time shows as 03-07 14:05.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * The message last bound, so a tap reports what the row currently shows.
     */
    ShortMsgModel model;

    VoiceItemHolder(VoiceMsgPage page, View view) {
        this.page = page;
        this.itemView = (LinearLayout) view;
        timeText = (TextView) view.findViewById(R.id.func_message_view_item_time);
        bodyText = (TextView) view.findViewById(R.id.func_message_view_item_body);
        statusText = (TextView) view.findViewById(R.id.func_message_view_item_status);
        view.setTag(this);
        view.setOnClickListener(this);
    }

    void bind(ShortMsgModel model) {
        this.model = model;
        // Only boxType 0 goes right; every other value goes left.
        itemView.setGravity(model.boxType == 0 ? Gravity.RIGHT : Gravity.LEFT);
        timeText.setText(timeFormat.format(new Date(model.msgLocalTime)));
        Drawable icon = null;
        if (model.msgType == 1) {
            // For example, a msgTimeLen of 5 shows the msg_voice_desc text, a space and 5".
            bodyText.setText(page.loadString(R.string.msg_voice_desc) + " " + model.msgTimeLen + "\"");
            // Identity comparison: the playing icon appears only for the very object the page
            // holds as playingModel, not for an equal copy.
            icon = page.getResources().getDrawable(model == page.playingModel ? R.drawable.msg_voice_playing : R.drawable.msg_voice);
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized here
            // to page.iconSizePx square.
            icon.setBounds(0, 0, page.iconSizePx, page.iconSizePx);
        } else {
            bodyText.setText(model.msgContext);
        }
        // For text messages icon is null, which clears a voice icon a reused row may still carry.
        bodyText.setCompoundDrawables(icon, null, null, null);
        // waitRead above 0 picks the unread background; 0 or less picks the read one.
        bodyText.setBackgroundResource(model.waitRead > 0 ? R.drawable.msg_unread : R.drawable.msg_read);

        // msgStatus: 3 or 4 failed, 6 done, anything else still on its way
        if (model.msgStatus == 3 || model.msgStatus == 4) {
            statusText.setText(R.string.msg_status_failed);
        } else if (model.msgStatus != 6) {
            statusText.setText(model.boxType == 0 ? R.string.msg_status_sending : R.string.msg_status_receiving);
        } else {
            // A received message whose status is 6 gets an empty status, so the reused row's old
            // status text doesn't linger.
            statusText.setText(model.boxType == 0 ? page.loadString(R.string.msg_status_sent) : "");
        }
    }

    @Override
    public void onClick(View v) {
        page.msgAdapter.onItemClick(model);
    }
}

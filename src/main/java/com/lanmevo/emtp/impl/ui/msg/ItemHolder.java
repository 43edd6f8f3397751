/*
 * Row holder for the recent-messages list. It caches the row's child views, fills them from one
 * ShortMsgModel in bind, and dispatches clicks on the row header and on the action buttons in the
 * expandable lower panel. RecentAdapter creates one holder per inflated row and finds it later
 * through the view's tag. Tapping the header makes this holder and its model the page's selection,
 * collapses any other expanded row and expands this one. The holder then posts itself to the list
 * to scroll the new panel into view, and ScrollTask repeats that scroll shortly after.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

import java.util.Date;

final class ItemHolder
        implements View.OnClickListener, Runnable {
    final MessagePage page;
    public View itemView;
    public View topView;
    public View bottomView;
    public View bottomView2;
    public ImageView expandIcon;
    private TextView indicatorText;
    public TextView nameText;
    public TextView bodyText;
    private TextView dateText;
    private TextView timeText;
    public View checkableItem;
    public View viewMsgAction;
    public View audioCallAction;
    public View videoCallAction;
    public View addPeopleAction;
    public View gsmCallAction;
    public View delSessionAction;

    /**
     * This is the model last passed to bind. Every action button reads its number from here, so a
     * recycled row acts on whatever it was most recently bound to.
     */
    public ShortMsgModel model;

    public ItemHolder(MessagePage page, View parent) {
        this.page = page;
        this.itemView = parent;
        this.topView = parent.findViewById(R.id.func_message_recent_list_item_top);
        this.bottomView = parent.findViewById(R.id.func_message_recent_list_item_bottom);
        this.bottomView2 = parent.findViewById(R.id.func_message_recent_list_item_bottom2);
        this.expandIcon = (ImageView) parent.findViewById(R.id.func_message_recent_list_item_expand_icon);
        this.indicatorText = (TextView) parent.findViewById(R.id.func_message_recent_list_item_indicator);
        this.nameText = (TextView) parent.findViewById(R.id.func_message_recent_list_item_name);
        this.bodyText = (TextView) parent.findViewById(R.id.func_message_recent_list_item_msgbody);
        this.dateText = (TextView) parent.findViewById(R.id.func_message_recent_list_item_date);
        this.timeText = (TextView) parent.findViewById(R.id.func_message_recent_list_item_time);
        this.checkableItem = parent.findViewById(R.id.func_checkable_child_item);
        this.viewMsgAction = parent.findViewById(R.id.em_action_view_msg);
        this.audioCallAction = parent.findViewById(R.id.em_action_audio_call);
        this.videoCallAction = parent.findViewById(R.id.em_action_video_call);
        this.addPeopleAction = parent.findViewById(R.id.em_action_add_people);
        this.gsmCallAction = parent.findViewById(R.id.em_action_gsm_call);
        this.delSessionAction = parent.findViewById(R.id.em_action_del_msg_session);

        // The tag is the only link from the row view back to this holder; RecentAdapter.bindView
        // reads it to rebind the row.
        parent.setTag(this);

        topView.setOnClickListener(this);
        viewMsgAction.setOnClickListener(this);
        audioCallAction.setOnClickListener(this);
        videoCallAction.setOnClickListener(this);
        gsmCallAction.setOnClickListener(this);
        addPeopleAction.setOnClickListener(this);
        delSessionAction.setOnClickListener(this);
    }

    /**
     * Scrolls the list just far enough to reveal the hidden part of bottomView. Example: a 120 px
     * panel with 40 px on screen scrolls 120 - 40 = 80 px. A panel fully off screen scrolls its
     * whole height, and a fully visible one gives 0, so nothing moves.
     */
    final void scrollToBottomView() {
        int scrollingValue = -1;

        Rect r = new Rect();
        if (!bottomView.getGlobalVisibleRect(r)) {
            scrollingValue = bottomView.getHeight();
        } else {
            scrollingValue = bottomView.getHeight() - (r.bottom - r.top);
        }
        // A 1 ms duration makes the smooth scroll effectively immediate.
        if (scrollingValue > 0)
            page.listView.smoothScrollBy(scrollingValue, 1);
    }

    public final void bind(ShortMsgModel model) {
        this.model = model;

        // A boxType of -1 marks the placeholder row shown when there are no messages. That row
        // shows the empty-list text, clears the other fields, and hides the action panel and the
        // unread badge.
        if(-1==model.boxType){
            nameText.setText(page.loadString(R.string.shortmsg_is_empty));
            bodyText.setText("");
            dateText.setText("");
            timeText.setText("");
            checkableItem.setBackgroundResource(R.drawable.warm);
            bottomView.setVisibility(View.GONE);
            indicatorText.setVisibility(View.INVISIBLE);
        }else{
            // Counts above 99 are capped so the badge stays short; for example, 150 unread shows
            // 99+ and 7 shows 7.
            indicatorText.setVisibility(model.waitRead > 0 ? View.VISIBLE : View.INVISIBLE);
            if (model.waitRead > 99) {
                indicatorText.setText("99+");
            } else {
                indicatorText.setText("" + model.waitRead);
            }
            // The title is the contact's display name for the number, looked up again each time
            // the row is bound.
            nameText.setText(ContactManager.getInstance(page.getContext()).getDisplayName(model.tel));
            // Date and time come from the same local timestamp, formatted with the page's MM-dd
            // and HH:mm formats.
            dateText.setText(page.dateFormat.format(new Date(this.model.msgLocalTime)));
            timeText.setText(page.timeFormat.format(new Date(this.model.msgLocalTime)));

            // msgType 0 shows the text itself, 1 shows the voice placeholder string, and any other
            // type leaves the body blank.
            if (model.msgType == 0){
                bodyText.setText(this.model.msgContext);
            } else if (1 == model.msgType){
                bodyText.setText(page.loadString(R.string.msg_voice_desc));
            }else{
                bodyText.setText("");
            }

            // Both branches set the color and the background, because a recycled row may still
            // carry the unread look.
            if(model.waitRead>0){
                bodyText.setTextColor(page.getResources().getColor(R.color.em_umread_msg_text_color));
                checkableItem.setBackgroundResource(R.drawable.msg_unread);
            }else{
                checkableItem.setBackgroundResource(R.drawable.msg_read);
                bodyText.setTextColor(page.getResources().getColor(R.color.em_text_color));
            }
        }
    }

    /**
     * Shows or hides both lower panels together and flips the arrow icon. It does not change
     * page.selectedHolder.
     */
    public final void setExpanded(boolean on) {
        if (!on) {
            expandIcon.setImageResource(R.drawable.arrow_dwon);
            bottomView.setVisibility(View.GONE);
            bottomView2.setVisibility(View.GONE);
        } else {
            expandIcon.setImageResource(R.drawable.arrow_up);
            bottomView.setVisibility(View.VISIBLE);
            bottomView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.em_action_gsm_call: {
                page.getMainActivity().showSkipGsmTip(model.tel);
            }
            break;

            case R.id.em_action_add_people: { // add people
                AlertDialog.Builder builder = new AlertDialog.Builder(page.getContext());
                builder.setTitle(page.loadString(R.string.addr_new_people));
                builder.setMessage(page.loadString(R.string.addr_new_people));

                LayoutInflater inflater = (LayoutInflater) page.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.alert_new_people, null);
                builder.setView(view);

                EditText nameInput = (EditText) view.findViewById(R.id.alert_new_people_name);
                EditText telInput = (EditText) view.findViewById(R.id.alert_new_people_tel);

                // The dialog starts with the row's number and the name the row currently shows.
                // AddPeopleListener keeps references to the two fields and reads them only on
                // confirm.
                telInput.setText(model.tel);
                nameInput.setText(nameText.getText().toString());

                //监听确定按钮
                builder.setPositiveButton(page.loadString(R.string.btn_ok),
                        new AddPeopleListener(this, nameInput, telInput));

                //监听取消按钮
                builder.setNegativeButton(page.loadString(R.string.btn_cancel), null);

                //显示Dialog
                UiHelper.showDialog(builder);
            }
            break;

            case R.id.em_action_view_msg: { // view msg
                // The conversation page opens from the standby page's instance, not from this list
                // page.
                VoiceMsgPage.open(StandbyPage.getInstance(), model.tel);
            }
            break;

            case R.id.em_action_audio_call: {
                // The second dial argument is 0 here and 1 for the video button below.
                EmtpClient.getOrCreate(page.getContext()).dial(model.tel, 0);
            }
            break;

            case R.id.em_action_video_call: {
                EmtpClient.getOrCreate(page.getContext()).dial(model.tel, 1);
            }
            break;

            case R.id.func_message_recent_list_item_top: {
                // Only one row stays expanded: the previously selected holder collapses before
                // this one takes over.
                if (page.selectedHolder != this && page.selectedHolder != null)
                    page.selectedHolder.setExpanded(false);
                page.selectedHolder = this;
                page.selectedModel = page.selectedHolder.model;
                // Expansion needs a real message (boxType not negative, so not the empty
                // placeholder) and a panel that is currently hidden. A second tap on an expanded
                // row therefore collapses it.
                boolean e = page.selectedModel.boxType >= 0;
                e = e && !(bottomView.getVisibility() == View.VISIBLE);
                setExpanded(e);
                // Scrolling is posted so that it runs after this click handler returns, not while
                // the panel's new visibility is still pending.
                if (e)
                    page.listView.post(this);
            }
            break;
            case R.id.em_action_del_msg_session: {
                // Captures the model now, so the dialog deletes this message even if the row is
                // rebound before the user confirms.
                final ShortMsgModel msg = model;
                //创建AlertDialog的Builder对象
                AlertDialog.Builder builder = new AlertDialog.Builder(page.getContext());
                //设置标题
                builder.setTitle(page.loadString(R.string.alert_title_del_msg_session));
                //设置显示内容
                builder.setMessage(page.loadString(R.string.alert_confirm_del_msg_session));

                //监听确定按钮
                builder.setPositiveButton(page.loadString(R.string.btn_ok), new DeleteSessionListener(this, msg));

                //监听取消按钮
                builder.setNegativeButton(page.loadString(R.string.btn_cancel), null);
                //显示Dialog
                UiHelper.showDialog(builder);
            }
            break;
        }
    }

    @Override
    public final void run() {
        if (page.selectedHolder != null) {
            page.selectedHolder.scrollToBottomView();
            page.listView.postDelayed(page.scrollTask, 10);
        }
    }
}

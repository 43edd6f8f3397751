/*
 * Conversation page for one phone number. It lists the exchanged messages through VoiceMsgAdapter,
 * sends typed text, records voice clips while the hold-to-talk label is pressed, and plays voice
 * messages through one MediaPlayer shared by all rows. The text field and the voice label take
 * turns in the footer, switched by the voice button, while InputWatcher swaps the voice and send
 * buttons. playingModel names the message being played; each stop path clears it and rebinds that
 * message's row. onShow loads the list, and onHide marks the thread read, stops recording and
 * playback, and releases the player.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.adapter.ChatAdapter;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.R;

import java.io.File;

public final class VoiceMsgPage extends BaseLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, View.OnClickListener, View.OnTouchListener {
    ImageButton speakerSwapButton;
    private Button returnButton;
    private TextView descText;
    ListView listView;
    ChatAdapter msgAdapter;

    MediaPlayer player;

    Button sendButton;
    private TextView sendVoiceText;

    ImageButton voiceButton;

    EditText inputEdit;

    private VUMeter meter;
    /**
     * The counter is static, so it keeps counting across pages; it feeds the seed for each
     * recording's file name.
     */
    private static long recordCounter = 0;
    private AudioRecorder recorder;

    /**
     * Starts as 25 dp and is converted to pixels in the constructor.
     */
    int iconSizePx = 25;

    private File sendDir = null;

    /**
     * The message whose clip the player is on, or null when idle. refreshRow uses it to redraw
     * that row.
     */
    ShortMsgModel playingModel = null;

    private String telno = null;

    public VoiceMsgPage(BaseLayout parent, String telno) {
        super(parent.getMainActivity(), R.layout.func_message_view);
        this.telno = telno;

        // Recordings are written to lanmevo/mmsSend on external storage. The folder is created up
        // front.
        File sdcard = Environment.getExternalStorageDirectory();
        File dir = new File(new File(sdcard, "lanmevo"), "mmsSend");
        dir.mkdirs();
        sendDir = dir;

        // For example, at a density of 2.0, 25 dp becomes 50 px.
        iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizePx, getResources().getDisplayMetrics());

        // 转换喇叭按钮
        speakerSwapButton = (ImageButton) findViewById(R.id.func_message_view_btn_speak_swap);
        // 描述文本
        descText = (TextView) findViewById(R.id.func_message_view_desc_tv);
        // 返回按钮
        returnButton = (Button) findViewById(R.id.func_message_view_return_btn);

        voiceButton = (ImageButton) findViewById(R.id.func_message_view_btn_voice);

        meter = (VUMeter) findViewById(R.id.func_message_view_uvMeter);

        //发送
        sendButton = (Button) findViewById(R.id.func_message_view_btn_send);

        // The send button starts hidden; InputWatcher shows it once the field holds text.
        sendButton.setVisibility(View.GONE);

        //输入区域
        inputEdit = (EditText) findViewById(R.id.func_message_view_edit_msg);
        //给输入框添加监听文字
        inputEdit.addTextChangedListener(new InputWatcher(this));
        listView = (ListView) findViewById(R.id.func_message_view_list_view);

        //按住按钮说话
        sendVoiceText = (TextView) findViewById(R.id.func_message_view_btn_send_voice);
        // The header shows the contact's display name for this number.
        descText.setText(ContactManager.getInstance(getMainActivity()).getDisplayName(telno));

        returnButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        speakerSwapButton.setOnClickListener(this);
        sendVoiceText.setOnTouchListener(this);

        msgAdapter = new VoiceMsgAdapter(this, getContext(), telno);
        listView.setAdapter(msgAdapter);
        listView.setTextFilterEnabled(false);
    }

    public static void open(BaseLayout parent, String telno) {
        VoiceMsgPage page = new VoiceMsgPage(parent, telno);
        // Each call builds a fresh page for the number and then switches to it.
        parent.getMainActivity().switchPage(page, -1);
    }

    /**
     * Entry point for row taps. It marks a voice message read, then either requests its download
     * or plays its local file, updating the speaker toggle to match.
     */
    static void playMessage(VoiceMsgPage page, ShortMsgModel model) {
        try {
            // only voice messages are played
            if (model.msgType == 1) {
                EmtpClient.getOrCreate(page.getContext()).markShortMsgRead(model);
                // With no local file, an incoming message is downloaded, but only if the lanmevo
                // folder exists. Nothing plays in that case.
                if (!model.hasValidLocalFile()) {
                    if (model.boxType == 1) {
                        File sdcard = Environment.getExternalStorageDirectory();
                        if (new File(sdcard, "lanmevo").exists()) {
                            model.msgStatus = 1;
                            EmtpClient.getOrCreate(page.getContext()).sendShortMsg(model);
                        }
                    }
                } else {
                    // When the file exists, an outgoing message (boxType 0) with msgStatus 3 is
                    // sent again before playing. It goes through sendShortMsg when it already has
                    // an ftpPath, and otherwise as a new message built from the local file. An
                    // incoming message (boxType 1) is set to status 6.
                    switch (model.boxType) {
                        case 0:
                            if (model.msgStatus == 3) {
                                if (!TextUtils.isEmpty(model.ftpPath)) {
                                    model.msgStatus = 1;
                                    EmtpClient.getOrCreate(page.getContext()).sendShortMsg(model);
                                    break;
                                }
                                EmtpClient.getOrCreate(page.getContext()).sendNewShortMsg(model.msgType, model.tel, model.localFile, model.msgTimeLen);
                            }
                            break;
                        case 1:
                            model.msgStatus = 6;
                            break;
                        default:
                            break;
                    }
                    // A reused player is stopped and reset before taking the new source, and the
                    // row of the clip it was playing is redrawn. The first play creates the player
                    // and routes it to the voice-call stream.
                    if (page.player != null) {
                        page.player.stop();
                        page.player.reset();
                        ShortMsgModel previous = page.playingModel;
                        page.playingModel = null;
                        page.refreshRow(previous);
                    } else {
                        page.player = new MediaPlayer();
                        page.player.setOnCompletionListener(page);
                        page.player.setOnErrorListener(page);
                        page.player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    }
                    // prepare is synchronous, so an unreadable file throws here and lands in the
                    // catch below.
                    page.player.setDataSource(model.localFile);
                    page.player.prepare();
                    page.player.start();
                    AudioManager audioManager = (AudioManager) page.getContext().getSystemService(Context.AUDIO_SERVICE);
                    // The speaker toggle appears only during playback and starts out matching the
                    // current speakerphone state.
                    page.speakerSwapButton.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.speaker_on
                            : R.drawable.speaker_off);
                    page.speakerSwapButton.setVisibility(View.VISIBLE);
                    page.playingModel = model;
                }
            }
        } catch (Throwable e) {
            // Any failure in this method leaves the page marked idle with the speaker toggle
            // hidden.
            page.playingModel = null;
            page.speakerSwapButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds only the on-screen row whose holder shows the given model, matched by identity. Rows
     * not currently laid out are not touched, and a null model does nothing.
     */
    private void refreshRow(ShortMsgModel playingModel) {
        if (playingModel == null) return;

        View view;
        for (int i = 0; i < listView.getChildCount(); i++) {
            view = listView.getChildAt(i);
            if (!(view.getTag() instanceof VoiceItemHolder)) continue;

            VoiceItemHolder holder = (VoiceItemHolder) view.getTag();
            if (holder.model == playingModel) {
                holder.bind(playingModel);
                return;
            }
        }
    }

    /**
     * Lets other classes in the package trigger refreshRow.
     */
    static void refreshRowFor(VoiceMsgPage page, ShortMsgModel model) {
        page.refreshRow(model);
    }

    @Override
    public final void onShow() {
        msgAdapter.load();
    }

    @Override
    public final void onHide() {
        // Only a conversation with at least one message is marked read, and this happens before
        // the adapter is released.
        if (msgAdapter.getCount() > 0)
            EmtpClient.getOrCreate(getContext()).markMessagesRead(telno);
        msgAdapter.release();
        // Leaving mid-recording stops the recorder. Leaving mid-playback releases the player, so
        // the next playMessage creates a new one.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }

        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public final void onDestroy() {
    }

    public final String getTelno() {
        return telno;
    }

    /**
     * Back returns to the standby page, as the return button does.
     */
    @Override
    public final boolean onBackPressed() {
        onClick(returnButton);
        return true;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.func_message_view_return_btn: {
                getMainActivity().switchPage(StandbyPage.getInstance(), 1);
            }
            break;

            case R.id.func_message_view_btn_speak_swap: { //喇叭切换
                AudioManager audioManager = (AudioManager) getContext().getSystemService(
                        Context.AUDIO_SERVICE);
                // Each press reads the live speakerphone state rather than a stored flag: route 1
                // is chosen when the speaker is on, and route 0 otherwise.
                if (audioManager.isSpeakerphoneOn()) {
                    EmtpClient.getInstance().setAudioRoute(1);
                    speakerSwapButton.setImageResource(R.drawable.speaker_off);
                } else {
                    EmtpClient.getInstance().setAudioRoute(0);
                    speakerSwapButton.setImageResource(R.drawable.speaker_on);
                }
            }
            break;
            case R.id.func_message_view_btn_voice: { //输入框和语音切换
                // A hidden text field means the page is in voice mode, so the press switches to
                // text input. Otherwise the keyboard and field are hidden and the hold-to-talk
                // label returns. Send stays hidden in both cases until InputWatcher sees text.
                if (this.inputEdit.getVisibility() == View.GONE) {
                    sendButton.setVisibility(View.GONE);
                    //显示输入框
                    this.inputEdit.setVisibility(View.VISIBLE);

                    voiceButton.setImageResource(R.drawable.bg_dail_num_audio);

                    sendVoiceText.setVisibility(View.GONE);
                } else {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    sendButton.setVisibility(View.GONE);

                    this.inputEdit.setVisibility(View.GONE);

                    voiceButton.setImageResource(R.drawable.btn_edit);
                    sendVoiceText.setVisibility(View.VISIBLE);
                    sendVoiceText.setText(R.string.msg_view_start_record_voice);
                }
            }
            break;
            case R.id.func_message_view_btn_send: { //判断输入框内是否有文字
                // The text is trimmed and the field cleared before the check, so whitespace-only
                // input is dropped but still clears the field. Real text is sent as message type
                // 0, with 0 as the length argument.
                String text = this.inputEdit.getText().toString().trim();
                this.inputEdit.setText("");
                //切换回语音
                voiceButton.setVisibility(View.VISIBLE);
                this.sendButton.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(text)) {
                    //写消息
                    EmtpClient.getInstance().sendNewShortMsg(0, this.telno, text, 0);
                }
            }
            break;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // playingModel is cleared before refreshRow, so the row is rebound after playback is
        // marked finished.
        ShortMsgModel model = playingModel;
        playingModel = null;
        refreshRow(model);
        speakerSwapButton.setVisibility(View.GONE);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        ShortMsgModel model = playingModel;
        playingModel = null;
        refreshRow(model);
        speakerSwapButton.setVisibility(View.GONE);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well.
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        // A press starts a recording unless one is already running. Release or cancel hides the
        // meter and stops the recording.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            meter.setVisibility(View.VISIBLE);
            if (this.recorder == null) {
                recordCounter++;
                // The file name is the client's digest of the number, the counter, the current
                // time and a random value, so each recording gets its own file under sendDir.
                String voiceName = EmtpClient.getOrCreate(getContext()).digest(telno + "index = " + recordCounter + " time =" + System.currentTimeMillis() + "radom_" + Math.random());

                File mediaFile = new File(sendDir, voiceName + ".dafly");
                this.recorder = new AudioRecorder(telno, mediaFile, meter);
                recorder.start();
            }
        } else if (evt.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == evt.getAction()) {
            meter.setVisibility(View.GONE);
            if (this.recorder != null) {
                recorder.stop();
                this.recorder = null;
            }
        }

        // Returning false leaves the touch unconsumed, so the label's own touch handling still
        // runs.
        return false;
    }
}

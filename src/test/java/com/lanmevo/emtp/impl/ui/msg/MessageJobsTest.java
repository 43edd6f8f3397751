/*
 * Drives the message screens end to end on a launched, logged-in app. Remote messages arrive
 * through EMTPNative.playRemote, and voice files move through FtpHost, whose HOME directory the
 * tests fill, empty or move away to force downloads and uploads to succeed or fail. Most results
 * appear asynchronously, so assertions wait with waitFor on rows rebuilt from the adapters by
 * row() and rowText(). Private fields such as the standby tabs and the activity's current page are
 * read by reflection through field().
 */
package com.lanmevo.emtp.impl.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanmevo.emtp.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.host.FtpHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.ShortMsgModel;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The messages jobs from the start: the app launched as the launcher activity after AppHost.install(),
 * the remote side played through the engine stand-in, voice files over the in-process FTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Every remote message in these tests comes from this number, and the call-log test inserts it
     * so the same conversation can be opened from there.
     */
    private static final String PEER = "13800000002";
    private ActivityController<EasyMediaMainActivity> controller;
    private EasyMediaMainActivity activity;
    private EmtpClient client;
    private MessagePage messages;

    /**
     * The order matters: the host is installed before the activity is built, the preference is
     * written before setup() reads it at launch, imei1 must be known before register uses it, and
     * login status 0 must be reached before any test runs.
     */
    @Before
    public void start() throws Exception {
        AppHost.install();
        RuntimeEnvironment.getApplication().getSharedPreferences("emtp_sys", Context.MODE_PRIVATE).edit()
                .putInt("isShowIntro", 0).commit();
        controller = Robolectric.buildActivity(EasyMediaMainActivity.class).setup();
        activity = controller.get();
        client = EmtpClient.getInstance();
        waitFor(() -> client.getConfig().imei1 != null);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        client.register(client.getConfig().imei1, phone.getLine1Number(), "me");
        waitFor(() -> client.getStatus().loginStatus == 0);
        // Kept so tests can read the recent-conversations list that StandbyPage shows under its
        // messages tab.
        messages = (MessagePage) field(StandbyPage.getInstance(), "messageTab");
    }

    /**
     * Idling the main looper after exit() runs whatever the exit posted, so none of it leaks into
     * the next test's fresh install.
     */
    @After
    public void exit() {
        activity.exit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendText() {
        VoiceMsgPage page = openConversation(PEER);
        // The later count of 1 shows that this blank click added no row.
        page.inputEdit.setText("  "); // blank: nothing is sent
        page.sendButton.performClick();
        page.inputEdit.setText("你好");
        page.sendButton.performClick();
        // Sending completes off the click, so the status is awaited; row 0 is the only message in
        // the new conversation.
        waitFor(() -> "已发送".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));
        assertEquals(1, page.msgAdapter.getCount());
        assertEquals("你好", rowText(page.listView, 0, R.id.func_message_view_item_body));
        assertEquals("", page.inputEdit.getText().toString());

        // Returning lands on the standby page, whose recent list now shows the sent body as the
        // latest message.
        page.findViewById(R.id.func_message_view_return_btn).performClick();
        assertEquals(StandbyPage.getInstance(), currentPage());
        assertEquals("你好", rowText(messages.listView, 0, R.id.func_message_recent_list_item_msgbody));
    }

    @Test
    public void receiveTextAndVoiceThenOpenMarksRead() throws Exception {
        // The file is served before the remote sends its URL, so the download that follows the
        // voice message succeeds.
        String url = serveVoice("in1.dafly");
        EMTPNative.playRemote(33, 0, 1000, 2, PEER, "友", "在吗");
        EMTPNative.playRemote(33, 1, 1001, 3, PEER, "友", url);
        // One conversation row counts both unread messages; its body shows the voice description
        // because the voice message arrived last.
        waitFor(() -> "2".equals(rowText(messages.listView, 0, R.id.func_message_recent_list_item_indicator)));
        assertEquals(activity.getString(R.string.msg_voice_desc), rowText(messages.listView, 0, R.id.func_message_recent_list_item_msgbody));
        // The tab badge shows the same total of unread messages.
        waitFor(() -> "2".equals(messageBadge().getText().toString()));

        // the text is read once the conversation was open, the voice once it is played
        View item = row(messages.listView, 0);
        // Clicking the row's top part reveals its actions; the view action switches pages through
        // a posted step, hence the idle before reading the current page.
        item.findViewById(R.id.func_message_recent_list_item_top).performClick();
        item.findViewById(R.id.em_action_view_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceMsgPage page = (VoiceMsgPage) currentPage();
        // Row 1 is the voice message; its status turns empty once its download has finished.
        waitFor(() -> "".equals(rowText(page.listView, 1, R.id.func_message_view_item_status)));
        page.findViewById(R.id.func_message_view_return_btn).performClick();
        // Leaving drops the badge from 2 to 1: the text counts as read, the voice not yet.
        waitFor(() -> "1".equals(messageBadge().getText().toString()));
        VoiceMsgPage again = openConversation(PEER);
        // Clicking the voice row plays it, which marks it read, so both the badge and the row's
        // indicator disappear.
        row(again.listView, 1).performClick();
        waitFor(() -> messageBadge().getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, row(messages.listView, 0).findViewById(R.id.func_message_recent_list_item_indicator).getVisibility());
    }

    @Test
    public void recordAndSendVoice() throws Exception {
        VoiceMsgPage page = openConversation(PEER);
        page.voiceButton.performClick();
        View meter = page.findViewById(R.id.func_message_view_uvMeter);
        assertTrue(!holdToTalk(page, 2000, 0).exists()); // under a second: dropped, not sent
        // Three seconds of holding with 2000 bytes written makes a message that is kept and sent,
        // and the meter hides once the finger lifts.
        File recording = holdToTalk(page, 2000, 3);
        assertEquals(View.GONE, meter.getVisibility());

        waitFor(() -> "已发送".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));
        // The body is the voice description, a space, the held seconds and a double quote: 3
        // seconds gives the description followed by 3".
        assertEquals(activity.getString(R.string.msg_voice_desc) + " 3\"", rowText(page.listView, 0, R.id.func_message_view_item_body));
        // The upload lands in the server's HOME under the recording's own name with all 2000
        // bytes.
        assertEquals(2000, new File(FtpHost.HOME, recording.getName()).length());
    }

    @Test
    public void playReceivedVoiceAfterDownloadAndToggleSpeaker() throws Exception {
        // the remote's file is not on the server yet: the first download fails
        String url = FtpHost.start() + "in2.dafly";
        EMTPNative.playRemote(33, 1, 1000, 4, PEER, "友", url);
        VoiceMsgPage page = openConversation(PEER);
        waitFor(() -> "失败".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));
        serveVoice("in2.dafly");
        // Clicking a failed incoming voice row retries the download only; it does not start
        // playback, so player is still null afterwards.
        row(page.listView, 0).performClick();
        waitFor(() -> "".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));
        assertTrue(page.player == null);

        // With the file now local, the next click plays it and shows the speaker toggle.
        row(page.listView, 0).performClick();
        assertTrue(page.player.isPlaying());
        assertEquals(View.VISIBLE, page.speakerSwapButton.getVisibility());
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The starting state is read first, so the test holds whichever way the speakerphone
        // began; the toggle's work needs the two idle seconds before it shows.
        boolean speaker = audio.isSpeakerphoneOn();
        page.speakerSwapButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(!speaker, audio.isSpeakerphoneOn());
    }

    @Test
    public void retryFailedVoice() throws Exception {
        VoiceMsgPage page = openConversation(PEER);
        // the server's storage is away while the voice message is uploaded
        File away = new File(FtpHost.HOME.getPath() + "-away");
        assertTrue(FtpHost.HOME.renameTo(away));
        page.voiceButton.performClick();
        File recording = holdToTalk(page, 1000, 2);
        waitFor(() -> "失败".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));

        // Clicking the failed row resends the same message rather than adding one, so the count
        // stays 1 and the 1000 bytes arrive.
        assertTrue(away.renameTo(FtpHost.HOME));
        row(page.listView, 0).performClick();
        waitFor(() -> "已发送".equals(rowText(page.listView, 0, R.id.func_message_view_item_status)));
        assertEquals(1, page.msgAdapter.getCount());
        assertEquals(1000, new File(FtpHost.HOME, recording.getName()).length());
    }

    @Test
    public void deleteConversationAfterConfirming() {
        // A single received text creates the conversation that is deleted next.
        EMTPNative.playRemote(33, 0, 1000, 2, PEER, "友", "在吗");
        waitFor(() -> PEER.equals(((ShortMsgModel) messages.adapter.getItem(0)).tel));
        View item = row(messages.listView, 0);
        item.findViewById(R.id.func_message_recent_list_item_top).performClick();
        item.findViewById(R.id.em_action_del_msg_session).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deletion happens only after the confirmation dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the list is empty its only row has boxType -1 and shows the empty-list text as its
        // name.
        waitFor(() -> ((ShortMsgModel) messages.adapter.getItem(0)).boxType == -1);
        assertEquals(activity.getString(R.string.shortmsg_is_empty), rowText(messages.listView, 0, R.id.func_message_recent_list_item_name));
        // The conversation is also gone from the client's own store, not just from the list.
        assertTrue(client.getShortMsgs(PEER).isEmpty());
    }

    @Test
    public void openFromCallLogRow() throws Exception {
        // the phone's own call with PEER, as the call-log provider records it
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, PEER);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        BaseLayout callLog = (BaseLayout) field(StandbyPage.getInstance(), "callLogTab");
        ListView list = (ListView) field(callLog, "listView");
        // The tab fills the list asynchronously, so its first row is awaited.
        waitFor(() -> PEER.equals(rowText(list, 0, R.id.func_calllog_list_item_tel)));
        View item = row(list, 0);
        item.findViewById(R.id.func_calllog_list_item_top).performClick();
        item.findViewById(R.id.em_action_view_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PEER, ((VoiceMsgPage) currentPage()).getTelno());
    }

    @Test
    public void openFromNotificationNumber() {
        // The intent carries no number; the conversation that opens is taken from the message
        // received just before.
        EMTPNative.playRemote(33, 0, 1000, 2, PEER, "友", "在吗");
        controller.newIntent(new Intent(activity, EasyMediaMainActivity.class));
        assertEquals(PEER, ((VoiceMsgPage) currentPage()).getTelno());
    }

    /**
     * The page switch is posted, so the looper is idled before the current page is read.
     */
    private VoiceMsgPage openConversation(String tel) {
        VoiceMsgPage.open(StandbyPage.getInstance(), tel);
        shadowOf(Looper.getMainLooper()).idle();
        return (VoiceMsgPage) currentPage();
    }

    /**
     * Holds the talk label for some seconds, through the window as a finger would; the recording
     * gets the given number of bytes, as the microphone would give them. Returns the recording.
     */
    private File holdToTalk(VoiceMsgPage page, int bytes, int seconds) throws Exception {
        View talk = page.findViewById(R.id.func_message_view_btn_send_voice);
        // One second passes before the press, letting work posted by the voice button's click
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(page, talk, MotionEvent.ACTION_DOWN);
        VUMeter meter = (VUMeter) page.findViewById(R.id.func_message_view_uvMeter);
        assertEquals(View.VISIBLE, meter.getVisibility());
        // The recorder's output path is where the page expects the recording; writing zero bytes
        // there stands for what the microphone would record.
        File recording = new File(shadowOf(meter.recorder).getOutputPath());
        Files.write(recording.toPath(), new byte[bytes]);
        // The recording's length is the time idled between press and release, so seconds decides
        // whether it is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        touch(page, talk, MotionEvent.ACTION_UP);
        return recording;
    }

    /** A finger on the page at the view's centre: the page routes the gesture to its child. */
    private static void touch(BaseLayout page, View view, int action) {
        // The drawing rect is in the view's own coordinates; offsetting converts it into the
        // page's, so the event lands on the view's centre when the page dispatches it.
        Rect at = new Rect();
        view.getDrawingRect(at);
        page.offsetDescendantRectToMyCoords(view, at);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.centerX(), at.centerY(), 0));
    }

    private BaseLayout currentPage() {
        // Read by reflection; the value is whichever page the activity shows now.
        return (BaseLayout) field(activity, "currentPage");
    }

    private TextView messageBadge() {
        View tabs = StandbyPage.getInstance().findViewById(R.id.standby_func_btnPanel);
        // The fourth child of the standby button panel holds the messages tab, and its
        // tab_indicator is the unread badge.
        return (TextView) ((android.view.ViewGroup) tabs).getChildAt(3).findViewById(R.id.tab_indicator);
    }

    /** The row the list shows at a position, bound as the adapter binds it. */
    private static View row(ListView list, int position) {
        // With no convertView the adapter inflates a fresh row each call, bound to the same item
        // and listeners as the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        // Returning null past the end lets waitFor conditions stay false while a list is still
        // filling instead of throwing.
        if (list.getAdapter().getCount() <= position) return null;
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String serveVoice(String name) throws Exception {
        // Starting the server again is harmless in these tests:
        // playReceivedVoiceAfterDownloadAndToggleSpeaker calls start() before this and still gets
        // its file served.
        String url = FtpHost.start();
        FtpHost.HOME.mkdirs();
        Files.write(new File(FtpHost.HOME, name).toPath(), new byte[3000]);
        return url + name;
    }

    private static Object field(Object owner, String name) {
        try {
            // Only fields declared on the owner's runtime class are found, not inherited ones; any
            // failure turns into an AssertionError that fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Plays calls against the logged-in client and checks the call log tab, its rows, badge and row
 * actions. Each test starts the main activity and waits until the client has a login result,
 * registering when it is not 0. Calls are then made through EmtpClient and EMTPNative.playRemote,
 * and each is awaited until the log holds it. Static singletons outlive one test in the same JVM,
 * so start and stop both run endProcess. The log, list and contacts change asynchronously, so
 * helpers poll with waitFor and drain the main looper between steps.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanmevo.emtp.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.PhoneController;
import com.lanmevo.emtp.impl.ui.contact.Contact;
import com.lanmevo.emtp.impl.ui.contact.ContactGroup;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The call log tab and the group-call detail page as the app builds them: the host installed, the
 * main activity started past the intro, this SIM registered, and the calls played through the
 * engine stand-in (the remote side) and the client calls the dial pad and call screen make.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogPageTest {

	private ActivityController<EasyMediaMainActivity> app;
	private EmtpClient client;
	private View tab;
	private CallLogPage page;

	private EMTPStatus status() {
		// Null until the client has a first status, hence the null check in start's first wait.
		return this.client.getStatus();
	}

	/**
	 * Ends what an exited app takes with its process, since each test starts the app anew in this
	 * one. Its dropped pages are finalized into onDestroy (BaseLayout.finalize), which clears
	 * StandbyPage's instance and makes a client again (the message list's release): that happens
	 * here, not in the middle of the next start, and the client is shut down.
	 */
	private static void endProcess() throws Exception {
		System.gc();
		System.runFinalization();
		// Repeats until no instance is left. The idle between shutdowns lets work posted by the
		// shutdown run before getInstance is asked again.
		while (EmtpClient.getInstance() != null) {
			EmtpClient.getInstance().shutdown();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// These private static instance fields would carry one test's objects into the next.
		// Field.set with a null target works because they are static.
		for (Class<?> singleton : new Class<?>[] { StandbyPage.class, ContactManager.class, PhoneController.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void start() throws Exception {
		endProcess();
		AppHost.install();
		// isShowIntro 0 skips the intro. commit writes synchronously, so the value is stored
		// before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("emtp_sys", Context.MODE_PRIVATE).edit()
				.putInt("isShowIntro", 0).commit();
		this.app = Robolectric.buildActivity(EasyMediaMainActivity.class).setup();
		this.client = EmtpClient.getInstance();
		// -1 is the value this wait treats as no result yet. Registration runs only if the first
		// real result is not 0, the value the next wait demands.
		waitFor(() -> status() != null && status().loginStatus != -1);
		if (status().loginStatus != 0) {
			// registers this SIM with the engine's server, as the register page does
			this.client.register(this.client.getConfig().imei1, this.client.getConfig().tel1, "me");
		}
		waitFor(() -> status().loginStatus == 0);
		// Child 2 of the tab button panel is the call log tab. Its tag is an Object array whose
		// first element is the CallLogPage it opens, so page is the very page the tab shows.
		this.tab = ((ViewGroup) StandbyPage.getInstance().findViewById(R.id.standby_func_btnPanel)).getChildAt(2);
		this.page = (CallLogPage) ((Object[]) this.tab.getTag())[0];
	}

	/** The app's own exit (the pages released, the service stopped), once the contacts load ended. */
	@After
	public void stop() throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs tasks one by one in order. When this queued countDown
		// runs, every task queued earlier, the contacts load among them, has finished. It waits at
		// most 10 seconds.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// The app's own exit runs before the lifecycle teardown.
		activity().exit();
		this.app.pause().stop().destroy();
		// what the activity had posted runs out before the process would end (a status refresh may
		// build a standby page again, which endProcess drops)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		endProcess();
	}

	/** How many calls the log holds, all records' counts together. */
	private int calls() {
		int calls = 0;
		// A record can stand for several calls to one number, so the records' counts are summed
		// rather than the records counted.
		for (Object record : this.client.getCallLogs(-1)) {
			calls += ((CallLogRecordModel) record).getCount();
		}
		return calls;
	}

	/** Waits until the call that ended is logged (one call more, its record first) and shown. */
	private void awaitLogged(String tel, int before) throws Exception {
		// The count alone is not enough: the call state must be back at 0 and the newest record,
		// at index 0, must carry tel. Example: a second missed call from the same number leaves
		// one record with count 2, yet calls() still rises by one.
		waitFor(() -> status().callState == 0 && calls() == before + 1
				&& tel.equals(((CallLogRecordModel) this.client.getCallLogs(-1).get(0)).getNumber()));
		// A further second of looper time lets the page refresh its rows and the tab badge after
		// the log changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Ends the call in progress from the remote side. */
	private void remoteHangsUp(String tel) throws Exception {
		// Counted before the hang-up, so awaitLogged can require exactly one more call.
		int before = calls();
		EMTPNative.playRemote(7, 0, 0, 0, tel, "", "");
		awaitLogged(tel, before);
	}

	/** Ends the call in progress as the call screen's hang-up does. */
	private void hangUp(String tel) throws Exception {
		int before = calls();
		this.client.hangUp();
		awaitLogged(tel, before);
	}

	/** Waits until the list shows this many rows. */
	private void shown(int rows) throws Exception {
		waitFor(() -> this.page.adapter.getCount() == rows && this.page.listView.getChildCount() == rows);
	}

	private void outgoingCall(String tel) throws Exception {
		this.client.dial(tel, 0);
		// The remote event is played only once the dial has reached state 2, so it acts on this
		// outgoing call.
		waitFor(() -> status().callState == 2);
		EMTPNative.playRemote(6, 0, 0, 0, tel, "", "");
		remoteHangsUp(tel);
	}

	private void answeredCall(String tel) throws Exception {
		// The same remote event begins both the answered and the missed call; only the client's
		// answer between it and the hang-up tells them apart in the log.
		EMTPNative.playRemote(5, 0, 0, 0, tel, "", "");
		// the call screen's answer
		this.client.answer();
		waitFor(() -> status().callState == 3);
		remoteHangsUp(tel);
	}

	private void missedCall(String tel) throws Exception {
		EMTPNative.playRemote(5, 0, 0, 0, tel, "", "");
		remoteHangsUp(tel);
	}

	private void groupCall(String group, String members) throws Exception {
		this.client.dialGroup(group, members, 0);
		waitFor(() -> status().callState == 2);
		// A group call is logged under the group name, so awaitLogged compares that name, not a
		// member's number.
		remoteHangsUp(group);
	}

	/** Opens the tab and waits until its rows are laid out. */
	private void openTab() throws Exception {
		this.tab.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The tab is laid out once the list has one child per adapter row.
		waitFor(() -> this.page.listView.getChildCount() == this.page.adapter.getCount());
	}

	private View row(int index) {
		return this.page.listView.getChildAt(index);
	}

	/** Opens the row (a tap on its top, unless open) and taps one of its actions. */
	private void rowAction(int index, int action) {
		// A row's actions sit in its bottom view, opened by tapping the top; the top is tapped
		// only while the bottom is not yet visible.
		if (row(index).findViewById(R.id.func_calllog_list_item_bottom).getVisibility() != View.VISIBLE) {
			row(index).findViewById(R.id.func_calllog_list_item_top).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserting visibility first makes a hidden action fail here instead of clicking a view
		// the user could not reach.
		assertEquals(View.VISIBLE, row(index).findViewById(action).getVisibility());
		row(index).findViewById(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// getCreatedFromResId gives the drawable resource the icon was made from, compared with
		// the outgoing, incoming and missed icons.
		return shadowOf(((ImageView) row.findViewById(R.id.func_calllog_list_item_icon_2)).getDrawable())
				.getCreatedFromResId();
	}

	private static AlertDialog confirm() {
		// Presses the positive button of the latest dialog and returns the dialog so callers can
		// check its message.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private EasyMediaMainActivity activity() {
		return this.app.get();
	}

	private Object currentPage() {
		ViewGroup pages = (ViewGroup) activity().findViewById(R.id.funcMain_funcPanel);
		// The page on top is the last child of the page panel.
		return pages.getChildAt(pages.getChildCount() - 1);
	}

	@Test
	public void callsAreListedNewestFirstWithTheirIconsAndCountsAndOpeningTheTabClearsTheBadge()
			throws Exception {
		// Four calls make three records, because the two missed calls from one number merge into
		// one record with count 2. The badge shows 2 before the tab is opened.
		outgoingCall("13900000002");
		answeredCall("13900000003");
		missedCall("13900000004");
		missedCall("13900000004");
		TextView badge = (TextView) this.tab.findViewById(R.id.tab_indicator);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		openTab();
		// INVISIBLE, so the badge keeps its place in the tab.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		shown(3);
		// Newest first: the merged missed record with its count in brackets, then the answered
		// call, then the outgoing one.
		assertEquals("13900000004(2)", text(row(0), R.id.func_calllog_list_item_name));
		assertEquals(R.drawable.callog_misscall, icon(row(0)));
		assertEquals("13900000003", text(row(1), R.id.func_calllog_list_item_name));
		assertEquals(R.drawable.calllog_incoming, icon(row(1)));
		assertEquals("13900000002", text(row(2), R.id.func_calllog_list_item_tel));
		assertEquals(R.drawable.calllog_outgoing, icon(row(2)));
	}

	@Test
	public void rowCallsBackByAudioAndByVideo() throws Exception {
		missedCall("13900000005");
		openTab();
		// The record's number is called back; the audio and video actions differ only in isVideo.
		rowAction(0, R.id.em_action_audio_call);
		waitFor(() -> status().callState == 2);
		assertEquals("13900000005", status().peerId);
		assertFalse(status().isVideo);
		// hangUp waits until this call too is logged, so the same number is again row 0 for the
		// video action.
		hangUp("13900000005");

		rowAction(0, R.id.em_action_video_call);
		waitFor(() -> status().callState == 2);
		assertEquals("13900000005", status().peerId);
		assertTrue(status().isVideo);
	}

	@Test
	public void rowGsmCallAsksFirstThenDialsThroughThePhone() throws Exception {
		missedCall("13900000006");
		openTab();
		// Empties the started-activity queue, so the check below sees only what the GSM action
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		rowAction(0, R.id.em_action_gsm_call);
		// Nothing is started before the confirm; the GSM action only asks first.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		confirm();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000006", call.getDataString());
	}

	@Test
	public void rowOpensTheConversationWithItsNumber() throws Exception {
		answeredCall("13900000007");
		openTab();
		rowAction(0, R.id.em_action_view_msg);
		assertEquals("13900000007", ((VoiceMsgPage) currentPage()).getTelno());
	}

	@Test
	public void rowAddsItsNumberAsANewContact() throws Exception {
		missedCall("13900000008");
		openTab();
		rowAction(0, R.id.em_action_add_people);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The add-contact dialog comes with the row's number filled in; only a name is typed.
		assertEquals("13900000008", ((EditText) dialog.findViewById(R.id.alert_new_people_tel)).getText().toString());
		((EditText) dialog.findViewById(R.id.alert_new_people_name)).setText("老赵");
		confirm();
		ContactManager contacts = ContactManager.getInstance(activity());
		// The contact is saved in the background, hence the wait before reading its name.
		waitFor(() -> contacts.getContact("13900000008") != null);
		assertEquals("老赵", contacts.getContact("13900000008").name);
	}

	@Test
	public void rowIsDeletedOnlyOnceConfirmedDownToTheEmptyPlaceholder() throws Exception {
		missedCall("13900000009");
		outgoingCall("13900000010");
		openTab();
		rowAction(0, R.id.em_action_del);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button leaves both records in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, this.page.adapter.getCount());

		rowAction(0, R.id.em_action_del);
		// confirm presses the positive button, and the dialog's message must be the delete
		// confirmation text.
		assertEquals(activity().getString(R.string.alert_del_calllog_confirm), message(confirm()));
		shown(1);
		assertEquals("13900000009", text(row(0), R.id.func_calllog_list_item_tel));
		assertEquals(1, this.client.getCallLogs(-1).size());

		// an empty log shows its placeholder row, which opens no actions
		rowAction(0, R.id.em_action_del);
		confirm();
		// Waits on both the stored log and the shown text, since the page refreshes after the
		// stored deletion.
		waitFor(() -> this.client.getCallLogs(-1).isEmpty()
				&& activity().getString(R.string.calllog_is_empty).equals(text(row(0), R.id.func_calllog_list_item_name)));
		row(0).findViewById(R.id.func_calllog_list_item_top).performClick();
		// The placeholder row's top does not open the bottom, which stays GONE.
		assertEquals(View.GONE, row(0).findViewById(R.id.func_calllog_list_item_bottom).getVisibility());
	}

	@Test
	public void groupRecordShowsItsMembersAndCallsTheGroupByAudioAndVideo() throws Exception {
		groupCall("工作组", "13900000011,13900000012");
		openTab();
		// One call to the group shows as its name with count 1.
		assertEquals("工作组(1)", text(row(0), R.id.func_calllog_list_item_name));
		rowAction(0, R.id.em_action_audio_gcall);
		waitFor(() -> status().callState == 2);
		assertTrue(status().isGroup);
		// Redialing from the record sends the members string the call was made with, unchanged.
		assertEquals("13900000011,13900000012", status().members);
		hangUp("工作组");

		rowAction(0, R.id.em_action_show_members);
		GroupDetailPage detail = (GroupDetailPage) currentPage();
		assertEquals("工作组", text(detail, R.id.func_calllog_group_detail_desc_tv));
		ListView members = detail.membersList;
		// Idled so the members list lays out its rows before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, members.getChildCount());
		assertEquals("13900000012", text(members.getChildAt(1), R.id.func_addr_list_item_tel));
		detail.findViewById(R.id.em_action_video_gcall).performClick();
		waitFor(() -> status().callState == 2);
		assertTrue(status().isGroup && status().isVideo);
	}

	@Test
	public void groupRecordIsAddedAsANewContactGroupOfItsKnownMembers() throws Exception {
		ContactManager contacts = ContactManager.getInstance(activity());
		contacts.addContact("老王", "13900000011");
		waitFor(() -> contacts.getContact("13900000011") != null);
		groupCall("工作组", "13900000011,13900000012");
		openTab();
		rowAction(0, R.id.em_action_show_members);
		GroupDetailPage detail = (GroupDetailPage) currentPage();
		// With no contact group of this name, the detail page offers adding it and hides merging.
		assertEquals(View.GONE, detail.findViewById(R.id.em_action_merge_group).getVisibility());
		detail.findViewById(R.id.em_action_add_group).performClick();
		assertEquals(activity().getString(R.string.alert_succ_add_calllog_to_group), message(confirm()));
		waitFor(() -> contacts.findGroupByTitle("工作组") != null
				&& contacts.findGroupByTitle("工作组").getMembers().size() == 1);
		assertEquals("老王", ((Contact) contacts.findGroupByTitle("工作组").getMembers().get(0)).name);
	}

	@Test
	public void groupRecordMergesItsNewMembersIntoTheContactGroupOfItsName() throws Exception {
		ContactManager contacts = ContactManager.getInstance(activity());
		contacts.addContact("老王", "13900000011");
		contacts.addContact("老李", "13900000012");
		waitFor(() -> contacts.getContact("13900000011") != null && contacts.getContact("13900000012") != null);
		ContactGroup group = contacts.createGroup("工作组");
		contacts.addContactsToGroup(group, Arrays.asList(contacts.getContact("13900000011")));
		waitFor(() -> contacts.findGroupByTitle("工作组") != null
				&& contacts.findGroupByTitle("工作组").getMembers().size() == 1);
		groupCall("工作组", "13900000011,13900000012");
		openTab();
		rowAction(0, R.id.em_action_show_members);
		GroupDetailPage detail = (GroupDetailPage) currentPage();
		// A contact group of this name already exists, so merging is offered and adding is hidden.
		// The member not yet in it is merged, taking the group from 1 member to 2.
		assertEquals(View.GONE, detail.findViewById(R.id.em_action_add_group).getVisibility());
		detail.findViewById(R.id.em_action_merge_group).performClick();
		assertEquals("已合并1人到群组", message(confirm()));
		waitFor(() -> contacts.findGroupByTitle("工作组").getMembers().size() == 2);
	}
}

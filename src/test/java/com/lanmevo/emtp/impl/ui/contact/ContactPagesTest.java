/*
 * Tests the dial pad, groups and message tabs of the main activity against contacts and groups
 * written into Robolectric's contacts provider. Each test writes its data, starts the app through
 * start, which returns once ContactManager has loaded, then switches tabs and presses views
 * through view, click and groupAction. It checks the shown rows, the provider's rows, or the
 * client's status after a call. State held in statics by the service, client, ContactManager,
 * PhoneController and StandbyPage outlives a test, so installHost and stop both clear it with
 * endProcess. The last test drives ContactAdapter's T9 filter directly.
 */
package com.lanmevo.emtp.impl.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanmevo.emtp.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.host.AppHost;
import com.lanmevo.emtp.impl.audio.ServiceImpl;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.bridge.RemoteVideoView;
import com.lanmevo.emtp.impl.des.PhoneController;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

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
 * The dial pad and groups tabs as the app builds them: the host installed, contacts and groups put
 * in the phone's provider through the resolver, the main activity started past the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPagesTest
{
	/**
	 * Index i holds the id of digit key i, so dial maps a digit char c to KEYS[c - '0'].
	 */
	private static final int[] KEYS = { R.id.func_keyboard_key0, R.id.func_keyboard_key1, R.id.func_keyboard_key2,
		R.id.func_keyboard_key3, R.id.func_keyboard_key4, R.id.func_keyboard_key5, R.id.func_keyboard_key6,
		R.id.func_keyboard_key7, R.id.func_keyboard_key8, R.id.func_keyboard_key9 };
	private ActivityController<EasyMediaMainActivity> app;
	private StandbyPage standby;

	private static ContentResolver resolver()
	{
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A raw contact with its name and phone rows, as a phone's contacts app writes them. */
	private static long addPhoneContact(String name, String number)
	{
		ContentValues values = new ContentValues();
		// A null _ID lets the provider assign the raw contact id, which the returned URI's last
		// path segment carries. The name and phone data rows are then tied to it through
		// RAW_CONTACT_ID.
		values.putNull(ContactsContract.RawContacts._ID);
		long id = Long.parseLong(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		// A null number is stored as a null column, which the groups tab test relies on.
		values.put(Phone.NUMBER, number);
		resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		return id;
	}

	/** A group of the app's account with the given raw contacts as members. */
	private static long addPhoneGroup(String title, long... members)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, title);
		values.put(ContactsContract.Groups.ACCOUNT_NAME, "EMTP");
		values.put(ContactsContract.Groups.ACCOUNT_TYPE, "EMTP_Group");
		values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
		long id = Long.parseLong(resolver().insert(ContactsContract.Groups.CONTENT_URI, values).getLastPathSegment());
		// Each member gets a group-membership data row pointing at the new group through
		// GROUP_ROW_ID.
		for (long member : members) {
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, member);
			values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.GROUP_ROW_ID, id);
			resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return id;
	}

	private static int count(Uri uri, String selection)
	{
		// try-with-resources closes the cursor. A null selection counts every row of the table.
		try (Cursor cursor = resolver().query(uri, null, selection, null, null)) {
			return cursor.getCount();
		}
	}

	/**
	 * The process ends with the app, and its singletons with it, the service's engine as the
	 * service's onDestroy leaves it; each test starts a new app.
	 */
	private static void endProcess() throws Exception
	{
		// The engine is a private static of EMTPService, reached by reflection. It is stopped and
		// shut down before being cleared, as the service's onDestroy leaves it.
		Field engine = EMTPService.class.getDeclaredField("engine");
		engine.setAccessible(true);
		// A RuntimeException from releasing or shutting down is swallowed, so the clearing loop
		// below always runs.
		try {
			if (EmtpClient.getInstance() != null) {
				EmtpClient.getInstance().release();
			}
			if (engine.get(null) != null) {
				((ServiceImpl) engine.get(null)).stopMedia();
				((ServiceImpl) engine.get(null)).shutdown();
			}
		} catch (RuntimeException e) {
			// left by an earlier test, whose app is gone
		}
		// Nulling these static fields keeps the next test from reusing this one's engine, client,
		// contacts, phone controller or standby page.
		for (Field instance : new Field[] { engine, EmtpClient.class.getDeclaredField("instance"),
			ContactManager.class.getDeclaredField("instance"), PhoneController.class.getDeclaredField("instance"),
			StandbyPage.class.getDeclaredField("instance") }) {
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void installHost() throws Exception
	{
		endProcess();
		AppHost.install();
	}

	@After
	public void stop() throws Exception
	{
		// Null when a test failed before start.
		if (app != null) {
			app.pause().stop().destroy();
		}
		endProcess();
	}

	/** Starts the app past its intro; the contacts are loaded when it returns. */
	private void start() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("emtp_sys", Context.MODE_PRIVATE).edit()
			.putInt("isShowIntro", 0).commit();
		app = Robolectric.buildActivity(EasyMediaMainActivity.class).setup();
		standby = StandbyPage.getInstance();
		// Returns only once ContactManager has no load task and holds at least one group; tests
		// with no phone contacts still pass this wait.
		waitFor(() -> ContactManager.getInstance(app.get()).loadTask == null
			&& ContactManager.getInstance(app.get()).getGroups().size() > 0);
	}

	/** A view of the page showing, once the pages have stopped sliding (the screen is drawn meanwhile). */
	private View view(int id) throws InterruptedException
	{
		ViewGroup pages = (ViewGroup) app.get().findViewById(R.id.funcMain_funcPanel);
		ViewGroup tabs = (ViewGroup) standby.findViewById(R.id.standby_func_slidingContainer);
		// The decor view is drawn into an off-screen 320x480 bitmap on every poll, and the
		// condition is checked after each draw. The slide is over when the page panel and the tab
		// container each hold a single child; id is then looked up in that page.
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			app.get().getWindow().getDecorView().draw(screen);
			return pages.getChildCount() == 1 && tabs.getChildCount() == 1;
		});
		return pages.getChildAt(0).findViewById(id);
	}

	private void click(int id) throws InterruptedException
	{
		// performClick returns false when the view has no click listener, so a dead button fails
		// here.
		assertTrue(view(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tab(int index)
	{
		((ViewGroup) standby.findViewById(R.id.standby_func_btnPanel)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rows(ListView list)
	{
		return rows(list.getAdapter());
	}

	private static String rows(ListAdapter contacts)
	{
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < contacts.getCount(); i++) {
			rows.append(((Contact) contacts.getItem(i)).name).append(';');
		}
		return rows.toString();
	}

	/** Presses the dial pad's keys for digits (0-9, * and #). */
	private void dial(String digits) throws InterruptedException
	{
		for (char c : digits.toCharArray()) {
			// Star and hash have their own keys. Any other char is taken as a digit, so a letter
			// would index KEYS out of range.
			click(c == '*' ? R.id.func_keyboard_key_star : c == '#' ? R.id.func_keyboard_key_jing
				: KEYS[c - '0']);
		}
	}

	/** The group rows as shown: "title( count) " each. */
	private String groupRows() throws InterruptedException
	{
		ListView list = (ListView) view(R.id.func_group_list_view);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.func_group_expand_list_item_name)).getText()).append(';');
		}
		return rows.toString();
	}

	/** Opens the row of the group whose shown name starts with title, and presses one of its actions. */
	private void groupAction(String title, int action) throws InterruptedException
	{
		ListView list = (ListView) view(R.id.func_group_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Matches the title followed by "(" so a title that is a prefix of another's does not
			// pick the wrong row.
			if (((TextView) row.findViewById(R.id.func_group_expand_list_item_name)).getText().toString().startsWith(title + "(")) {
				row.findViewById(R.id.func_group_expand_list_item_top).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// The action must be visible once the top is tapped, or the click would hit a
				// hidden view.
				assertEquals(View.VISIBLE, row.findViewById(action).getVisibility());
				row.findViewById(action).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The failure message lists the rows that were shown.
		throw new AssertionError(title + " not in " + groupRows());
	}

	private static int members(long group)
	{
		// GroupMembership keeps the group row id in data1, so this counts the membership rows of
		// one group.
		return count(ContactsContract.Data.CONTENT_URI, "mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = " + group);
	}

	private static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static EMTPStatus status()
	{
		return EmtpClient.getInstance().getStatus();
	}

	/** Registers this SIM with the engine's server, as the register page does, and waits for the login. */
	private static void register() throws InterruptedException
	{
		EmtpClient client = EmtpClient.getInstance();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Registers with the line number Robolectric's TelephonyManager reports, read through the
		// client's config for the IMEI.
		client.register(client.getConfig().imei1, phone.getLine1Number(), "me");
		waitFor(() -> status().loginStatus == 0);
	}

	@Test
	public void dialPadKeysFilterByT9OnPinyinDeleteRefiltersAndARowFillsItsNumber() throws Exception
	{
		addPhoneContact("张三", "13800000001");
		addPhoneContact("李四", "13900000002");
		addPhoneContact("章子怡", "13700000003");
		start();
		ListView list = (ListView) view(R.id.func_dail_list_view);
		TextView number = (TextView) view(R.id.func_keyboard_tel_input);
		click(R.id.func_keyboard_key9);
		// Key 9 carries z, the first pinyin letter of both zh names; the contact whose pinyin
		// starts with l drops out.
		assertEquals("张三;章子怡;", rows(list));
		click(R.id.func_keyboard_key4);
		click(R.id.func_keyboard_key2);
		click(R.id.func_keyboard_key6);
		// 9426 spells "zhan" on the keys: zhangsan and zhangziyi; 942649 only zhangz(iyi)
		assertEquals("9426", number.getText().toString());
		assertEquals("张三;章子怡;", rows(list));
		click(R.id.func_keyboard_key4);
		click(R.id.func_keyboard_key9);
		assertEquals("章子怡;", rows(list));
		// The star key carries no letter, so the list empties while the field still shows the
		// digits.
		click(R.id.func_keyboard_key_star);
		assertEquals("", rows(list));
		// Three deletes take off the star, 9 and 4, leaving 9426. The refilter runs after the
		// click, hence the wait for two rows.
		click(R.id.func_keyboard_delBtn);
		click(R.id.func_keyboard_delBtn);
		click(R.id.func_keyboard_delBtn);
		assertEquals("9426", number.getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Tapping a row replaces the typed digits with that contact's number.
		shadowOf(list).performItemClick(0);
		assertEquals("13800000001", number.getText().toString());
	}

	@Test
	public void audioAndVideoCallKeysPlaceTheCallThroughTheService() throws Exception
	{
		addPhoneContact("张三", "13800000001");
		start();
		register();
		// one contact matches "9", so its number is called
		dial("9");
		click(R.id.func_keyboard_audio_call);
		waitFor(() -> status().callState == 2);
		assertEquals("13800000001", status().peerId);
		assertFalse(status().isVideo);
		// The remote event that ends a call; waiting for state 0 keeps the next dial from meeting
		// a call still in progress.
		EMTPNative.playRemote(7, 0, 0, 0, "", "", "");
		waitFor(() -> status().callState == 0);
		// The 86 prefix is stripped, so the call goes to the eleven-digit number, and the field is
		// cleared once the call is placed.
		dial("8613900000002");
		click(R.id.func_keyboard_video_call);
		waitFor(() -> status().callState == 2);
		assertEquals("13900000002", status().peerId);
		assertTrue(status().isVideo);
		assertEquals("", ((TextView) view(R.id.func_keyboard_tel_input)).getText().toString());
		EMTPNative.playRemote(7, 0, 0, 0, "", "", "");
		waitFor(() -> status().callState == 0);
	}

	@Test
	public void anInvalidNumberShowsItsDialogAndAGsmCallAsksFirst() throws Exception
	{
		start();
		dial("10086");
		// 10086 is not an eleven-digit mobile, so the video key shows the invalid-number dialog
		// and places no call.
		click(R.id.func_keyboard_video_call);
		assertEquals(app.get().getString(R.string.dail_invalid_mobile_tel), shadowOf(latestDialog()).getMessage());
		assertEquals(0, status().callState);
		latestDialog().dismiss();
		// Typed again after the dialog is dismissed.
		dial("10086");
		click(R.id.func_keyboard_gsm_call);
		// The GSM key asks first: no ACTION_CALL starts until the positive button, and then it
		// carries tel:10086.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void serviceCodesTurnOnStartedModeAndSwitchGlRendering() throws Exception
	{
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// ConfigurationInfo keeps the GL ES major version in the upper 16 bits, so 0x20000 reports
		// GL ES 2.0 support.
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
			.setDeviceConfigurationInfo(gles2);
		start();
		Field started = EmtpClient.class.getDeclaredField("started");
		started.setAccessible(true);
		// Reset to false by reflection, so the assert below shows the typed code set it.
		started.set(null, false);
		dial("*#3824#*");
		// The code is read from the field when a call key is pressed, and the field is cleared
		// afterwards.
		click(R.id.func_keyboard_audio_call);
		assertTrue(EmtpClient.isStarted());
		assertEquals("", ((TextView) view(R.id.func_keyboard_tel_input)).getText().toString());
		dial("*#3825#*");
		click(R.id.func_keyboard_video_call);
		assertTrue(RemoteVideoView.supportsGlEs2(app.get()));
		// this code leaves the number in place: *#382 and 6#* give the next one
		click(R.id.func_keyboard_delBtn);
		click(R.id.func_keyboard_delBtn);
		click(R.id.func_keyboard_delBtn);
		// Three deletes take 5#* off *#3825#*, leaving *#382; adding 6#* makes *#3826#*. That
		// turns supportsGlEs2 off and places no call.
		dial("6#*");
		click(R.id.func_keyboard_audio_call);
		assertFalse(RemoteVideoView.supportsGlEs2(app.get()));
		assertEquals(0, status().callState);
	}

	@Test
	public void groupsTabListsAllAndThePhonesGroupsWithCountsAndCreatesAndDeletesAGroup() throws Exception
	{
		long zhang = addPhoneContact("张三", "13800000001");
		long li = addPhoneContact("李四", "13900000002");
		// a phone row with no number is listed too, and the rows after it still load
		addPhoneContact("王五", null);
		addPhoneGroup("同事", zhang, li);
		start();
		tab(1);
		// All contacts counts 3, the number-less one included; the phone's group shows its 2
		// members.
		assertEquals("全部联系人( 3) ;同事( 2) ;", groupRows());
		((TextView) view(R.id.func_group_add_edit)).setText("家人");
		click(R.id.func_group_add);
		// The new group reaches the provider in the background, hence the wait on its row before
		// the rows are read.
		waitFor(() -> count(ContactsContract.Groups.CONTENT_URI, "title = '家人'") == 1);
		assertEquals("全部联系人( 3) ;同事( 2) ;家人( 0) ;", groupRows());
		groupAction("家人", R.id.em_action_del);
		// The group is deleted only through the confirm dialog's positive button.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count(ContactsContract.Groups.CONTENT_URI, "title = '家人'"));
		assertEquals("全部联系人( 3) ;同事( 2) ;", groupRows());
	}

	@Test
	public void showMembersListsTheGroupsMembersWithSearchAndReturns() throws Exception
	{
		long zhang = addPhoneContact("张三", "13800000001");
		long li = addPhoneContact("李四", "13900000002");
		addPhoneContact("王五", "13700000003");
		addPhoneGroup("同事", zhang, li);
		start();
		tab(1);
		groupAction("同事", R.id.em_action_show_members);
		assertEquals("同事", ((TextView) view(R.id.func_group_members_desc_tv)).getText().toString());
		ListView list = (ListView) view(R.id.func_contact_search_list_view);
		// Only the group's two members are listed, not the third contact.
		assertEquals("张三;李四;", rows(list));
		((TextView) view(R.id.func_contact_search_edit)).setText("ls");
		// "ls" matches one member's pinyin initials; the filter runs asynchronously, hence the
		// wait.
		waitFor(() -> rows(list).equals("李四;"));
		click(R.id.func_group_members_return_btn);
		assertEquals("全部联系人( 3) ;同事( 2) ;", groupRows());
	}

	@Test
	public void addMembersSearchesChecksAndAddsPastOnesAlreadyIn() throws Exception
	{
		long zhang = addPhoneContact("张三", "13800000001");
		addPhoneContact("李四", "13900000002");
		addPhoneContact("章子怡", "13700000003");
		long group = addPhoneGroup("同事", zhang);
		start();
		tab(1);
		groupAction("同事", R.id.em_action_add_members);
		// The page title quotes the group's name.
		assertEquals("选择要加入“同事”的联系人", ((TextView) view(R.id.func_group_member_editor_desc_tv)).getText().toString());
		ListView list = (ListView) view(R.id.func_group_member_list_view);
		// 章子怡, checked before the search, stays checked as the search moves her up
		shadowOf(list).performItemClick(2);
		((TextView) view(R.id.func_group_member_search_edit)).setText("z");
		waitFor(() -> rows(list).equals("张三;章子怡;"));
		// 张三 is in the group already; 章子怡 after him is added all the same
		shadowOf(list).performItemClick(0);
		click(R.id.func_group_member_ok_btn);
		// The group ends with two members, the one already in it not added a second time.
		assertEquals(2, members(group));
		assertEquals("张三;章子怡;", rows((ListView) view(R.id.func_contact_search_list_view)));
	}

	@Test
	public void removeMembersTakesThemOutOfAGroupAndDeletesThemFromAll() throws Exception
	{
		long zhang = addPhoneContact("张三", "13800000001");
		long li = addPhoneContact("李四", "13900000002");
		long group = addPhoneGroup("同事", zhang, li);
		start();
		tab(1);
		groupAction("同事", R.id.em_action_remove_members);
		ListView list = (ListView) view(R.id.func_group_member_list_view);
		// Item 0 is the first member. After the confirm it leaves this group but stays a contact,
		// so two raw contacts remain.
		shadowOf(list).performItemClick(0);
		click(R.id.func_group_member_ok_btn);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, members(group));
		assertEquals(2, count(ContactsContract.RawContacts.CONTENT_URI, null));
		assertEquals("李四;", rows((ListView) view(R.id.func_contact_search_list_view)));
		click(R.id.func_group_members_return_btn);
		// Removing a member from the all-contacts group deletes the contact itself, leaving one
		// raw contact.
		groupAction("全部联系人", R.id.em_action_remove_members);
		shadowOf((ListView) view(R.id.func_group_member_list_view)).performItemClick(0);
		click(R.id.func_group_member_ok_btn);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(ContactsContract.RawContacts.CONTENT_URI, null) == 1);
	}

	@Test
	public void groupCallSendsTheFirst60MobilesAfterAskingWhenTheGroupIsLarger() throws Exception
	{
		// 61 contacts, numbered 13800000110 to 13800000170, one more than the 60 a group call
		// sends.
		long[] people = new long[61];
		for (int i = 0; i < people.length; i++) {
			people[i] = addPhoneContact("成员" + (100 + i), "138000001" + (10 + i));
		}
		addPhoneGroup("大组", people);
		start();
		register();
		tab(1);
		// The video call is held back by the limit dialog; no call is placed until its positive
		// button. Then exactly 60 comma-separated members go out with the group's name.
		groupAction("大组", R.id.em_action_video_call);
		assertEquals(0, status().callState);
		assertEquals(String.format(app.get().getString(R.string.alert_msg_group_call_members_limit), "60"),
			((TextView) latestDialog().findViewById(R.id.alert_continue_msg_tv)).getText().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> status().callState == 2);
		assertTrue(status().isGroup && status().isVideo);
		assertEquals("大组", status().groupName);
		assertEquals(60, status().members.split(",").length);
		EMTPNative.playRemote(7, 0, 0, 0, "", "", "");
		waitFor(() -> status().callState == 0);
	}

	@Test
	public void addingAPersonFromAMessagesNumberPutsTheContactInTheLists() throws Exception
	{
		start();
		register();
		// Plays a remote event carrying a number, a time in seconds and a text, so that a message
		// session from that number shows on tab 3.
		EMTPNative.playRemote(33, 0, System.currentTimeMillis() / 1000, 2, "13900000002", "", "你好");
		tab(3);
		ListView sessions = (ListView) view(R.id.func_message_list_view);
		// Waits for the row and its body text, which fill in after the list is built.
		waitFor(() -> sessions.getChildCount() > 0 && ((TextView) sessions.getChildAt(0).findViewById(R.id.func_message_recent_list_item_msgbody)).getText().length() > 0);
		sessions.getChildAt(0).findViewById(R.id.func_message_recent_list_item_top).performClick();
		// The top is tapped first to open the row's actions.
		sessions.getChildAt(0).findViewById(R.id.em_action_add_people).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View fields = shadowOf(latestDialog()).getView();
		assertEquals("13900000002", ((TextView) fields.findViewById(R.id.alert_new_people_tel)).getText().toString());
		((TextView) fields.findViewById(R.id.alert_new_people_name)).setText("李四");
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new contact is written to the provider's phone rows, then shows in the all-contacts
		// count and in the dial pad's T9 list.
		assertEquals(1, count(Phone.CONTENT_URI, "data1 = '13900000002'"));
		tab(1);
		assertEquals("全部联系人( 1) ;", groupRows());
		tab(0);
		// 5 carries l and 4 carries i, the first letters of the pinyin lisi.
		dial("54");
		assertEquals("李四;", rows((ListView) view(R.id.func_dail_list_view)));
	}

	private static String matches(boolean showAll, String typed) throws InterruptedException
	{
		// A bare adapter whose contact list is set directly, with no provider. showAll selects
		// whether T9 applies.
		ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), showAll, R.layout.func_dail_list_item);
		adapter.allContacts = new ArrayList();
		for (String name : new String[] { "张三", "李四", "Ann" }) {
			Contact contact = new Contact();
			StringBuffer pinyin = new StringBuffer();
			contact.name = name;
			// The number's last digit is the list size at add time, giving 13800000000,
			// 13800000001 and 13800000002.
			contact.phone = "1380000000" + adapter.allContacts.size();
			// The return value goes into pinyinInitials and the text toPinyin appends to the
			// buffer into pinyin, both lowercased.
			contact.pinyinInitials = PinyinHelper.toPinyin(name, pinyin).toLowerCase();
			contact.pinyin = pinyin.toString().toLowerCase();
			adapter.allContacts.add(contact);
		}
		// The filter reports through its listener on another thread. The one-element array lets
		// the lambda set the flag that the wait polls.
		boolean[] filtered = { false };
		adapter.getFilter().filter(typed, count -> filtered[0] = true);
		waitFor(() -> filtered[0]);
		return rows(adapter);
	}

	/** T9: digit i on the key of letter i of the initials or of the pinyin, keys 2 to 9, on the dial pad only. */
	@Test
	public void t9MatchesInitialsOrPinyinLetterByLetterOnKeysTwoToNine() throws Exception
	{
		// 97 spells z and s, the initials zs; 5474 spells l, i, s, i, the full pinyin lisi.
		assertEquals("张三;", matches(false, "97"));
		assertEquals("李四;", matches(false, "5474"));
		// 0 and 1 carry no letters; more digits than letters match nothing
		assertEquals("", matches(false, "20"));
		// 2666 is four digits against the three letters of ann, so nothing matches.
		assertEquals("", matches(false, "2666"));
		// lists that show everyone (the member search) match no T9
		assertEquals("", matches(true, "97"));
	}
}

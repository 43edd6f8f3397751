/*
 * Tests the service's call log and message store. Engine events go in through
 * EMTPNative.playRemote and the phone's call log, and results are read back through EmtpClient,
 * the content provider and the SQLite file emtpdb.db. Each test borrows a ServiceJobsTest instance
 * for setup and teardown, so before every test the service is started, bound and has answered its
 * first login, and after it the service is stopped. Work done off the test thread is checked with
 * ServiceJobsTest.await. Tests that stop the service start it again so teardown finds it running,
 * and then re-read client.
 */
package com.lanmevo.emtp.impl.audio;

import static com.lanmevo.emtp.impl.audio.ServiceJobsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.lanmevo.emtp.host.FtpHost;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.DesCipher;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.ShortMsgModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log and the messages kept by the service, through EmtpClient as the pages call it; the service starts as in ServiceJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
	private static final String PEER = "13900006666";
	/**
	 * Not run by JUnit itself: its setUp, tearDown, start, stop and register are called by hand,
	 * and its client and engine fields are read after each start.
	 */
	private final ServiceJobsTest service = new ServiceJobsTest();
	/**
	 * Must be re-read from service.client after service.start, which assigns that field afresh
	 * from EmtpClient.getOrCreate.
	 */
	private EmtpClient client;

	@Before
	public void setUp() throws Exception {
		service.setUp();
		client = service.client;
	}

	@After
	public void tearDown() throws Exception {
		service.tearDown();
	}

	/** The call log as "number type count" rows, in the client's order. */
	private List<String> calls() {
		List<String> rows = new ArrayList<>();
		// The tests pass -1 to list rows of every type; a specific type such as 200 narrows the
		// list to that type.
		for (Object o : client.getCallLogs(-1)) {
			CallLogRecordModel r = (CallLogRecordModel) o;
			rows.add(r.getNumber() + " " + r.getCallType() + " " + r.getCount());
		}
		return rows;
	}

	/**
	 * Returns the first row with this number, or null when there is none; the tests rely on the
	 * null after deletion and pruning.
	 */
	private CallLogRecordModel call(String number) {
		for (Object o : client.getCallLogs(-1)) {
			if (((CallLogRecordModel) o).getNumber().equals(number)) {
				return (CallLogRecordModel) o;
			}
		}
		return null;
	}

	private List<ShortMsgModel> messages(String tel) {
		return client.getShortMsgs(tel);
	}

	/**
	 * The conversation summary's waitRead holds that conversation's unread count; null once the
	 * conversation is deleted.
	 */
	private ShortMsgModel conversation(String tel) {
		for (Object o : client.getAllShortMsgs()) {
			if (((ShortMsgModel) o).tel.equals(tel)) {
				return (ShortMsgModel) o;
			}
		}
		return null;
	}

	/**
	 * Inserts straight into the phone's call log through the resolver; the service picks the
	 * change up and merges it into its own log.
	 */
	private void phoneCall(String number, int type, long date) {
		ContentValues row = new ContentValues();
		row.put("number", number);
		row.put("type", type);
		row.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	/**
	 * Writes 5000 seeded random bytes, creating parent folders, and returns them for a
	 * byte-by-byte compare; the fixed seed gives the same content on every run.
	 */
	private static byte[] voice(File file, int seed) throws Exception {
		byte[] data = new byte[5000];
		new Random(seed).nextBytes(data);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return data;
	}

	@Test
	public void endedCallsAreLoggedNewestFirstWithCountsKeptAndDeleted() throws Exception {
		// The same pair of events twice for one number gives one row of type 200 with count 2. The
		// next event, answered then hung up, gives 201, and a dial hung up gives 202.
		service.register();
		for (int i = 0; i < 2; i++) {
			EMTPNative.playRemote(5, 0, 0, 0, "13900002222", "", "老张");
			EMTPNative.playRemote(7, 0, 0, 0, "13900002222", "", "");
		}
		EMTPNative.playRemote(5, 1, 0, 0, "13900003333", "", "老刘");
		client.answer();
		client.hangUp();
		client.dial("13900004444", 0);
		// Hanging up only once the call state is 2 makes sure the dial has really started.
		await("dialling", () -> client.getStatus().callState == 2);
		client.hangUp();
		await("three calls logged", () -> calls().size() == 3 && call("13900004444") != null);
		// Newest first: the dialled number came last, so it leads, and the repeated pair sits at
		// the bottom.
		assertEquals(List.of("13900004444 202 1", "13900003333 201 1", "13900002222 200 2"), calls());
		assertEquals(1, client.getCallLogs(200).size());
		assertTrue(call("13900002222").getTime() > 0);
		// Only the two type-200 calls count as unread, and clearUnread brings the total to 0.
		assertEquals(2, client.getUnreadTotal());
		client.clearUnread();
		assertEquals(0, client.getUnreadTotal());

		client.deleteCallLog(call("13900003333"));
		await("deleted", () -> calls().size() == 2);
		// A restart reloads the log from storage, so the deletion must have been stored, not only
		// dropped in memory.
		service.stop();
		service.start();
		client = service.client;
		await("log reloaded", () -> calls().size() == 2);
		assertEquals(List.of("13900004444 202 1", "13900002222 200 2"), calls());
	}

	@Test
	public void phoneCallLogIsMergedAsItsOwnTypesOnEachChange() throws Exception {
		long now = System.currentTimeMillis();
		// Phone types map as missed to 400, incoming to 401 and outgoing to 402. Type 4 is left
		// out of the merge, and two missed calls from one number give count 2.
		phoneCall("13800001111", CallLog.Calls.MISSED_TYPE, now - 5000);
		phoneCall("13800001111", CallLog.Calls.MISSED_TYPE, now - 4000);
		phoneCall("13800002222", CallLog.Calls.INCOMING_TYPE, now - 3000);
		phoneCall("13800003333", CallLog.Calls.OUTGOING_TYPE, now - 2000);
		phoneCall("13800004444", 4, now - 1000);
		await("merged", () -> calls().equals(List.of("13800003333 402 1", "13800002222 401 1", "13800001111 400 2")));
		// A third missed call raises that number's count to 3 and moves it to the top as the
		// newest.
		phoneCall("13800001111", CallLog.Calls.MISSED_TYPE, now);
		await("missed again", () -> calls().equals(List.of("13800001111 400 3", "13800003333 402 1", "13800002222 401 1")));

		client.deleteCallLog(call("13800003333"));
		await("deleted", () -> calls().size() == 2);
		// Deleting a merged row also removes it from the phone's own call log.
		await("deleted from the phone's log", () -> {
			try (Cursor left = RuntimeEnvironment.getApplication().getContentResolver()
				.query(CallLog.Calls.CONTENT_URI, null, "number='13800003333'", null, null)) {
				return left.getCount() == 0;
			}
		});
	}

	@Test
	public void textIsAckedWhenLoggedInAndFailsWhenNot() throws Exception {
		// Before register the send ends at status 4, under the label refused; after logging in,
		// the same call ends at 6.
		client.sendNewShortMsg(0, "13900005555", "没注册", 3);
		await("refused", () -> messages("13900005555").size() == 1 && messages("13900005555").get(0).msgStatus == 4);

		service.register();
		client.sendNewShortMsg(0, PEER, "你好", 2);
		await("sent", () -> messages(PEER).size() == 1 && messages(PEER).get(0).msgStatus == 6);
		ShortMsgModel sent = messages(PEER).get(0);
		// A sent message has boxType 0 and adds nothing to its conversation's unread count.
		assertEquals("你好", sent.msgContext);
		assertEquals(0, sent.boxType);
		assertEquals(0, conversation(PEER).waitRead);
	}

	@Test
	public void pendingSendFailsAfterThreeMinutesWithoutAck() throws Exception {
		// Two messages at status 5 go straight into the pending map under different send flags,
		// and then one periodic check runs by hand.
		DataManager manager = service.engine.dataManager;
		ShortMsgModel old = new ShortMsgModel();
		ShortMsgModel young = new ShortMsgModel();
		for (ShortMsgModel m : new ShortMsgModel[] { old, young }) {
			m.tel = PEER;
			m.msgStatus = 5;
			m.sendFlag = 0x10000 + (m == old ? 1 : 2);
			manager.putPendingMsg(m.sendFlag, m);
		}
		// Moves old's rowId back by 180000, three minutes in milliseconds. After the check only
		// old has moved to status 3, while young stays at 5.
		old.rowId -= 180000;
		System.gc();
		new PeriodicCheckTask(manager).run();
		assertEquals(3, old.msgStatus);
		assertEquals(5, young.msgStatus);
	}

	@Test
	public void voiceIsUploadedOverFtpsThenSentAndItsPathStoredEncrypted() throws Exception {
		service.register();
		// The file sits under mmsSend in the app files directory, and the upload keeps its file
		// name on the FTP home.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmsSend/v1.dafly");
		byte[] data = voice(file, 1);
		client.sendNewShortMsg(1, PEER, file.getPath(), 4);
		await("sent", () -> messages(PEER).size() == 1 && messages(PEER).get(0).msgStatus == 6);
		assertArrayEquals(data, Files.readAllBytes(new File(FtpHost.HOME, "v1.dafly").toPath()));
		// The expected URL is the emtp.ftp.url system property followed by the file name.
		String url = System.getProperty("emtp.ftp.url") + "v1.dafly";
		assertEquals(url, messages(PEER).get(0).ftpPath);

		// The column read directly from emtpdb.db differs from the URL but decrypts to it with
		// DesCipher, so the store writes this field encrypted.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath("emtpdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String stored = DatabaseUtils.stringForQuery(db, "select ftpPath from shortMsg", null);
		db.close();
		assertNotEquals(url, stored);
		assertEquals(url, new DesCipher().decrypt(stored));
	}

	@Test
	public void textAndVoiceAreReceivedCountedUnreadDownloadedAndMarkedRead() throws Exception {
		service.register();
		// The file is placed on the FTP home first so the incoming voice event can download it.
		byte[] data = voice(new File(FtpHost.HOME, "in1.dafly"), 2);
		EMTPNative.playRemote(33, 1, 1700000000, 4, PEER, "老李", System.getProperty("emtp.ftp.url") + "in1.dafly");
		EMTPNative.playRemote(33, 0, 1700000001, 2, PEER, "老李", "在吗");
		String self = client.getStatus().tel;
		// A message whose sender is the logged-in number is still stored, but with an unread count
		// of 0.
		EMTPNative.playRemote(33, 0, 1700000002, 2, self, "我", "自己");
		await("downloaded", () -> messages(PEER).size() == 2 && messages(PEER).get(0).msgStatus == 6);
		// Index 0 is the voice message, which has the lower third argument. After download its
		// local copy matches, and the server copy is gone.
		ShortMsgModel voice = messages(PEER).get(0);
		assertArrayEquals(data, Files.readAllBytes(new File(voice.localFile).toPath()));
		assertFalse(new File(FtpHost.HOME, "in1.dafly").exists());
		assertEquals("在吗", messages(PEER).get(1).msgContext);
		// Both incoming messages count as unread, and the sender name from the event lands in the
		// sync map.
		assertEquals(2, conversation(PEER).waitRead);
		assertEquals("老李", client.getSyncMap().get(PEER));
		await("own message stored", () -> conversation(self) != null);
		assertEquals(0, conversation(self).waitRead);

		// markMessagesRead leaves one unread, the voice message, which needs markShortMsgRead on
		// its own.
		client.markMessagesRead(PEER);
		await("text read", () -> conversation(PEER).waitRead == 1);
		client.markShortMsgRead(voice);
		await("voice read", () -> conversation(PEER).waitRead == 0);
		assertEquals(0, messages(PEER).get(0).waitRead);
	}

	@Test
	public void failedDownloadAndUploadAreRetriedAndConversationDeletedWithItsFiles() throws Exception {
		service.register();
		// The named file does not exist yet, so the download fails with status 3.
		EMTPNative.playRemote(33, 1, 1700000000, 4, PEER, "老李", System.getProperty("emtp.ftp.url") + "late.dafly");
		await("failed", () -> messages(PEER).size() == 1 && messages(PEER).get(0).msgStatus == 3);
		byte[] data = voice(new File(FtpHost.HOME, "late.dafly"), 3);
		// Once the file exists, sendShortMsg on the failed message retries the download.
		client.sendShortMsg(messages(PEER).get(0));
		await("retried", () -> messages(PEER).get(0).msgStatus == 6);
		File local = new File(messages(PEER).get(0).localFile);
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));

		File recorded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmsSend/v2.dafly");
		// The recorded file is not written yet, so the upload fails; writing it and calling
		// sendShortMsg then retries the upload.
		client.sendNewShortMsg(1, PEER, recorded.getPath(), 3);
		await("upload failed", () -> messages(PEER).size() == 2 && messages(PEER).get(1).msgStatus == 3);
		data = voice(recorded, 4);
		client.sendShortMsg(messages(PEER).get(1));
		await("sent", () -> messages(PEER).get(1).msgStatus == 6);
		assertArrayEquals(data, Files.readAllBytes(new File(FtpHost.HOME, "v2.dafly").toPath()));

		// Deleting the conversation removes its messages and both local files, the downloaded one
		// and the recorded one.
		client.deleteShortMsg(conversation(PEER));
		await("deleted", () -> messages(PEER).isEmpty() && conversation(PEER) == null);
		assertFalse(local.exists());
		assertFalse(recorded.exists());
	}

	@Test
	public void conversationIsRemovedOnlyOnceItsReadersAreDone() throws Exception {
		// Even without a login the message is stored, which gives a conversation to delete.
		client.sendNewShortMsg(0, PEER, "你好", 2);
		await("stored", () -> conversation(PEER) != null);
		ShortMsgModel c = conversation(PEER);
		DataManager manager = service.engine.dataManager;
		// a reader going through the conversations holds the lock meanwhile
		manager.lock.readLock().lock();
		try {
			client.deleteShortMsg(c);
			Thread.sleep(500);
			// While the read lock is held the conversation stays in shortMsgs; it goes only after
			// unlock.
			assertEquals(1, manager.shortMsgs.size());
		} finally {
			manager.lock.readLock().unlock();
		}
		await("removed", () -> conversation(PEER) == null);
	}

	@Test
	public void stoppedServiceLeavesNoFtpReceiverRegistered() throws Exception {
		service.stop();
		// Searches Robolectric's registered receivers for any FtpFinishReceiver left after stop.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
			.noneMatch(r -> r.getBroadcastReceiver() instanceof FtpFinishReceiver));
		// Started again so tearDown has a running service to stop.
		service.start();
	}

	@Test
	public void storesKeepTheNewest300CallsAnd2000Messages() throws Exception {
		DataManager manager = service.engine.dataManager;
		// 301 outgoing events with distinct numbers. The first number is dropped, so 300 remain
		// both in memory and in call_log.
		for (int i = 0; i < 301; i++) {
			DataManager.onCallEvent(manager, 202, "1380000" + (1000 + i), "", i, 1);
		}
		assertEquals(300, manager.callNumberInfo.outgoingCount);
		assertEquals(300, client.getCallLogs(-1).size());
		assertNull(call("13800001000"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath("emtpdb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The recursive CTE inserts 2000 rows for PEER with msgLocalTime 0 to 1999, filling the
		// table without going through the store.
		db.execSQL("with recursive n(i) as (select 0 union all select i + 1 from n where i < 1999)"
			+ " insert into shortMsg (tel, msgLocalTime) select ?, i from n", new Object[] { PEER });
		ShortMsgModel m = new ShortMsgModel();
		m.tel = PEER;
		m.ftpPath = "";
		m.msgLocalTime = 2000;
		// One more insert through the store trims the oldest row: the count stays 2000, the
		// minimum time goes from 0 to 1, and the maximum is the new 2000.
		manager.store.insertShortMsg(m);
		assertEquals(300, DatabaseUtils.longForQuery(db, "select count(*) from call_log", null));
		assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from call_log where ihistel='13800001000'", null));
		assertEquals(2000, DatabaseUtils.longForQuery(db, "select count(*) from shortMsg", null));
		assertEquals(1, DatabaseUtils.longForQuery(db, "select min(msgLocalTime) from shortMsg", null));
		assertEquals(2000, DatabaseUtils.longForQuery(db, "select max(msgLocalTime) from shortMsg", null));
		db.close();
	}
}

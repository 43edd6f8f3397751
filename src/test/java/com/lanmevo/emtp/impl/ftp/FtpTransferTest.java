/*
 * Runs real FTP transfers under Robolectric. FtpHost.start serves a local server and gives its URL
 * with user and password, and each test appends a file name. transfer binds EMTPFtpService, queues
 * the job through the binder interface and polls until the finish broadcast arrives. The
 * broadcast's result extra is checked: 3 where the test expects success, 2 for a refused login or
 * a cut-off download. File bytes are compared on both ends. urlForms tests UrlParser on its own.
 */
package com.lanmevo.emtp.impl.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanmevo.emtp.host.FtpHost;
import com.lanmevo.emtp.service.EMTPFtpService;
import com.lanmevo.emtp.service.EMTPFtpService2;
import com.lanmevo.emtp.service.EMTPFtpServiceStub;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FtpTransferTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One-slot holder written by the anonymous receiver, which cannot assign a local. JUnit makes
	 * a new instance per test, so it starts null each time.
	 */
	private final Intent[] finished = new Intent[1];

	@AfterClass
	public static void stopServer() {
		// Runs once after all tests; each test calls FtpHost.start itself.
		FtpHost.stop();
	}

	/** Queues one transfer through the service's binder, as FtpServiceConnector does, and waits for its broadcast. */
	private Intent transfer(boolean upload, String url, File local) throws Exception {
		// Registered before the job is queued, so a finish broadcast sent quickly is not missed.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				finished[0] = intent;
			}
		}, new IntentFilter("com.lanmevo.emtp.ftp_finish"));
		EMTPFtpService2 ftp = EMTPFtpServiceStub.asInterface(
			Robolectric.buildService(EMTPFtpService.class).create().get().onBind(new Intent()));
		int taskId = ftp.execute(upload, url, local.getPath());
		// Polls up to 300 rounds of 100 ms, about 30 seconds, idling the main looper each round so
		// a broadcast posted to it is delivered. On timeout finished[0] stays null and the next
		// line throws.
		for (int i = 0; i < 300 && finished[0] == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The taskId extra must match the id execute returned, tying the broadcast to this job.
		assertEquals(taskId, finished[0].getIntExtra("taskId", -1));
		return finished[0];
	}

	@Test
	public void uploadArrivesByteIdentical() throws Exception {
		String url = FtpHost.start();
		byte[] voice = new byte[70000];
		// A fixed seed gives the same bytes every run.
		new Random(1).nextBytes(voice);
		File local = new File(context.getFilesDir(), "up.amr");
		Files.write(local.toPath(), voice);

		assertEquals(3, transfer(true, url + "up.amr", local).getIntExtra("result", -1));
		assertArrayEquals(voice, Files.readAllBytes(new File(FtpHost.HOME, "up.amr").toPath()));
	}

	@Test
	public void downloadArrivesByteIdenticalAndLeavesTheServer() throws Exception {
		String url = FtpHost.start();
		byte[] voice = new byte[50000];
		new Random(2).nextBytes(voice);
		File remote = new File(FtpHost.HOME, "down.dafly");
		Files.write(remote.toPath(), voice);
		File local = new File(context.getFilesDir(), "mms/down.dafly");

		assertEquals(3, transfer(false, url + "down.dafly", local).getIntExtra("result", -1));
		assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
		// A completed download also removes the file from the server.
		assertFalse(remote.exists());
	}

	@Test
	public void uploadWithARejectedLoginReportsFailure() throws Exception {
		// Swaps the password in the URL's user-info for a wrong one, so the server refuses the
		// login.
		String url = FtpHost.start().replace(":" + FtpHost.PASSWORD + "@", ":wrong@");
		File local = new File(context.getFilesDir(), "denied.amr");
		Files.write(local.toPath(), new byte[100]);

		assertEquals(2, transfer(true, url + "denied.amr", local).getIntExtra("result", -1));
	}

	@Test
	public void downloadBrokenOffHalfwayLeavesNoPartFileForTheNextTry() throws Exception {
		String url = FtpHost.start();
		Files.write(new File(FtpHost.HOME, "cut.dafly").toPath(), new byte[60000]);
		File local = new File(context.getFilesDir(), "mms/cut.dafly");

		assertEquals(2, transfer(false, url + "cut.dafly", local).getIntExtra("result", -1));
		// After the failed download no local file may remain, so a later try does not start from
		// partial data.
		assertFalse(local.exists());
	}

	@Test
	public void urlForms() {
		// User-info splits at its last colon: user:p:w gives user "user:p" and password "w". The
		// explicit port 2121 is kept.
		FtpTarget full = UrlParser.parse("ftp://user:p:w@10.0.0.5:2121/dir/a.amr");
		assertEquals("10.0.0.5", full.host);
		assertEquals(2121, full.port);
		assertEquals("user:p", full.user);
		assertEquals("w", full.password);
		assertEquals("/dir/a.amr", full.path);

		// With no port, path or user-info: port 21, user anonymous, empty path, parsed true. The
		// ftps scheme is accepted; http gives null.
		FtpTarget bare = UrlParser.parse("ftps://host");
		assertEquals("host", bare.host);
		assertEquals(21, bare.port);
		assertEquals("anonymous", bare.user);
		assertEquals("", bare.path);
		assertTrue(bare.parsed);

		assertNull(UrlParser.parse("http://host/a"));
	}
}

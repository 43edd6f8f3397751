/*
 * Checks the version page's download path against a local HTTP server. serve() fills a 64 KB file,
 * starts the server on a free port and announces the new version through EMTPNative. The version
 * page then shows OK, and download() presses it to get the progress dialog. The latch rest holds
 * back everything after the first 8 KB, so a test can cancel mid-download, and stopWeb releases it
 * so the handler thread can end.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.ui.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server offers a new version; the version page downloads it from a local web server. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends SettingsHarness {

	/**
	 * 64 KB of payload; the first 8192 bytes are sent at once and the rest after the latch.
	 */
	private final byte[] apk = new byte[64 * 1024];
	/**
	 * One count; releasing it lets the handler send the remaining bytes.
	 */
	private final CountDownLatch rest = new CountDownLatch(1);
	private HttpServer web;

	/** Serves the new version: the first 8 KB at once, the rest when the test lets it go. */
	private String serve(boolean whole) throws Exception {
		Arrays.fill(apk, (byte) 7);
		// A whole download releases the latch before any request, so the handler never waits.
		if (whole) {
			rest.countDown();
		}
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/app.apk", exchange -> {
			// The header announces the full 64 KB even when only 8 KB follow at first, so the
			// client can track progress against the full size.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk, 0, 8192);
				out.flush();
				// The wait is bounded at 10 seconds, so a test that never releases the latch can't
				// hang the server forever.
				rest.await(10, TimeUnit.SECONDS);
				out.write(apk, 8192, apk.length - 8192);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/app.apk";
		// The native bridge receives the offer as if from the server, carrying the version name
		// and the URL. settle lets the page pick it up.
		EMTPNative.playRemote(21, 0, 0, 0, "Lanmevo_V3.13.0", url, "");
		settle();
		return url;
	}

	@After
	public void stopWeb() {
		// Releasing the latch first frees a handler still blocked on it, so stopping the server
		// doesn't leave that thread waiting.
		rest.countDown();
		web.stop(0);
	}

	/** Opens the version page, which offers the new version, and presses OK. */
	private ProgressDialog download() throws Exception {
		BaseLayout page = open(R.id.func_setting_item_version);
		// OK becomes visible only while a new version is on offer.
		assertEquals(View.VISIBLE, page.findViewById(R.id.func_setting_ok_btn).getVisibility());
		page.findViewById(R.id.func_setting_ok_btn).performClick();
		// The latest dialog is the progress dialog that OK opens.
		ProgressDialog progress = (ProgressDialog) dialog();
		assertTrue(progress.isShowing());
		return progress;
	}

	@Test
	public void okDownloadsWithProgressAndOffersInstall() throws Exception {
		serve(true);
		ProgressDialog progress = download();
		// A real socket download needs looper time as well as real time, which settle gives.
		settle(3000);
		// When the bytes are complete, progress reaches 100 and the dialog closes.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		AlertDialog install = dialog();
		assertEquals(app().getString(R.string.setting_version_confirm_install), message(install));
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The install intent points at the downloaded file, whose bytes must match the served ones
		// exactly.
		java.nio.file.Path file = new File(intent.getData().getPath()).toPath();
		assertArrayEquals(apk, Files.readAllBytes(file));
		Thread.sleep(1000); // the mode is changed by a process of its own
		// Other users must not have write permission on the file once its mode has been changed.
		assertFalse(Files.getPosixFilePermissions(file).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// A partial serve stops the download after the first 8 KB.
		serve(false);
		ProgressDialog progress = download();
		settle(1000);
		// The progress dialog's positive button cancels the download.
		progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(500);
		assertFalse(progress.isShowing());
		// The held bytes are released only after the cancel, so they arrive too late to finish the
		// file.
		rest.countDown();
		settle(3000);
		assertEquals(app().getString(R.string.setting_version_download_fail), message(dialog()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The temporary file holds fewer than the 64 KB served, since it stopped at the cancel.
		assertTrue(new File(app().getCacheDir(), "_tmp_.apk").length() < apk.length);
	}
}

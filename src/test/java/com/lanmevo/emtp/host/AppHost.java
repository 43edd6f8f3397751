package com.lanmevo.emtp.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a test or run, done once before the app starts: the phone's SIM (a new IMSI and
 * line number on every install, so the engine stand-in's server has never seen it), the app's own
 * services started by bindService as Android starts them (Robolectric's robolectric.bindRealServices:
 * a real instance is created on the first bind, gets onBind, and is destroyed after the last
 * unbind), a media player that plays any sound, the phone's contacts and call-log providers, and the
 * FTP server of the voice messages.
 */
public final class AppHost {
	private static int sims = 0;

	private AppHost() {
	}

	public static void install() throws Exception {
		int sim = ++sims;
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId(String.format("4600010%08d", sim));
		shadowOf(phone).setLine1Number(String.format("139%08d", sim));
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ProviderHost.register();
		FtpHost.start();
	}

	/**
	 * Runs the main looper 100 ms at a time, letting the engine's and the service's threads work in
	 * between, until done holds; fails after 30 s of real time.
	 */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

/*
 * Static helpers built around one main-looper Handler and one remembered toast: delayed runnables
 * go through the handler, and each new toast cancels the previous one so only the newest shows.
 */
package com.lanmevo.emtp.impl.des;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Main-thread helpers shared by the pages, the client and the service: posting to the main looper,
 * showing dialogs and toasts, and logging caught exceptions.
 */
public final class UiHelper {
	/**
	 * Created when the class loads; getMainLooper needs no looper on the calling thread, so the
	 * class can first be touched from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The toast from the last showToast, or null once cancelled.
	 */
	private static Toast lastToast;

	private UiHelper() {
	}

	/** Runs r on the main looper after delay ms, whatever thread calls it. */
	public static void postDelayed(Runnable r, long delay) {
		mainHandler.postDelayed(r, delay);
	}

	/**
	 * Drops every pending post of r on the main handler, so a postDelayed can be cancelled before
	 * it runs.
	 */
	public static void removeCallbacks(Runnable r) {
		mainHandler.removeCallbacks(r);
	}

	/** Creates and shows the builder's dialog, and returns it. */
	public static AlertDialog showDialog(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/** Shows text as a short toast from anchor's context, replacing the one still showing. */
	public static void showToast(View anchor, String text) {
		cancelToast();
		lastToast = Toast.makeText(anchor.getContext(), text, Toast.LENGTH_SHORT);
		lastToast.show();
	}

	public static void cancelToast() {
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}
	}

	public static void logException(String tag, Throwable ex, Context context) {
		// Logs at error level under tag, with the stack trace.
		Log.e(tag, "caught", ex);
	}
}

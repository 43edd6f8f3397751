/*
 * Turns headset media keys and Bluetooth vendor PTT events into push-to-talk on the current
 * CallingUi. Static fields hold the state and are shared by every receiver instance. A press
 * starts talk and arms timeoutTask; a release after a hold, or a second click, ends it.
 */
package com.lanmevo.emtp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.calling.CallingUi;

public class MediaButtomBroatcastReceiver extends BroadcastReceiver {

    private static long lastPressTime = 0;
    private static int repeatCount = 0;
    private static int clickCount = 0;
    private static Runnable timeoutTask = new StopMediaButtonRunnable();

    /**
     * Clears the counters even when there is no CallingUi. Only when one exists does it re-arm
     * timeoutTask for delayMillis, replacing any pending run, and start talk.
     */
    private static void startTimeout(int delayMillis) {
        repeatCount = 0;
        clickCount = 0;
        CallingUi calling = CallingUi.getInstance();
        if (calling == null) {
            return;
        }
        UiHelper.removeCallbacks(timeoutTask);
        UiHelper.postDelayed(timeoutTask, delayMillis);
        calling.startTalk();
    }

    /**
     * Stops talk if a CallingUi exists and clears every counter, so the next press starts afresh.
     */
    static void resetMediaKeyState() {
        CallingUi calling = CallingUi.getInstance();
        if (calling != null) {
            calling.stopTalk();
        }
        lastPressTime = 0;
        clickCount = 0;
        repeatCount = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_STOP ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                long currentTime = SystemClock.elapsedRealtime();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A press starts talk only when no click or hold is in progress. Click trace:
                    // the first down starts talk and its up makes clickCount 1; the second down
                    // skips this, and its up makes clickCount 2 and stops talk.
                    if (event.getRepeatCount() < 3 && (clickCount == 0 && repeatCount == 0)) {
                        startTimeout(30 * 1000);
                    }
                    lastPressTime = currentTime;
                    repeatCount = event.getRepeatCount();
                    // While the key is held, each auto-repeat from the third onward pushes the
                    // timeout to ten seconds from now.
                    if (event.getRepeatCount() >= 3) {
                        UiHelper.removeCallbacks(timeoutTask);
                        UiHelper.postDelayed(timeoutTask, 10 * 1000);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // A release after a hold, seen as a nonzero repeat count, stops talk at once.
                    if (repeatCount != 0) {
                        resetMediaKeyState();
                    } else {
                        clickCount++;
                        if (clickCount >= 2) {
                            resetMediaKeyState();
                        }
                    }
                    repeatCount = 0;
                } else {
                    return;
                }
            }
        } else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT"
                .equals(intent.getAction())) {
            Object object = intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            String command = "";
            // Arguments are joined with commas, so {"PTT", "P"} becomes "PTT,P". A toString
            // failure is swallowed and leaves whatever was joined so far.
            if (object instanceof Object[]) {
                Object[] commands = (Object[]) object;
                try {
                    if (commands.length > 0) {
                        command = commands[0].toString();
                        for (int i = 1; i < commands.length; i++) {
                            command += ("," + commands[i].toString());
                        }
                    }
                } catch (Throwable e) {
                }
            } else if (object instanceof String) {
                command = object.toString();
            } else {
                // Extras of any other type are ignored.
                return;
            }
            if ("PTTP".equals(command) || "PTT,P".equals(command)) {
                // PTT pressed
                startTimeout(60 * 1000);
                lastPressTime = 0;
            } else if ("PTTR".equals(command) || "PTT,R".equals(command)) {
                // PTT released
                resetMediaKeyState();
            }
        }
    }
}

/*
 * Keeps up to 10 EMTPRunningTrace records, newest first, serialized to "RuningTrace" in the app
 * files directory and reloaded on construction. It listens for battery broadcasts to track the
 * battery percentage. startTrace opens a record at the current level; recordEvent, setTimers and
 * battery-low update that record and rewrite the whole list. Battery-changed updates are not saved
 * on their own and reach the file at the next save. Every method is synchronized, so broadcast
 * callbacks and callers never touch the list at once.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanmevo.emtp.service.EMTPRunningTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class RunningTraceRecorder extends BroadcastReceiver {

    private Context context;
    private EMTPRunningTrace currentTrace;
    private String filePath = "";
    private ArrayList traces = null;
    /**
     * Stays -1 until the first battery broadcast with a usable level and scale.
     */
    private int batteryLevel = -1;

    RunningTraceRecorder(Context ctx) {
        context = ctx.getApplicationContext();
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        inFilter.addAction(Intent.ACTION_BATTERY_LOW);
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state normally arrives soon
        // after registering.
        context.registerReceiver(this, inFilter);
        File dataPath = context.getFilesDir().getAbsoluteFile();
        String base = dataPath.toString();
        dataPath.mkdirs();
        base.replace('\\', '/');
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        filePath = base + "RuningTrace";
        try {
            // A missing, unreadable or wrong-typed file yields null or a throw; both start an
            // empty list.
            traces = (ArrayList)loadObject(filePath);
            if (traces == null) {
                traces = new ArrayList();
            }
        } catch (Throwable e) {
            traces = new ArrayList();
        }
    }

    /**
     * Never throws: returns true once the object is written and false on any failure. The stream
     * is closed in both cases.
     */
    private static boolean saveObject(Serializable obj, String path) {
        File file = new File(path);

        ObjectOutputStream objectOutput = null;
        try {
            objectOutput = new ObjectOutputStream(new FileOutputStream(file));
            objectOutput.writeObject(obj);
            return true;
        } catch (Throwable t) {
        } finally {
            if (objectOutput != null) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns null on any failure, including a missing file.
     */
    private static Serializable loadObject(String path) {
        File file = new File(path);

        Serializable data = null;
        ObjectInputStream objectOutput = null;
        try {
            objectOutput = new ObjectInputStream(new FileInputStream(file));
            data = (Serializable)objectOutput.readObject();
        } catch (Throwable t) {
        } finally {
            if (objectOutput != null) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
        }
        return data;
    }

    public synchronized ArrayList getTraces() {
        // The copy is shallow, so callers get the same trace objects but can change the returned
        // list without touching this one.
        return (ArrayList)(traces.clone());
    }

    public synchronized void recordEvent(String event) {
        if (currentTrace != null) {
            currentTrace.finish(event);
            // The whole list is rewritten each time, not just the current record.
            saveObject(traces, filePath);
        }
    }

    public synchronized void setTimers(int wakeTimer, int networkWakeTime) {
        if (currentTrace != null) {
            currentTrace.wakeTimer = wakeTimer;
            currentTrace.networkWakeTime = networkWakeTime;
            saveObject(traces, filePath);
        }
    }

    public synchronized void startTrace() {
        currentTrace = new EMTPRunningTrace();
        currentTrace.batteryStart = batteryLevel;
        currentTrace.batteryEnd = batteryLevel;
        // 3 * 60 = 180.
        currentTrace.wakeTimer = 3 * 60;
        currentTrace.networkWakeTime = 3600;
        if (!traces.contains(currentTrace)) {
            // The newest trace goes to the front; once the list exceeds 10 the last one is
            // dropped. For example, an 11th add removes the oldest record.
            traces.add(0, currentTrace);
            if (traces.size() > 10) {
                traces.remove(traces.size() - 1);
            }
        }
    }

    @Override
    public synchronized void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            if (currentTrace != null) {
                // Ends the current trace with a fixed reason text and persists it.
                currentTrace.finish("电量不足");
                saveObject(traces, filePath);
            }
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int curLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (curLevel >= 0 && total > 0) {
                // Integer percent, truncated: a level of 45 on a scale of 50 gives 90, and 1 on a
                // scale of 3 gives 33.
                batteryLevel = curLevel * 100 / total;
                if (currentTrace != null) {
                    currentTrace.batteryEnd = batteryLevel;
                    // A trace started before any battery reading takes its first reading as the
                    // start level.
                    if (currentTrace.batteryStart == -1) {
                        currentTrace.batteryStart = batteryLevel;
                    }
                }
            }
        }
    }
}

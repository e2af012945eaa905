/*
 * Records, per action string, the wall-clock time in milliseconds when that action last ran, in a
 * private preferences file behind one lazily created instance, so callers can call recordAction
 * after doing work and isExpired before repeating it.
 */
package com.galtefen.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtefen.hy88.Gl;

public class TimeRecord {
    private SharedPreferences recordData;

    private static TimeRecord instance = null;
    public static final String ACTION_REFRESH = "ACTION_REFRESH";
    private TimeRecord(SharedPreferences sp) {
        recordData = sp;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    synchronized static public TimeRecord shareInstance() {
        if (instance == null) {
            instance = new TimeRecord(Gl.Ct().getSharedPreferences("timerecord", Context.MODE_PRIVATE));
        }
        return instance;
    }

    /**
     * elapseTime is in seconds. An action never recorded reads as 0, so it counts as expired.
     * Example: recorded 61000 ms ago with elapseTime 60 gives 61000 > 60000, so true.
     */
    public boolean isExpired(String action, int elapseTime) {
        return (System.currentTimeMillis() - getTime(action)) > elapseTime * 1000;
    }

    public void recordAction(String action) {
        // apply writes to disk in the background, but getTime sees the new value at once.
        recordData.edit().putLong(action, System.currentTimeMillis()).apply();
    }

    public long getTime(String action) {
        return recordData.getLong(action, 0);
    }
}

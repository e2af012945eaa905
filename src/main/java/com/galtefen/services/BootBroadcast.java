/*
 * Handles broadcasts: on boot completion it schedules a repeating wakeup alarm that sends
 * AlarmServer's action to AlarmServer; any other broadcast delivered here starts DaemonService
 * directly.
 */
package com.galtefen.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 接收广播的类
 */
public class BootBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent mintent) {
        //开机完成时设置发往AlarmServer的定时广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(mintent.getAction())) {
            Intent intent = new Intent(context, AlarmServer.class);
            intent.setAction(AlarmServer.action_str);
            //定时发送的广播
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,0);
            //计时开始的时间
            long firsttime = SystemClock.elapsedRealtime();
            // The first trigger is the current elapsed realtime, so the alarm fires at once and
            // then every 10 * 1000 = 10,000 ms, waking the device.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //启动计时器，每10秒广播一次
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firsttime,10 * 1000, sender);
        }
        else {
            //启动DaemonService服务
            Intent i = new Intent();
            i.setClass(context, DaemonService.class);
            context.startService(i);
        }
    }

}

/*
 * Starts DaemonService whenever it receives an intent whose action equals action_str; the static
 * sendBroadcast sends an intent with its own fixed action, addressed through Gl.Ct().
 */
package com.galtefen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtefen.hy88.Gl;

public class AlarmServer extends BroadcastReceiver {

    public static String action_str = "hy88.action";

    /**
     * 发送服务的广播
     */
    public static void sendBroadcast() {
        Intent intent = new Intent("android.intent.action.alarm_broadcast");
        // setPackage limits delivery to receivers in the package named by
        // Gl.Ct().getPackageName().
        intent.setPackage(Gl.Ct().getPackageName());
        Gl.Ct().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断广播消息是否定时消息
        if(intent.getAction().equals(action_str)){
            //启动DaemonService服务
            Intent i = new Intent();
            i.setClass(context, DaemonService.class);
            context.startService(i);
        }
    }

}

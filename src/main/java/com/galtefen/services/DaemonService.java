package com.galtefen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galtefen.model.User;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.ServiceStatusUtils;

/**
 * Keep-alive service started by the boot/alarm broadcasts: restarts the background check
 * (AutoCheckAllIncludeService) when it should run and does not, then stops itself.
 * It should run when the user is logged in, on Wi-Fi, and background checking is on in the
 * "isAutoCheck" preferences, as MainActivity decides: on while no first-login mark (the username
 * string) exists, after that the user's uid flag.
 */
public class DaemonService extends Service {
	private static final String AUTO_CHECK_SERVICE = "com.galtefen.services.AutoCheckAllIncludeService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isAutoCheckOn() && NetUtil.getAPNType(getApplicationContext()) == 1
				&& User.shareInstance().isLogined()
				&& !ServiceStatusUtils.isRunningService(this, AUTO_CHECK_SERVICE)) {
			startService(new Intent(this, AutoCheckAllIncludeService.class));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private boolean isAutoCheckOn() {
		SharedPreferences sp = getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		User user = User.shareInstance();
		if ("".equals(sp.getString(user.getUsername(), ""))) {
			return true;
		}
		return sp.getBoolean(user.getUid(), false);
	}
}

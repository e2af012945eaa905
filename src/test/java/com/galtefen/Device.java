package com.galtefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.galtefen.model.User;
import com.galtefen.services.CheckAllService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a device gives the app that Robolectric does not by itself: a bound service, a fresh process's static lists. */
public final class Device {

	private Device() {
	}

	/** As Android does for bindService(BIND_AUTO_CREATE): the 收录 screens get CheckAllService's own binder. */
	public static void bindsCheckAllService() {
		Application app = RuntimeEnvironment.getApplication();
		CheckAllService service = Robolectric.buildService(CheckAllService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckAllService.class), service.onBind(null));
	}

	/**
	 * The listing screens' static lists (SearchIncludeFragment, MyMessageFragment, LJNMyMessageActivity) and pages outlive
	 * a test's Application and StandInServer.reset(); after the app's own logout their next load starts again at page 1.
	 */
	public static void freshListings() {
		User.shareInstance().onLogoutSuccess();
	}
}

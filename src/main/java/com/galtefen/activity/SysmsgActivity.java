package com.galtefen.activity;

import android.support.v4.app.Fragment;

import com.galtefen.fragment.SystemSmsFragment;

/**
 * 系统消息：a title bar (click = back) above SystemSmsFragment, which lists the messages of syslist.do.
 * hy88.LJNSystemMsgActivity is the same screen.
 */
public class SysmsgActivity extends TitledFragmentActivity {

	public SysmsgActivity() {
		super("〈  系统消息");
	}

	@Override
	protected Fragment newFragment() {
		return new SystemSmsFragment();
	}
}

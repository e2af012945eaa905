package com.galtefen.dialog;

import android.app.Dialog;
import android.content.Context;

import com.galtefen.hy88.view.CustomDialog;

/**
 * 登录提示对话框（两个按钮）
 */
public class logingDialog {

	/**
	 * CustomDialog.Builder (title, message, two buttons) that creates the dialog without showing it.
	 */
	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Dialog create() {
			return builder.create();
		}
	}
}

/*
 * Fluent wrapper over the platform AlertDialog.Builder: each setter forwards its arguments and
 * returns this for chaining, and show builds and displays the dialog in one call, returning it so
 * the caller can dismiss it.
 */
package com.galtefen.hy88.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class CustomDialog {

	public static class Builder {
		/**
		 * Protected, so a subclass can set further options on the platform builder.
		 */
		protected final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * 创建并显示
		 */
		public Dialog show() {
			return builder.show();
		}
	}
}

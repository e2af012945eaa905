package com.galtefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示指定布局的对话框，布局在构造时就设好（show之前可以findViewById）；宽高单位dp
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = context.getResources().getDisplayMetrics().density;
		params.width = (int) (width * density + 0.5f);
		params.height = (int) (height * density + 0.5f);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	public MyDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}

package com.galtefen.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.example.autolistview.utils.PhotoAlbum;
import com.galtefen.model.albumList;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理对话框：修改图片名、选择相册（移动），确定/放弃/删除
 */
public class CustomDialog {

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String imageName = "";
		private int spinnerSelection;
		private long springId;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, deleteListener;
		private EditText nameEdit;
		private Spinner spinner;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 图片名输入框的初始内容
		 */
		public Builder setImageName(String imageName) {
			this.imageName = imageName;
			return this;
		}

		/**
		 * 相册下拉框初始选中的位置（albumList.photomenu里的下标）
		 */
		public Builder setSpniner(int position) {
			this.spinnerSelection = position;
			this.springId = position;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setDeleteButton(DialogInterface.OnClickListener listener) {
			this.deleteListener = listener;
			return this;
		}

		/**
		 * 选中的相册在albumList.photomenu里的下标（点确定时记下）
		 */
		public long getSpringid() {
			return springId;
		}

		/**
		 * 输入的图片名（点确定时记下）
		 */
		public String getImageName() {
			return imageName;
		}

		public Dialog create() {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(padding, padding / 2, padding, 0);

			nameEdit = new EditText(context);
			nameEdit.setSingleLine(true);
			nameEdit.setHint("图片名称");
			nameEdit.setText(imageName);
			layout.addView(nameEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			List<String> names = new ArrayList<String>();
			for (PhotoAlbum album : albumList.photomenu) {
				names.add(album.albunName);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner = new Spinner(context);
			spinner.setAdapter(adapter);
			if (spinnerSelection >= 0 && spinnerSelection < names.size()) {
				spinner.setSelection(spinnerSelection);
			}
			layout.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setView(layout);
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					imageName = nameEdit.getText().toString();
					springId = spinner.getSelectedItemId();
					if (positiveListener != null) {
						positiveListener.onClick(dialog, which);
					}
				}
			});
			builder.setNegativeButton(negativeText, negativeListener);
			builder.setNeutralButton("删除", deleteListener);
			return builder.create();
		}
	}
}

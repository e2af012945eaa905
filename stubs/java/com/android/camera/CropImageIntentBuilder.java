// Stand-in for the crop-image library's CropImageIntentBuilder (com.android.camera), not the vendor's code:
// builds a "com.android.camera.action.CROP" intent for the source image, output size and output uri.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

	public static final String ACTION_CROP = "com.android.camera.action.CROP";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private int outlineColor;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setOutlineColor(int color) {
		outlineColor = color;
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		// This stub builds an implicit crop-action intent that any installed app may answer,
		// unlike the library, which aims its intent at its own bundled crop activity.
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(sourceImage, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("outlineColor", outlineColor);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}
}

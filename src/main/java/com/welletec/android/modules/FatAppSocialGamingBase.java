/*
 * Renders a drawable into an ARGB bitmap, compresses it to PNG and passes the bytes as one-line
 * base64 text to the listener. All of this runs synchronously on the calling thread, and the
 * bitmap is recycled before the callback.
 */
package com.welletec.android.modules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shared by the social gaming modules: hands a player's icon on as base64 PNG text.
 */
public class FatAppSocialGamingBase {

	public interface OnIconDrawableConvertedLoadedListener {
		void onImageConverted(String iconAsString);
	}

	protected void convertToBase64PNG(Drawable drawable, OnIconDrawableConvertedLoadedListener listener) {
		// Drawables with no intrinsic size report -1, and createBitmap rejects sides under one
		// pixel, so each side is clamped to at least 1.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		bitmap.recycle();
		listener.onImageConverted(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
	}
}

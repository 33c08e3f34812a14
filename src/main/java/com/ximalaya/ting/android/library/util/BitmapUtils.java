package com.ximalaya.ting.android.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a bitmap of its
	 * intrinsic size. Null gives null.
	 */
	public static Bitmap drawable2bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// No new bitmap is made here; the caller gets the same one the drawable draws with.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, and createBitmap rejects any size below
		// 1.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The default bounds are empty, so without this the drawable draws nothing and the bitmap
		// stays transparent.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}

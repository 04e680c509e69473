/*
 * Loads bitmaps from the APK's assets folder and wraps them as Drawables with the context's
 * resources.
 */
package com.talmetec.yp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

	public static Bitmap loadBitmap(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				// decodeStream returns null for data it cannot decode; the finally closes the
				// stream in every case.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing asset is logged and yields null, so loadDrawable then wraps a null bitmap.
			LogHelper.log("ImageHelper", "no asset " + name);
			return null;
		}
	}

	public static Drawable loadDrawable(Context context, String name) {
		return toDrawable(context, loadBitmap(context, name));
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}

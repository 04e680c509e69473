/*
 * Fetches one image per call on a new thread, decodes it, stores it in ImageCache and then calls
 * the listener on that same worker thread, with either success or error.
 */
package com.talmetec.yp.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmetec.yp.helper.ImageCache;
import com.talmetec.yp.helper.LogHelper;
import com.talmetec.yp.helper.NetworkHelper;
import com.talmetec.yp.ui.StatusListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageLoader {

	/** 在新线程中取得 baseUrl + name，放入 ImageCache 后通知 listener */
	public static void loadImage(final int adId, final String baseUrl, final String name,
			final StatusListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					NetworkHelper.fetch(baseUrl + name, out);
					byte[] data = out.toByteArray();
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// A failed decode becomes an IOException, so it takes the same error path as a
					// network failure.
					if (bitmap == null)
						throw new IOException("not an image: " + name);
					ImageCache.putImage(adId, name, bitmap);
					// The bitmap is cached before this callback, so the listener can already read
					// it from ImageCache.
					listener.onStatusChanged(adId, name);
				} catch (IOException e) {
					LogHelper.log("ImageLoader", e.toString());
					listener.onErrorChanged(adId, name);
				}
			}
		}.start();
	}
}

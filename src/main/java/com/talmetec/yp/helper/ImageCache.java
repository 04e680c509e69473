/*
 * Process-wide map from "adId/name" to Bitmap; get and put hold the class lock. getIcon reads the
 * map and, on a miss, can start an asynchronous ImageLoader fetch that fills it later.
 */
package com.talmetec.yp.helper;

import android.graphics.Bitmap;

import com.talmetec.yp.loader.ImageLoader;
import com.talmetec.yp.ui.StatusListener;

import java.util.HashMap;

/** 内存中的图片缓存，以 adId 和文件名为键 */
public class ImageCache {

	private static final HashMap images = new HashMap();

	public static synchronized Bitmap getImage(int adId, String name) {
		// adId 11 with icon1.png gives the key "11/icon1.png", so the same file name under
		// different adIds is cached separately.
		return (Bitmap) images.get(adId + "/" + name);
	}

	public static synchronized void putImage(int adId, String name, Bitmap bitmap) {
		images.put(adId + "/" + name, bitmap);
	}

	/** 返回缓存中的图片；没有时若 load 为 true 则交给 ImageLoader 加载，加载完成后通知 listener */
	public static Bitmap getIcon(int adId, String baseUrl, String name, boolean load, StatusListener listener) {
		Bitmap bitmap = getImage(adId, name);
		if (bitmap == null && load)
			ImageLoader.loadImage(adId, baseUrl, name, listener);
		return bitmap;
	}
}

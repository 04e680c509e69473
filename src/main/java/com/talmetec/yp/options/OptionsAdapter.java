/*
 * Gallery adapter over the screenshot file names of one adId. Each position gets a new ImageView
 * sized for the current orientation. The view shows the cached bitmap, or nothing until
 * ImageLoader fills the cache and RedrawAdapter posts a redraw through the given handler.
 */
package com.talmetec.yp.options;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talmetec.yp.adapter.RedrawAdapter;
import com.talmetec.yp.helper.ImageCache;

/** 每张截图一个 ImageView，未缓存的截图到达后重画 */
public class OptionsAdapter extends RedrawAdapter {

	private final Context context;

	private final int adId;

	private final String baseUrl;

	private final String[] names;

	private int width = Gallery.LayoutParams.MATCH_PARENT;

	private int height = Gallery.LayoutParams.WRAP_CONTENT;

	public OptionsAdapter(Context context, Handler handler, int adId, String baseUrl, String[] names) {
		super(handler);
		this.context = context;
		this.adId = adId;
		this.baseUrl = baseUrl;
		this.names = names;
	}

	/** 竖屏时截图充满宽度，横屏时充满高度 */
	public void setOrientation(int orientation) {
		// The new sizes are read in getView, so only views built afterwards use them; existing
		// views need a redraw to resize.
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		width = landscape ? Gallery.LayoutParams.WRAP_CONTENT : Gallery.LayoutParams.MATCH_PARENT;
		height = landscape ? Gallery.LayoutParams.MATCH_PARENT : Gallery.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Trimming makes " shot1b.png" from a list written with comma and space map to the same
		// cache key and URL as "shot1b.png".
		String name = names[position].trim();
		ImageView view = new ImageView(context);
		view.setAdjustViewBounds(true);
		view.setLayoutParams(new Gallery.LayoutParams(width, height));
		view.setImageBitmap(ImageCache.getIcon(adId, baseUrl, name, true, this));
		return view;
	}
}

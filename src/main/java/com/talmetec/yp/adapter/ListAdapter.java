/*
 * Grid adapter over a list of AppInfo entries. Each cell is a new vertical layout with a 72x72
 * icon above a single-line name. An icon that is not yet cached starts a load with this adapter as
 * listener, and RedrawAdapter redraws the grid on the main looper once the icon arrives.
 */
package com.talmetec.yp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.helper.ImageCache;

import java.util.ArrayList;

/** 推荐应用：每项为应用的图标和名称 */
public class ListAdapter extends RedrawAdapter {

	private final Context context;

	private final ArrayList list;

	public ListAdapter(Context context, ArrayList list) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		// The list is held by reference, so changes made by its owner show after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo info = (AppInfo) list.get(position);
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(context);
		icon.setImageBitmap(ImageCache.getIcon(info.adId, info.baseUrl, info.iconName, true, this));
		item.addView(icon, new LinearLayout.LayoutParams(72, 72));
		TextView name = new TextView(context);
		name.setText(info.name);
		name.setSingleLine();
		item.addView(name);
		return item;
	}
}

/*
 * Shows the current app's icon from the cache in a 96x96 window at the top left over other apps.
 * When the icon is tapped, it is removed and Batlay is reopened with that AppInfo. The static
 * overlay field is shared by every instance, so a new run replaces the previous icon instead of
 * stacking another one.
 */
package com.talmetec.yp;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.helper.ImageCache;

/** 在其他应用上层显示当前应用的悬浮图标，点击后移除图标并重新打开详情界面；同时只有一个 */
class OverlayRunnable implements Runnable, View.OnClickListener {

	private static View overlay;

	private final Batlay batlay;

	private AppInfo info;

	OverlayRunnable(Batlay batlay) {
		this.batlay = batlay;
	}

	private static WindowManager windowManager() {
		return (WindowManager) Boot.context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void run() {
		info = batlay.currentInfo();
		// 没有 APPINFO 的界面没有可显示的图标
		if (info == null)
			return;
		// Removing the old view before adding the new one keeps at most one icon on screen across
		// all instances.
		if (overlay != null)
			windowManager().removeView(overlay);
		ImageView icon = new ImageView(Boot.context);
		// load is false, so the icon shows only if it is already cached; otherwise the view stays
		// blank.
		icon.setImageBitmap(ImageCache.getIcon(info.adId, info.baseUrl, info.iconName, false, null));
		icon.setOnClickListener(this);
		// FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(96, 96,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager().addView(icon, params);
		overlay = icon;
	}

	@Override
	public void onClick(View v) {
		windowManager().removeView(v);
		overlay = null;
		Intent intent = new Intent(Boot.context, Batlay.class);
		intent.putExtra("APPINFO", info);
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Boot.context.startActivity(intent);
	}
}

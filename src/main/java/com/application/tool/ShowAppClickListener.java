/*
 * Each tap builds a fresh AdLauncher for the stored activity and shows its app display, sharing no
 * launcher with Tool.start.
 */
package com.application.tool;

import android.app.Activity;
import android.view.View;

import com.adsdk.AdLauncher;

class ShowAppClickListener implements View.OnClickListener {
	private final  Activity activity;

	ShowAppClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 创建一个AdLauncher
				AdLauncher begin = new AdLauncher(activity, false);
				begin.startShowApp(activity, true);

	}

}

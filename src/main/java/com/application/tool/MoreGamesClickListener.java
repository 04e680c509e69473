/*
 * Click handler for the bottom-right button added by MoreGamesListener; each tap asks the shared
 * AdLauncher to show its app display over the held activity.
 */
package com.application.tool;

import android.app.Activity;
import android.view.View;

import com.adsdk.AdLauncher;

class MoreGamesClickListener implements View.OnClickListener {
	private final AdLauncher begin;
	private final Activity activity;

	MoreGamesClickListener(MoreGamesListener moreGamesListener,
			AdLauncher begin, Activity activity) {
		this.begin = begin;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		begin.startShowApp(activity, true);
	}

}

/*
 * Receives the AdLauncher's start result and, when it reports success, adds a text button anchored
 * bottom-right to the activity's content; the button's taps go to a MoreGamesClickListener that
 * reuses the same AdLauncher and activity.
 */
package com.application.tool;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adsdk.AdLauncher;
import com.adsdk.BeginCallback;
import com.adsdk.ResourceHelper;

class MoreGamesListener  implements BeginCallback {

	private final AdLauncher begin;
	private final Activity activity;

	MoreGamesListener(Activity activity,AdLauncher begin) {
		this.activity = activity;
		this.begin = begin;
	}

	@Override
	public void BeginListener(int code, boolean success) {
		// On failure nothing is added, so no button appears; the code value is ignored either way.
		if (success) {
			Button btn = new Button(activity); // 添加按钮到页面上去
			btn.setText("  更多精品游戏  ");
			btn.setTextSize(16);
			btn.setBackgroundResource(ResourceHelper.getDrawableId(
					activity, "jlajnnnihilcbc_fine_bt"));
			btn.setTextColor(Color.WHITE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			activity.addContentView(btn, params);
			btn.setOnClickListener(new MoreGamesClickListener(this,begin,activity));
		}

	}
}

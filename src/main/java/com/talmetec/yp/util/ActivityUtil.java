/*
 * Checks whether floating windows may be shown: false before Boot has a context, true below
 * Android M, and otherwise the user's overlay permission.
 */
package com.talmetec.yp.util;

import android.os.Build;
import android.provider.Settings;

import com.talmetec.yp.Boot;

public class ActivityUtil {

	/** 应用是否可以显示在其他应用上层（悬浮窗） */
	public static boolean isOverlayEnabled() {
		if (Boot.context == null)
			return false;
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(Boot.context);
	}
}

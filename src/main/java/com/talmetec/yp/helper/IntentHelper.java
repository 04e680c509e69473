/*
 * Builds intents for checking whether a package is installed, sharing, installing a downloaded APK
 * from a file URI, and launching an installed app.
 */
package com.talmetec.yp.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class IntentHelper {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; NameNotFoundException means the package is
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Intent createShareIntent(String name, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, name + " " + link);
		return intent;
	}

	static Intent getInstallIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets callers without an activity, such as the service or a notification, start
		// the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void install(Context context, String path) {
		context.startActivity(getInstallIntent(path));
	}

	/** 没有这个应用时返回 null */
	public static Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}

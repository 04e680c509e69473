/*
 * Static entry points for a host game. start records the activity in a shared static field and
 * starts an AdLauncher whose callback adds a more-games button; setShowAppView and ShowBox read
 * that field, so they depend on start having run first. checkV5 reads /system/build.prop through
 * GetBuildProproperties and, on a MIUI V5 build, shows a dialog offering the app settings, a
 * do-not-ask-again marker file, or cancel.
 */
package com.application.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.adsdk.AdLauncher;
import com.adsdk.FileSaver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tool {

	/**
	 * Stays null until start runs.
	 */
	static Activity activity;

	// 游戏启动时调用：记下activity，广告SDK准备好后在右下角加上【更多精品游戏】按钮
	public static void start(Activity activity) {
		Tool.activity = activity;
		AdLauncher begin = new AdLauncher(activity, false);
		begin.start(new MoreGamesListener(activity, begin));
	}

	// 点击游戏给出的view时打开广告SDK的应用展示，在start之后调用
	public static void setShowAppView(View view) {
		view.setOnClickListener(new ShowAppClickListener(activity));
	}

	// 检测到MIUI V5固件时提示开启【显示悬浮窗】
	public static void checkV5(final Activity context) {
		// The marker file lives in the app data directory, the parent of getFilesDir; its
		// existence alone suppresses the prompt, whatever it contains.
		File notcheckfile = new File(context.getFilesDir().getParent()
				+ "/notcheck.ini");
		if (notcheckfile.isFile())
			return;
		// The property is looked up twice, so the file is scanned twice; a missing property gives
		// null and skips the dialog, while any value containing "V5" shows it.
		if (Tool.GetBuildProproperties("ro.miui.ui.version.name=") != null
				&& Tool.GetBuildProproperties("ro.miui.ui.version.name=")
						.contains("V5")) {
			AlertDialog.Builder ab = new AlertDialog.Builder(context)
					.setTitle("温馨提示")
					.setMessage(
							"软件检测到您的手机是MIUI V5的固件，您需要到【应用信息】里面把【显示悬浮窗】开启才能使用悬浮图标的功能。请马上到【应用信息】里面把【显示悬浮窗】开启吧！\n如果您已经开启点击【不再提示】按钮。")
					.setPositiveButton("马上开启",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Gingerbread and newer open the system app-details screen for
									// this package; older releases target a settings class by
									// explicit name and pass the package in the "pkg" extra.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package",
												context.getPackageName(),
												null);
										intent.setData(uri);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setClassName(
												"com.android.settings.permission.AppPermissionsEditor",
												"com.android.settings.permission.AppPermissionsEditor");
										intent.putExtra("pkg",
												context.getPackageName());
										context.startActivity(intent);
									}
									Toast.makeText(context, "请把【显示悬浮窗】开启！",
											Toast.LENGTH_LONG).show();
									Toast.makeText(context, "请把【显示悬浮窗】开启！",
											Toast.LENGTH_SHORT).show();

									// After starting settings and queuing the toasts the process
									// kills itself, so the game has to be started again after the
									// user changes the setting.
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNeutralButton("不再提示",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										// Writes the marker checked at the top, so later calls
										// return early.
										new FileSaver().savafile(context.getFilesDir().getParent()
												+ "/notcheck.ini", "notcheck");
								}
							}).setNegativeButton("取消", null).setCancelable(false);
			// Back cannot dismiss the dialog; cancel leaves no marker, so the prompt returns on
			// the next call.
			ab.show();
		}
		return;
	}

	/**
	 * Builds on the activity stored by start; the single confirm button only dismisses it.
	 */
	public static void ShowBox(String title, String message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity)
				.setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).setCancelable(false);
		ab.show();
	}

	/**
	 * Finds the first line of /system/build.prop that contains property anywhere and returns the
	 * text after its first '='. Returns null when no line matches or reading fails. Example:
	 * "ro.miui.ui.version.name=" with the line "ro.miui.ui.version.name=V5" gives "V5".
	 */
	public static String GetBuildProproperties(String property) {
		String value = null;
		try {
			InputStream instream = new BufferedInputStream(
					new FileInputStream(new File("/system/build.prop")));

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf(property) != -1) {
					reader.close();
					instream.close();

					// The property matches anywhere in the line, not just as a key; a matched line
					// without '=' gives indexOf -1, so substring(0) returns the whole line.
					value = line.substring(line.indexOf("=") + 1);
					break;
				}
			}
			// 读到文件末尾仍未找到时关闭流
			if (line == null) {
				reader.close();
				instream.close();
			}

		} catch (Exception e) {
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			} else {
				e.printStackTrace();
			}
		}
		return value;
	}
}

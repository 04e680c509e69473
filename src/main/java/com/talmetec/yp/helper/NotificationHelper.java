/*
 * Posts and cancels download notifications under the app's adId, so the downloading and finished
 * states replace each other in one slot. It also builds the installer PendingIntent. notifyInstall
 * swaps in a finished notice whose tap opens the installer, and it also starts the installer
 * straight away.
 */
package com.talmetec.yp.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.data.DownloadNames;

public class NotificationHelper {

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancel(Context context, int adId) {
		manager(context).cancel(adId);
	}

	public static PendingIntent createInstallIntent(Context context, String path, int adId) {
		// adId as the request code keeps one PendingIntent per app, and FLAG_UPDATE_CURRENT
		// refreshes it when it is built again.
		return PendingIntent.getActivity(context, adId, IntentHelper.getInstallIntent(path),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 下载完成：发出安装通知并打开安装界面 */
	public static void notifyInstall(Context context, AppInfo itemInfo) {
		NotificationHelper.cancel(context, itemInfo.adId);
		Notification notification = new Notification();
		String namepath = DownloadNames.getFilePath(itemInfo.adId, itemInfo.url);
		PendingIntent pendingIntent = NotificationHelper.createInstallIntent(context, namepath, itemInfo.adId);
		// actionType 2 makes the notification non-dismissable.
		if (itemInfo.actionType == 2)
			notification.flags = Notification.FLAG_NO_CLEAR;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "下载完成";
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(context, itemInfo.name, "下载完成，请点击安装!", pendingIntent);
		// show ORs in FLAG_AUTO_CANCEL, so a notification with actionType 2 keeps FLAG_NO_CLEAR as
		// well.
		NotificationHelper.show(context,notification,itemInfo.adId,2);
		IntentHelper.install(context, namepath);
	}

	/** type：1为正在下载（常驻），2为下载完成（点击后清除） */
	public static void show(Context context, Notification notification, int adId, int type) {
		// Flags are ORed in and never reset, so flags the caller already set are kept.
		if (type == 1)
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		else
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		manager(context).notify(adId, notification);
	}
}

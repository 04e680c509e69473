/*
 * IntentService that works through its intents on one background thread. Type 3 saves the
 * advertised package to the download directory and then shows the install notification and opens
 * the installer. Type 8 sends a report GET to the ad server. onStartCommand runs on the main
 * thread before the intent is queued, so the ongoing downloading notification appears at once
 * under the app's adId, the same id the finished or cancelled state later uses. IOExceptions are
 * logged and the intent is dropped.
 */
package com.talmetec.yp;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.data.DownloadNames;
import com.talmetec.yp.helper.LogHelper;
import com.talmetec.yp.helper.NetworkHelper;
import com.talmetec.yp.helper.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 在后台线程中依次处理。start_type：3为下载 APPINFO 中的应用，8为向广告服务器报告 ACTIONID、ADID、ADSID
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	/** 收到下载请求时立即显示正在下载的通知 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getIntExtra("start_type", 0) == 3) {
			AppInfo info = (AppInfo) intent.getSerializableExtra("APPINFO");
			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.tickerText = "正在下载";
			notification.icon = android.R.drawable.stat_sys_download;
			notification.setLatestEventInfo(this, info.name, "正在下载...", null);
			NotificationHelper.show(this, notification, info.adId, 1);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets Boot's adServer and downloadDir even when nothing else in the process has
		// initialised them.
		Boot.initImportantData(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int type = intent.getIntExtra("start_type", 0);
		try {
			if (type == 3)
				download((AppInfo) intent.getSerializableExtra("APPINFO"));
			else if (type == 8)
				NetworkHelper.fetch(Boot.adServer + "report?action=" + intent.getIntExtra("ACTIONID", 0)
						+ "&adid=" + intent.getIntExtra("ADID", 0) + "&adsid=" + intent.getIntExtra("ADSID", 0),
						new ByteArrayOutputStream());
		} catch (IOException e) {
			LogHelper.log("DownloadService", e.toString());
		}
	}

	private void download(AppInfo info) throws IOException {
		// 下载完整后才改为正式文件名
		String path = DownloadNames.getFilePath(info.adId, info.url);
		// For adId 51 and url app1.apk this is <downloadDir>51app1.apk.part.
		File part = new File(path + ".part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				NetworkHelper.fetch(info.baseUrl + info.url, out);
			} finally {
				out.close();
			}
			if (!part.renameTo(new File(path)))
				throw new IOException("cannot rename " + part);
		} catch (IOException e) {
			// On failure the partial file and the ongoing notification are removed before
			// rethrowing, so neither is left behind.
			part.delete();
			NotificationHelper.cancel(this, info.adId);
			throw e;
		}
		NotificationHelper.notifyInstall(this, info);
	}
}

/*
 * Holds the statics that other classes in the package read: the application Context, the ad server
 * base URL and the download directory. initImportantData fills them and must run before they are
 * read, as DownloadService.onCreate does.
 */
package com.talmetec.yp;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talmetec.yp.helper.LogHelper;

import java.io.File;

/** 保存各部分共用的数据：广告服务器地址、下载目录和应用的 Context */
public class Boot {

	public static Context context;

	/** 清单中 meta-data ad_server 的值，以 / 结尾 */
	public static String adServer;

	public static String downloadDir;

	public static void initImportantData(Context context) {
		Boot.context = context.getApplicationContext();
		try {
			adServer = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("ad_server");
		} catch (Exception e) {
			LogHelper.log("Boot", "no ad_server meta-data: " + e);
		}
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so internal files
		// are used instead.
		if (dir == null)
			dir = context.getFilesDir();
		downloadDir = dir.getPath() + "/";
	}
}

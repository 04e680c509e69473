/*
 * Download path naming, plus one flag the host sets.
 */
package com.talmetec.yp.data;

import com.talmetec.yp.Boot;

public class DownloadNames {

	/** 由宿主设置：详情界面是否全屏 */
	public static boolean fullScreen = false;

	/** 下载目录 + adId + url 的最后一段 */
	public static String getFilePath(int adId, String url) {
		// adId 51 with url a/b/app1.apk gives <downloadDir>51app1.apk; a url without '/' is used
		// whole.
		return Boot.downloadDir + adId + url.substring(url.lastIndexOf('/') + 1);
	}
}

/*
 * HTTP and file helpers for downloads. fetch blocks until the whole body is copied, so callers run
 * it on worker threads.
 */
package com.talmetec.yp.helper;

import com.talmetec.yp.data.DownloadNames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

	/** 下载完成的文件才会出现在下载路径上 */
	public static boolean isDownloaded(int adId, String url) {
		// A file at the final path means complete, because DownloadService renames the .part file
		// only after the fetch succeeds.
		return new File(DownloadNames.getFilePath(adId, url)).isFile();
	}

	/** 以 GET 取得 url 的内容并写入 out，应答不是 200 时抛出 IOException */
	public static void fetch(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			// Copies the body in 8 KB chunks; out stays open for the caller to close.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}

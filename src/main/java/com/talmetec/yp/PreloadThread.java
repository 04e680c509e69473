/*
 * Scans batlay.list off the main thread and asks ImageCache to fetch the icon of each entry whose
 * adId appears in ids, reporting back to batlay. Ids that match no entry do nothing.
 */
package com.talmetec.yp;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.helper.ImageCache;

/** 预先把列表中指定 adId 的应用图标加载到缓存 */
class PreloadThread extends Thread {

	private final Batlay batlay;

	private final int[] ids;

	PreloadThread(Batlay batlay, int[] ids) {
		this.batlay = batlay;
		this.ids = ids;
	}

	@Override
	public void run() {
		for (int i = 0; i < batlay.list.size(); i++) {
			AppInfo info = (AppInfo) batlay.list.get(i);
			for (int j = 0; j < ids.length; j++)
				if (ids[j] == info.adId)
					ImageCache.getIcon(info.adId, info.baseUrl, info.iconName, true, batlay);
		}
	}
}

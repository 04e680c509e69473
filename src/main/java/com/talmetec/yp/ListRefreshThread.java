/*
 * Background thread that GETs <adServer>list and parses the body as a UTF-8 JSON array of app
 * objects into AppInfo instances. It hands the result to batlay.updateList with true. Any failure
 * from the network, a non-200 status or bad JSON gives updateList an empty list and false instead,
 * so the caller can tell a failure apart from an empty success.
 */
package com.talmetec.yp;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.helper.LogHelper;
import com.talmetec.yp.helper.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

class ListRefreshThread extends Thread {

	private final Batlay batlay;

	ListRefreshThread(Batlay batlay) {
		this.batlay = batlay;
	}

	@Override
	public void run() {
		ArrayList list = new ArrayList();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NetworkHelper.fetch(Boot.adServer + "list", out);
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AppInfo info = new AppInfo();
				// adId is required: getInt throws when it is missing and the whole refresh fails.
				// The other fields fall back through opt* to 0, 0.0 or an empty string.
				info.adId = o.getInt("adId");
				info.adsId = o.optInt("adsId");
				info.linkType = o.optInt("linkType");
				info.actionType = o.optInt("actionType");
				info.rating = (float) o.optDouble("rating", 0);
				info.name = o.optString("name");
				info.size = o.optString("size");
				info.version = o.optString("version");
				info.description = o.optString("description");
				info.url = o.optString("url");
				info.baseUrl = o.optString("baseUrl");
				info.iconName = o.optString("iconName");
				info.screenshots = o.optString("screenshots");
				info.packageName = o.optString("packageName");
				list.add(info);
			}
		} catch (Exception e) {
			LogHelper.log("ListRefreshThread", e.toString());
			batlay.updateList(new ArrayList(), false);
			return;
		}
		batlay.updateList(list, true);
	}
}

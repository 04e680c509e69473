// Stand-in for the outside ad SDK com.adsdk: only the members this project calls.
// The ad service is not rebuilt: start reports success at once, startShowApp only logs the request.
package com.adsdk;

import android.app.Activity;
import android.util.Log;

public class AdLauncher {

	public AdLauncher(Activity activity, boolean debug) {
	}

	public void start(BeginCallback callback) {
		callback.BeginListener(0, true);
	}

	public void startShowApp(Activity activity, boolean animate) {
		Log.i("AdLauncher", "app display asked for by " + activity.getClass().getName());
	}
}

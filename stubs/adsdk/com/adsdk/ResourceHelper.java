// Stand-in for the outside ad SDK com.adsdk: only the members this project calls.
package com.adsdk;

import android.content.Context;

public class ResourceHelper {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}

// Stand-in for the outside ad SDK com.adsdk: only the members this project calls.
package com.adsdk;

public interface BeginCallback {

	void BeginListener(int code, boolean success);
}

/*
 * Callbacks for the outcome of an image load, keyed by adId and file name.
 */
package com.talmetec.yp.ui;

/** 图片加载结果的回调，在加载线程中调用 */
public interface StatusListener {

	void onStatusChanged(int id, String fileName);

	void onErrorChanged(int id, String fileName);
}

/*
 * Base adapter that reacts to a successful image load, reported from any thread, by posting itself
 * to the given handler, so notifyDataSetChanged runs on that handler's thread. Load errors are
 * ignored, and item ids equal positions.
 */
package com.talmetec.yp.adapter;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.talmetec.yp.ui.StatusListener;

/** 图片到达后通过 handler 重画 */
public abstract class RedrawAdapter extends BaseAdapter implements StatusListener, Runnable {

	private final Handler handler;

	protected RedrawAdapter(Handler handler) {
		this.handler = handler;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onStatusChanged(int id, String fileName) {
		handler.post(this);
	}

	@Override
	public void onErrorChanged(int id, String fileName) {
	}

	@Override
	public void run() {
		notifyDataSetChanged();
	}
}

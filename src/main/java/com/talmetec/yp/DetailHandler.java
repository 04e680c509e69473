/*
 * Main-thread Handler that maps message codes to UI actions on the Batlay screen. Depending on the
 * code it calls refreshList, reveals the filled grid and hides the progress bar, calls loadImages
 * with arg1 and 2 or 3, or logs a load failure.
 */
package com.talmetec.yp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talmetec.yp.helper.LogHelper;

class DetailHandler extends Handler {

	private final Batlay batlay;

	DetailHandler(Batlay batlay) {
		// The main looper lets background threads send messages whose handling touches views.
		super(Looper.getMainLooper());
		this.batlay = batlay;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10004:
		case 10027:
			batlay.refreshList();
			break;
		case 10005:
			batlay.adapter.notifyDataSetChanged();
			batlay.progressBar.setVisibility(View.GONE);
			batlay.gridView.setVisibility(View.VISIBLE);
			break;
		case 10002:
			batlay.loadImages(msg.arg1, 2);
			break;
		case 10003:
			batlay.loadImages(msg.arg1, 3);
			break;
		case 10011:
		case 10012:
			LogHelper.log("DetailHandler", "load failed: " + msg.obj);
			break;
		}
	}
}

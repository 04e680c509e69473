/*
 * Click listener that dismisses batlay.dialog, whatever view was clicked.
 */
package com.talmetec.yp;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	private final Batlay batlay;

	CloseClickListener(Batlay batlay) {
		this.batlay = batlay;
	}

	@Override
	public void onClick(View v) {
		batlay.dialog.dismiss();
	}
}

/*
 * Dialog that fills the whole screen with a black theme and no title bar.
 */
package com.talmetec.yp.ui;

import android.app.Dialog;
import android.content.Context;

public class ChoiceDialog extends Dialog {

	public ChoiceDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
}

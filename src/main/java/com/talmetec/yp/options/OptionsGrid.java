/*
 * Plain Gallery subclass used as the screenshot viewer's strip, with only the constructor that
 * takes a Context.
 */
package com.talmetec.yp.options;

import android.content.Context;
import android.widget.Gallery;

public class OptionsGrid extends Gallery {

	public OptionsGrid(Context context) {
		super(context);
	}
}

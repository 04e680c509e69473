/*
 * Builds the screenshot viewer in code as a FrameLayout. It stacks a full-size gallery, an empty
 * horizontal RadioGroup at bottom centre and a close icon at top right. Each child gets a fixed id
 * so callers can find it with findViewById and fill it. The later children are drawn over the
 * gallery.
 */
package com.talmetec.yp.options;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/** 截图浏览：截图 50001，指示点 50002，关闭 50003 */
public class OptionsLayout extends FrameLayout {

	public OptionsLayout(Context context) {
		super(context);
		OptionsGrid grid = new OptionsGrid(context);
		grid.setId(50001);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RadioGroup dots = new RadioGroup(context);
		dots.setId(50002);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		ImageView close = new ImageView(context);
		close.setId(50003);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}
}

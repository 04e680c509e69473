/*
 * Robolectric tests for Tool's calls on a plain Activity. They cover the corner button added by
 * start, a view made to open the app display, a message box, and a check that shows no dialog in
 * this environment.
 */
package com.application.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adsdk.AdLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

	private Activity host;

	private ViewGroup content;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Tool's added views are read from this content frame.
		content = (ViewGroup) host.findViewById(android.R.id.content);
	}

	/**
	 * Each request to show the app is counted as one log line under the tag AdLauncher.
	 */
	private int showAppRequests() {
		return ShadowLog.getLogsForTag("AdLauncher").size();
	}

	@Test
	public void startAddsTheMoreGamesButtonOnlyOnSuccess() {
		// Calling the listener before Tool.start must leave the content empty; the button appears
		// only after start.
		new MoreGamesListener(host, new AdLauncher(host, false)).BeginListener(1, false);
		assertEquals(0, content.getChildCount());
		Tool.start(host);
		Button button = (Button) content.getChildAt(0);
		assertEquals("更多精品游戏", button.getText().toString().trim());
		// Checks that the button sits at the bottom right with a state-list background, and that
		// one click makes exactly one request for the app display.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
		assertTrue(button.getBackground() instanceof StateListDrawable);
		button.performClick();
		assertEquals(1, showAppRequests());
	}

	@Test
	public void showAppViewAsksForTheAppDisplay() {
		Tool.start(host);
		View view = new View(host);
		Tool.setShowAppView(view);
		view.performClick();
		assertEquals(1, showAppRequests());
	}

	@Test
	public void showBoxShowsTheMessage() {
		Tool.start(host);
		Tool.ShowBox("标题", "内容");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("内容", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void checkV5ShowsNothingWithoutMiuiV5() {
		Tool.checkV5(host);
		// No dialog at all is expected in this test environment.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

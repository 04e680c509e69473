/*
 * Robolectric tests that start Batlay with an APPINFO extra against a local HTTP server on port
 * 8765 serving stubs/adserver/files. Image and list loads run on real background threads, so tests
 * poll ImageCache or the progress bar while idling the main looper, and the @After join keeps
 * loaders from reaching into the next test. Each test uses its own adId because the image cache,
 * download files and notifications are all keyed by it. Handlers added with createContext replace
 * a path's answer for one test and are removed in finally.
 */
package com.talmetec.yp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.data.DownloadNames;
import com.talmetec.yp.helper.ImageCache;
import com.talmetec.yp.options.OptionsGrid;
import com.talmetec.yp.ui.AppView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

/** Starts Batlay as a host does, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class BatlayTest {

	/**
	 * Centre pixel colours of the collapse and expand marks and of the unchecked and checked dots;
	 * the tests compare them to tell which image is drawn.
	 */
	private static final int PHONE_DOWN = 0xff2196f3, PHONE_UP = 0xff4caf50, DOT_OFF = 0xffa0a0a0, DOT_ON = 0xffff8c00;

	private static HttpServer server;

	/**
	 * Started services, started activities and notifications checked by the tests are read through
	 * this application context.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	private static void startServer() throws Exception {
		// The server is started once and kept for every later test in the class.
		if (server == null)
			server = AdServer.start(8765, new File("stubs/adserver/files"));
	}

	/** App 1's files under an adId of its own, so that caches don't mix. */
	private static AppInfo app(int adId) {
		AppInfo info = new AppInfo();
		info.adId = adId;
		info.adsId = 7;
		info.linkType = 1;
		info.rating = 4;
		// Name and package vary with adId, so the share and launch checks can match them; for
		// example, adId 55 gives 应用55.
		info.name = "应用" + adId;
		info.size = "3M";
		info.version = "1.2";
		info.description = "第一行\n第二行\n第三行\n第四行\n第五行";
		info.url = "app1.apk";
		info.baseUrl = "http://127.0.0.1:8765/";
		info.iconName = "icon1.png";
		// The space after the comma checks that screenshot names are trimmed.
		info.screenshots = "shot1a.png, shot1b.png";
		info.packageName = "com.example.app" + adId;
		return info;
	}

	private static ActivityController<Batlay> open(AppInfo info) throws Exception {
		startServer();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("APPINFO", info);
		// setup drives the activity from create to visible, so the page is built and background
		// loads have started when this returns.
		return Robolectric.buildActivity(Batlay.class, intent).setup();
	}

	/** Runs the main looper until done holds, then lays out. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Ten-second limit; every 10 ms the main looper runs pending messages so posted redraws
		// and handler messages are delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		idle(100);
	}

	private static void waitForImage(final int adId, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImageCache.getImage(adId, name) != null;
			}
		});
	}

	private static void waitForList(final Batlay batlay) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The progress bar becomes GONE only when the filled grid is revealed, which marks
				// the end of the list load.
				return batlay.progressBar.getVisibility() == View.GONE;
			}
		});
	}

	/**
	 * Flattens a view tree into "text|" pieces in order and skips hidden groups, so one string
	 * check covers a page; a rating shows as "rating 4.0|".
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		if (view instanceof RatingBar)
			return "rating " + ((RatingBar) view).getRating() + "|";
		// Buttons are TextViews, so their labels are included too.
		String texts = "";
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	private static Bitmap bitmap(Drawable drawable) {
		// getCurrent picks the drawable for the current state, so the check sees the image
		// actually drawn.
		return ((BitmapDrawable) drawable.getCurrent()).getBitmap();
	}

	private static int centerColor(Drawable drawable) {
		Bitmap bitmap = bitmap(drawable);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static AppView page(Batlay batlay) {
		// Batlay sets one AppView per page as its content, so this returns whichever page is
		// showing now.
		return (AppView) shadowOf(batlay).getContentView();
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Looks up a notification by its id, which is the adId.
	 */
	private Notification notification(int adId) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(adId);
	}

	private File downloaded(int adId) throws IOException {
		// Boot must be initialised so downloadDir is known; the one-byte file makes the package
		// count as downloaded for that adId.
		Boot.initImportantData(context);
		File file = new File(DownloadNames.getFilePath(adId, "app1.apk"));
		Files.write(file.toPath(), new byte[] { 1 });
		return file;
	}

	private void assertInstallerOpened(File file) {
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	/** Lets the loaders end inside the test, so that none posts into the next one. */
	@After
	public void joinLoaders() throws InterruptedException {
		// ImageLoader's anonymous threads and the package's Thread subclasses have class names
		// starting with com.talmetec, which is how they are picked out.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith("com.talmetec"))
				thread.join();
	}

	private Intent runStartedService() {
		Intent intent = shadowOf(context).getNextStartedService();
		// Replays the service intent Batlay started: create, then startCommand, which posts the
		// downloading notification and queues the work.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	@Test
	public void showsTheAppWithIconAndScreenshotsFromTheServerOrFinishesWithoutIt() throws Exception {
		// Checks the header texts in order, then that each image view holds the exact cached
		// bitmap once the loads end.
		Batlay batlay = open(app(11)).get();
		AppView page = page(batlay);
		assertTrue(texts(page), texts(page).startsWith("应用11|rating 4.0|大小：3M|版本：1.2|免费下载|第一行"));
		waitForImage(11, "shot1b.png");
		waitForImage(11, "shot1a.png");
		waitForImage(11, "icon1.png");
		assertSame(ImageCache.getImage(11, "icon1.png"), bitmap(page.iconView.getDrawable()));
		assertSame(ImageCache.getImage(11, "shot1a.png"), bitmap(page.screenshotOne.getDrawable()));
		assertSame(ImageCache.getImage(11, "shot1b.png"), bitmap(page.screenshotTwo.getDrawable()));
		// Without APPINFO the activity finishes during create.
		assertTrue(Robolectric.buildActivity(Batlay.class, new Intent()).create().get().isFinishing());
	}

	@Test
	public void tapsExpandAndCollapseTheDescription() throws Exception {
		Batlay batlay = open(app(12)).get();
		TextView description = (TextView) batlay.findViewById(20020);
		ImageView mark = (ImageView) batlay.findViewById(20019);
		// Expanding shows all five description lines and swaps the mark image; tapping the mark
		// collapses back to three lines.
		description.performClick();
		assertEquals(5, description.getMaxLines());
		assertEquals(PHONE_UP, centerColor(mark.getDrawable()));
		mark.performClick();
		assertEquals(3, description.getMaxLines());
		assertEquals(PHONE_DOWN, centerColor(mark.getDrawable()));
	}

	@Test
	public void configurationChangeClosesViewerAndCollapsesSecondPage() throws Exception {
		ActivityController<Batlay> controller = open(app(13));
		Batlay batlay = controller.get();
		waitForList(batlay);
		// Item 1 opens the second page; after the slide, the test expands its description and
		// opens the viewer so rotation can be shown to reset both.
		shadowOf(batlay.gridView).performItemClick(1);
		idle(500);
		batlay.findViewById(20020).performClick();
		batlay.findViewById(20015).performClick();
		assertTrue(batlay.dialog.isShowing());
		Configuration landscape = new Configuration(batlay.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertFalse(batlay.dialog.isShowing());
		assertEquals(3, ((TextView) batlay.findViewById(20020)).getMaxLines());
		batlay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	@Test
	public void webLinkOpensTheUrlAndFinishes() throws Exception {
		AppInfo info = app(14);
		info.linkType = 2;
		// linkType 2 with spaces around the url: the trimmed url is opened with ACTION_VIEW and
		// the screen closes.
		info.url = " http://example.com/game ";
		Batlay batlay = open(info).get();
		Intent started = shadowOf(batlay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://example.com/game"), started.getData());
		assertTrue(batlay.isFinishing());
	}

	@Test
	public void gridShowsTheServersAppsAndHidesTheProgressBar() throws Exception {
		Batlay batlay = open(app(21)).get();
		waitForList(batlay);
		// Child 1 of the grid is the app with adId 3, and its cached icon must be the bitmap
		// shown.
		waitForImage(3, "icon3.png");
		waitForImage(2, "icon2.png");
		assertEquals("星空跑酷|水果消消乐|", texts(batlay.gridView));
		ImageView icon = (ImageView) ((ViewGroup) batlay.gridView.getChildAt(1)).getChildAt(0);
		assertSame(ImageCache.getImage(3, "icon3.png"), bitmap(icon.getDrawable()));
	}

	@Test
	public void refreshRetriesEmptyAnswersThreeTimesAndKeepsThePageOnFailure() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		final int[] status = { 200 };
		startServer();
		// Counts /list requests and answers each with an empty JSON array under a status the test
		// can change.
		server.createContext("/list", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				asked.incrementAndGet();
				exchange.sendResponseHeaders(status[0], 2);
				exchange.getResponseBody().write("[]".getBytes());
				exchange.close();
			}
		});
		try {
			Batlay batlay = open(app(22)).get();
			// an empty answer, then three retries 3 s apart
			for (int i = 0; i < 40; i++) {
				// Each pass gives the worker thread time to finish, then advances the main looper
				// by 3 s so delayed retries fire.
				Thread.sleep(50);
				idle(3000);
			}
			// Retries stop after three, so the rest of the idling adds no request.
			assertEquals(4, asked.get());
			status[0] = 404;
			// With a 404, a manual refresh hides the grid at once and makes one request; after the
			// failure the progress bar stays visible and nothing is retried.
			batlay.findViewById(20023).performClick();
			assertEquals(View.GONE, batlay.gridView.getVisibility());
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				idle(3000);
			}
			assertEquals(5, asked.get());
			assertEquals(View.VISIBLE, batlay.progressBar.getVisibility());
		} finally {
			// Removed so later tests do not get the empty list.
			server.removeContext("/list");
		}
	}

	@Test
	public void gridItemSlidesInASecondPageAndBackReturns() throws Exception {
		Batlay batlay = open(app(23)).get();
		AppView first = page(batlay);
		waitForList(batlay);
		// Item 1 slides in a page for that app with no grid of its own; a back press right after
		// is ignored while the slide runs.
		shadowOf(batlay.gridView).performItemClick(1);
		AppView second = page(batlay);
		assertTrue(texts(second), texts(second).startsWith("水果消消乐|rating 3.5|大小：2.5M|版本：2.1|"));
		assertEquals(View.GONE, second.gridView.getVisibility());
		batlay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertSame(second, page(batlay));
		idle(500);
		// another detail screen leaves this one on its second app
		open(app(24));
		second.shareButton.performClick();
		assertTrue(shadowOf(batlay).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("水果消消乐"));
		batlay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Once its slide has ended, each back goes one page back, and from the first page it
		// finishes.
		assertSame(first, page(batlay));
		idle(500);
		batlay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(batlay.isFinishing());
	}

	@Test
	public void screenshotViewerShowsDotsLoadsAndCloses() throws Exception {
		Batlay batlay = open(app(31)).get();
		// Tapping the second screenshot opens the viewer at position 1 with one dot per screenshot
		// and the selected dot highlighted.
		batlay.findViewById(20016).performClick();
		Dialog dialog = batlay.dialog;
		OptionsGrid grid = (OptionsGrid) dialog.findViewById(50001);
		RadioGroup dots = (RadioGroup) dialog.findViewById(50002);
		waitForImage(31, "shot1b.png");
		assertSame(ImageCache.getImage(31, "shot1b.png"), bitmap(((ImageView) grid.getSelectedView()).getDrawable()));
		assertEquals(2, dots.getChildCount());
		assertEquals(1, dots.getCheckedRadioButtonId());
		assertEquals(DOT_ON, centerColor(((RadioButton) dots.getChildAt(1)).getButtonDrawable()));
		assertEquals(DOT_OFF, centerColor(((RadioButton) dots.getChildAt(0)).getButtonDrawable()));
		// Selecting position 0 must move the checked dot to id 0.
		grid.setSelection(0);
		idle(100);
		assertEquals(0, dots.getCheckedRadioButtonId());
		dialog.findViewById(50003).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void secondScreenshotDoesNothingForAnAppWithOne() throws Exception {
		AppInfo info = app(32);
		info.screenshots = "shot1a.png";
		Batlay batlay = open(info).get();
		// With a single screenshot the second image view opens no viewer, so dialog stays null.
		batlay.findViewById(20016).performClick();
		assertNull(batlay.dialog);
	}

	@Test
	public void leavingShowsOneFloatingIconThatReopensTheApp() throws Exception {
		// Gives access to the views added to the window manager, where the floating icon goes.
		ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		// Leaving a plain app screen while overlays are not allowed adds no window.
		open(app(40)).destroy();
		assertTrue(windowManager.getViews().isEmpty());
		ShadowSettings.setCanDrawOverlays(true);
		AppInfo info = app(41);
		info.actionType = 3;
		// the automatic download starts and shows the icon; leaving replaces it
		open(info).destroy();
		// The started service intent asks for start_type 3; exactly one window remains, and
		// tapping it clears it and reopens Batlay with adId 41 in APPINFO.
		assertEquals(3, shadowOf(context).getNextStartedService().getIntExtra("start_type", 0));
		assertEquals(1, windowManager.getViews().size());
		windowManager.getViews().get(0).performClick();
		assertTrue(windowManager.getViews().isEmpty());
		Intent reopened = shadowOf(context).getNextStartedActivity();
		assertEquals(Batlay.class.getName(), reopened.getComponent().getClassName());
		assertEquals(41, ((AppInfo) reopened.getSerializableExtra("APPINFO")).adId);
	}

	@Test
	public void preloadCachesTheIconsOfTheGivenApps() throws Exception {
		Batlay batlay = open(app(42)).get();
		waitForList(batlay);
		// Replaces the list with two apps that share icon1.png; only adId 44 is in ids, so only
		// its cache entry appears.
		batlay.updateList(new ArrayList(Arrays.asList(app(43), app(44))), true);
		// the main looper stays still, so the grid doesn't load the icons itself
		new PreloadThread(batlay, new int[] { 44 }).start();
		// Polls the cache for up to 5 s on the test thread, because it is filled off the main
		// looper.
		for (int i = 0; i < 500 && ImageCache.getImage(44, "icon1.png") == null; i++)
			Thread.sleep(10);
		assertNotNull(ImageCache.getImage(44, "icon1.png"));
		assertNull(ImageCache.getImage(43, "icon1.png"));
	}

	// Download, install, open, share and the action reports

	@Test
	public void downloadFetchesThePackageNotifiesAndOpensTheInstaller() throws Exception {
		// The package bytes are read first so the downloaded file can be compared exactly.
		final byte[] apk = Files.readAllBytes(new File("stubs/adserver/files/app1.apk").toPath());
		final CountDownLatch seen = new CountDownLatch(1);
		Batlay batlay = open(app(51)).get();
		// the package comes once the downloading notification has been seen
		server.createContext("/app1.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// Holding the response until the latch opens keeps the download running while
					// the ongoing notification is checked.
					seen.await();
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		try {
			// Download starts the service and closes the screen.
			batlay.findViewById(20004).performClick();
			assertTrue(batlay.isFinishing());
			assertEquals(3, runStartedService().getIntExtra("start_type", 0));
			assertTrue((notification(51).flags & Notification.FLAG_ONGOING_EVENT) != 0);
			seen.countDown();
			// The installer's activity start marks the end of the download.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(context).peekNextStartedActivity() != null;
				}
			});
		} finally {
			server.removeContext("/app1.apk");
		}
		// At the final path the file holds the exact bytes, and the same notification id now shows
		// the auto-cancelling finished state; both its tap and the direct start target that file.
		File file = new File(DownloadNames.getFilePath(51, "app1.apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals("下载完成", notification(51).tickerText);
		assertTrue((notification(51).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Uri.fromFile(file), shadowOf(notification(51).contentIntent).getSavedIntent().getData());
		assertInstallerOpened(file);
	}

	@Test
	public void downloadedAppInstallsAndReportsUnlessAdsId999() throws Exception {
		final List<String> reports = new Vector<String>();
		startServer();
		// Collects the query string of each report; Vector's synchronised adds make entries from
		// server threads visible to the test.
		server.createContext("/report", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reports.add(exchange.getRequestURI().getQuery());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		File file = downloaded(52);
		Batlay batlay = open(app(52)).get();
		Button install = (Button) batlay.findViewById(20013);
		// With the file present, the install button is relabelled and installs directly, and it
		// starts two report services, actions 4 and 5 for this adId with adsId 7.
		assertEquals("马上安装", install.getText().toString());
		install.performClick();
		assertEquals("下载完成", notification(52).tickerText);
		assertInstallerOpened(file);
		// Each call replays one started service, so both reports are sent.
		runStartedService();
		runStartedService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() == 2;
			}
		});
		assertTrue(reports.toString(), reports.contains("action=4&adid=52&adsid=7") && reports.contains("action=5&adid=52&adsid=7"));
		// adsId 999 installs without starting any report service.
		AppInfo unreported = app(53);
		unreported.adsId = 999;
		downloaded(53);
		open(unreported).get().findViewById(20013).performClick();
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void installedAppOpens() throws Exception {
		downloaded(54);
		ComponentName main = new ComponentName("com.example.app54", "Main");
		// Registers a launcher activity for the app's package so it counts as installed and
		// launchable, which makes the button read 打开 and open that package.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		Batlay batlay = open(app(54)).get();
		Button install = (Button) batlay.findViewById(20013);
		assertEquals("打开", install.getText().toString());
		install.performClick();
		assertEquals("com.example.app54", shadowOf(batlay).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void shareSendsTheNameAndLink() throws Exception {
		Batlay batlay = open(app(55)).get();
		batlay.findViewById(20005).performClick();
		Intent share = shadowOf(batlay).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text is the name, a space, then baseUrl plus url.
		assertEquals("应用55 http://127.0.0.1:8765/app1.apk", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}

/*
 * Detail screen for one advertised app passed in the "APPINFO" intent extra. handleAction may act
 * at once: link type 1 with action 3 or 4 installs, opens or downloads, and link type 2 opens the
 * URL in a viewer and finishes. The first page shows the app plus a grid of other apps; tapping
 * one slides in a second page for it, and back slides it out. pageState picks which AppInfo and
 * AppView the buttons act on, and a Handler receives loader callbacks and list updates as numbered
 * messages.
 */
package com.talmetec.yp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.yp.data.AppInfo;
import com.talmetec.yp.data.DownloadNames;
import com.talmetec.yp.loader.ImageLoader;
import com.talmetec.yp.options.OptionsAdapter;
import com.talmetec.yp.options.OptionsGrid;
import com.talmetec.yp.options.OptionsLayout;
import com.talmetec.yp.adapter.ListAdapter;
import com.talmetec.yp.util.ActivityUtil;
import com.talmetec.yp.ui.AppView;
import com.talmetec.yp.ui.ChoiceDialog;
import com.talmetec.yp.ui.StatusListener;
import com.talmetec.yp.helper.ImageCache;
import com.talmetec.yp.helper.ImageHelper;
import com.talmetec.yp.helper.IntentHelper;
import com.talmetec.yp.helper.LogHelper;
import com.talmetec.yp.helper.NetworkHelper;
import com.talmetec.yp.helper.NotificationHelper;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 游戏详情界面
 */
public class Batlay extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StatusListener {

	private static final String TAG = Batlay.class.getSimpleName();

	private AppView firstView;

	private AppView secondView;

	/**
	 * Replaced in onCreate by the intent extra; a missing extra finishes the activity before any
	 * view is built.
	 */
	AppInfo info = new AppInfo();

	/**
	 * Starts as an empty AppInfo so adId comparisons work before any grid item is chosen.
	 */
	private AppInfo otherInfo = new AppInfo();

	/**
	 * Only its size matters: saveViewStatus pushes one entry per page shown and goBack pops one,
	 * so a size above 1 means the second page is up.
	 */
	private Stack viewStack = new Stack();

	/** 当前显示界面，为第一、第二种状态 */
	private int pageState;

	/**
	 * currentInfo() and currentView() read pageState.
	 */
	private final int firstState = 1;

	private final int secondState = 2;

	Context context;

	/**
	 * 按钮tag：1001为安装，1002为打开
	 */
	private int installTag = 1001;

	private int openTag = 1002;

	/**
	 * goBack only slides back to the first page while this is true; it starts false.
	 */
	boolean backEnabled = false;

	ChoiceDialog dialog;

	/** 由右向左滑入的动画 */
	private TranslateAnimation slideInAnim;

	/** 向右滑出的动画 */
	private TranslateAnimation slideOutToRightAnim;

	/** 由左向右滑入的动画 */
	private TranslateAnimation slideInFromLeftAnim;

	/** 向左滑出的动画 */
	private TranslateAnimation slideOutToLeftAnim;

	/**
	 * One listener shared by all four slide animations.
	 */
	private Animation.AnimationListener animationListener = new SlideAnimationListener(this);

	private Drawable offIcon;

	private Drawable onIcon;

	GridView gridView;

	ListAdapter adapter;

	ArrayList list = new ArrayList();

	ProgressBar progressBar;

	private final int stateOne = 1;

	private final int stateTwo = 2;

	private final int stateThree = 3;

	/**
	 * Receives every numbered message sent here, such as 10004 after the grid is created, 10005
	 * with a refreshed list and 10027 for a delayed retry.
	 */
	private final Handler handler = new DetailHandler(this);

	/**
	 * Counts consecutive successful fetches that returned an empty list.
	 */
	private int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		if (DownloadNames.fullScreen)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		info = (AppInfo) this.getIntent().getSerializableExtra("APPINFO");

		if (info == null) {
			finish();
			return;
		}
		// handleAction runs before the first page is built and may finish the activity; the page
		// is still built afterwards. Animations are created last, which works because the first
		// saveViewStatus starts none while the stack is empty.
		Boot.initImportantData(context);
		handler.sendEmptyMessage(10007);
		handleAction();
		showFirstPage();
		createAnimations();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the overlay runnable again when ActivityUtil reports the overlay enabled.
		showOverlay();
	}
	
	/** 初始化动画效果 */
	private void createAnimations() {
		// Each slide moves by the view's own width over 400 ms, linearly, and keeps its end
		// position: in from right 1 to 0, out to right 0 to 1, in from left -1 to 0, out to left 0
		// to -1.
		slideInAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInAnim.setDuration(400);
		slideInAnim.setFillAfter(true);
		slideInAnim.setInterpolator(new LinearInterpolator());
		slideInAnim.setAnimationListener(animationListener);

		slideOutToRightAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideOutToRightAnim.setDuration(400);
		slideOutToRightAnim.setFillAfter(true);
		slideOutToRightAnim.setInterpolator(new LinearInterpolator());
		slideOutToRightAnim.setAnimationListener(animationListener);

		slideInFromLeftAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInFromLeftAnim.setDuration(400);
		slideInFromLeftAnim.setFillAfter(true);
		slideInFromLeftAnim.setInterpolator(new LinearInterpolator());
		slideInFromLeftAnim.setAnimationListener(animationListener);

		slideOutToLeftAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideOutToLeftAnim.setDuration(400);
		slideOutToLeftAnim.setFillAfter(true);
		slideOutToLeftAnim.setInterpolator(new LinearInterpolator());
		slideOutToLeftAnim.setAnimationListener(animationListener);
	}

	private StateListDrawable createIndicatorDrawable() {
		// The two icons are loaded once and reused by later calls.
		if (offIcon == null || onIcon == null) {
			offIcon = ImageHelper.loadDrawable(context, "indicator_off_icon.png");
			onIcon = ImageHelper.loadDrawable(context, "indicator_on_icon.png");
		}
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable picks the first matching entry, so a checked radio shows onIcon ahead
		// of the enabled entry, and an unchecked enabled one shows offIcon.
		bg.addState(new int[] { android.R.attr.state_checked }, onIcon);
		bg.addState(new int[] { android.R.attr.state_enabled }, offIcon);
		bg.addState(new int[] { android.R.attr.state_empty }, offIcon);
		bg.addState(new int[] {}, onIcon);
		return bg;
	}

	private void showFirstPage() {
		pageState = firstState;
		if (firstView == null)
			firstView = createPageView(false);
		fillView(firstView, info);
		loadImages(info.adId, 1);
		saveViewStatus(firstView);
	}

	/**
	 * Wires every button of a new page to onClick; only the first page gets the grid, its adapter
	 * over the shared list and the progress bar, and it posts 10004.
	 */
	private AppView createPageView(boolean isSecondState) {
		AppView view = new AppView(context);
		view.installButton.setOnClickListener(this);
		view.downloadButton.setOnClickListener(this);
		view.shareButton.setOnClickListener(this);
		view.refreshButton.setOnClickListener(this);
		view.expandIcon.setOnClickListener(this);
		view.descriptionView.setOnClickListener(this);
		view.screenshotOne.setOnClickListener(this);
		view.screenshotTwo.setOnClickListener(this);
		if (isSecondState) {
			view.hideGrid();
		} else {
			gridView = view.gridView;
			adapter = new ListAdapter(context, list);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			progressBar = view.progressBar;
			handler.sendEmptyMessage(10004);
		}
		return view;
	}

	private void fillView(AppView view, AppInfo info) {
		view.setName(info.name);
		view.setRating(info.rating);
		view.setSize(info.size);
		view.setVersion(info.version);
		view.setDescription(info.description);
		// When the shown app is otherInfo the description is reset to collapsed: three lines, down
		// arrow, tag false.
		if (info.adId == otherInfo.adId) {
			view.descriptionView.setLines(3);
			view.expandIcon.setImageBitmap(ImageHelper.loadBitmap(context, "phone_down.png"));
			view.descriptionView.setTag(false);
		}
		// Tags are set from currentInfo, not the info argument, so pageState must already point at
		// this page; showSecondaryInfo sets it first. A file not yet downloaded leaves the tags
		// null, which onClick treats as download.
		if (NetworkHelper.isDownloaded(currentInfo().adId, currentInfo().url)) {            //如果文件存在
			if (!IntentHelper.isInstalled(context, currentInfo().packageName)) {	         //如果没有安装
				view.installButton.setTag(installTag);
				view.downloadButton.setTag(installTag);
				view.installButton.setText("马上安装");
			} else {														//如果已经安装直接打开
				view.installButton.setTag(openTag);
				view.downloadButton.setTag(openTag);
				view.installButton.setText("打开");
			}
		}
	}

	final void refreshList() {
		new ListRefreshThread(this).start();
	}

	/**
	 * A non-empty result replaces the shared list and posts 10005 with the success flag. An empty
	 * successful fetch schedules 10027 after 3 s, up to three times in a row: empty results on
	 * tries 1, 2 and 3 each schedule one, and the fourth resets the count without one. Empty
	 * failures change nothing.
	 */
	void updateList(ArrayList list, boolean success) {
		if (list.size() > 0) {
			this.list.clear();
			this.list.addAll(list);
			Message msg = new Message();
			msg.what = 10005;
			msg.obj = success;
			handler.sendMessage(msg);
			if (success)
				retryCount = 0;
		} else {
			if (success) {
				retryCount++;
				if (retryCount <= 3) {
					handler.sendEmptyMessageDelayed(10027, 3000);
				} else {
					retryCount = 0;
				}
			}
		}
	}

	private void showSecondaryInfo(AppInfo info) {
		pageState = secondState;
		if (secondView == null)
			secondView = createPageView(true);
		// A different app replaces otherInfo and gets a freshly built, filled page; choosing the
		// same app again reuses the page without refilling.
		if (info.adId != otherInfo.adId) {
			otherInfo = info;
			secondView = createPageView(true);
			fillView(secondView, otherInfo);
		}
		loadImages(otherInfo.adId, 1);
		saveViewStatus(secondView);
	}

	// imageScope：1为全部图片，2为图标，3为截图
	void loadImages(int adid, int imageScope) {
		AppInfo info;
		AppView view;
		// The adId decides the page: a match with info goes to the first page, any other id to the
		// second; if that page is not built yet nothing loads.
		if (this.info.adId == adid) {
			info = this.info;
			view = firstView;
		} else {
			info = otherInfo;
			view = secondView;
		}
		if (view == null)
			return;
		Bitmap bitmap;
		if (imageScope == 1 || imageScope == 2) {
			bitmap = ImageCache.getIcon(info.adId, info.baseUrl, info.iconName, true,this);
			view.iconView.setImageBitmap(bitmap);
		}
		if (imageScope == 1 || imageScope == 3) {
			// Only the first two comma-separated names are used; each is shown from ImageCache if
			// present, otherwise requested from ImageLoader with this activity as listener.
			String names[] = info.screenshots.split(",");
			for (int i = 0; i < names.length; i++) {
				names[i] = names[i].trim();
				if (i == 0) {
					bitmap = ImageCache.getImage(info.adId, names[i]);
					if (bitmap != null)
						view.screenshotOne.setImageDrawable(ImageHelper.toDrawable(context, bitmap));
					else
						ImageLoader.loadImage(info.adId, info.baseUrl, names[i],this);
				}
				if (i == 1) {
					bitmap = ImageCache.getImage(info.adId, names[i]);
					if (bitmap != null)
						view.screenshotTwo.setImageDrawable(ImageHelper.toDrawable(context, bitmap));
					else
						ImageLoader.loadImage(info.adId, info.baseUrl, names[i],this);
				}
			}
		}
	}

	final AppInfo currentInfo() {
		if (pageState == firstState) {
			return this.info;
		} else {
			return otherInfo;
		}
	}

	private AppView currentView() {
		if (pageState == firstState)
			return firstView;
		else
			return secondView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; goBack chooses between returning to the first page and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goBack() {
		// With the second page up, it slides out right while the first slides in from left, but
		// only while backEnabled; otherwise the key does nothing. With one page or none the
		// activity finishes. Exceptions during the switch are swallowed.
		if (viewStack.size() > 1) {
			try {
				if (backEnabled) {
					pageState = firstState;
					viewStack.pop();
					secondView.clearFocus();
					secondView.startAnimation(slideOutToRightAnim);
					setContentView(firstView);
					firstView.requestFocus();
					firstView.startAnimation(slideInFromLeftAnim);
				}

			} catch (Exception e) {
			}
		} else {
			finish();
		}
	}

	public void saveViewStatus(View view) {
		// When a page is already showing, the first page slides out left before the new one is
		// set.
		if (viewStack.size() > 0) {
			viewStack.peek();
			firstView.clearFocus();
			firstView.startAnimation(slideOutToLeftAnim);
		}
		viewStack.push(0);
		setContentView(view);
		view.requestFocus();
		// The first page ever set appears without animation; later pages slide in from the right.
		if (viewStack.size() > 1)
			view.startAnimation(slideInAnim);
	}

	public void showOptionsDialog(String[] names, int index) {
		try {
			// The dialog is created once and kept; its content is rebuilt only for a non-empty
			// names array, otherwise the previous content is shown again.
			if (dialog == null)
				dialog = new ChoiceDialog(context);
			if (names != null && names.length > 0) {
				View view = new OptionsLayout(context);
				RadioGroup radioGroup = (RadioGroup) view
						.findViewById(50002);
				OptionsAdapter optionsAdapter = new OptionsAdapter(context, handler, currentInfo().adId, currentInfo().baseUrl, names);
				optionsAdapter.setOrientation(getResources().getConfiguration().orientation);
				OptionsGrid grid = (OptionsGrid) view.findViewById(50001);
				grid.setBackgroundColor(Color.BLACK);
				grid.setAdapter(optionsAdapter);
				grid.setSelection(index);
				ImageView close = (ImageView) view.findViewById(50003);
				close.setOnClickListener(new CloseClickListener(this));
				// Indicator dots appear only for two or more screenshots; each radio's id equals
				// its index, and the radios cannot be tapped.
				if (names.length > 1) {
					for (int i = 0; i < names.length; i++) {
						RadioButton radio = new RadioButton(context);
						radio.setId(i);
						radio.setPadding(5, 5, 5, 5);
						radio.setButtonDrawable(createIndicatorDrawable());
						radio.setClickable(false);
						radioGroup.addView(radio);
					}
				}
				grid.setOnItemSelectedListener(new IndicatorSelectedListener(this,radioGroup));
				dialog.setContentView(view);
			}
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change cancels an open screenshot dialog and, once a second page
		// exists, collapses an expanded description with id 20020 in the current content view.
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		if (secondView != null) {
			TextView t = (TextView) findViewById(20020);
			ImageView img = (ImageView) findViewById(20019);
			if (t.getTag() != null)
				if ((Boolean) t.getTag()) {
					t.setLines(3);
					img.setImageBitmap(ImageHelper.loadBitmap(this, "phone_down.png"));
					t.setTag(false);
				}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions beyond the current list size are ignored.
		if (list != null && list.size() > position) {
			AppInfo appInfo = (AppInfo) list.get(position); 
			showSecondaryInfo(appInfo);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 20005: {
			Intent intent = IntentHelper.createShareIntent(currentInfo().name,
					(currentInfo().baseUrl + currentInfo().url));
			startActivity(intent);
		}
			break;
		// Both buttons share the tag fillView set: the install tag notifies and finishes, the open
		// tag launches the app, and no tag starts the download service.
		case 20013:
		case 20004: {
			Integer tag = (Integer) view.getTag();
			if (tag != null) {
				if (tag == installTag) {
					notifyInstallComplete();
				} else if (tag == openTag){
					openApp();
				}
			} else {
				startDownload();
			}
		}
			break;
		// Each screenshot thumbnail opens the dialog at its own index; the second needs at least
		// two names.
		case 20015: {
			if (currentInfo() != null) {
				String names[] = currentInfo().screenshots.split(",");
				if (names.length > 0) {
					showOptionsDialog(names, 0);
				}
			}
		}
			break;
		case 20016: {
			if (currentInfo() != null) {
				String names[] = currentInfo().screenshots.split(",");
				if (names.length > 1) {
					showOptionsDialog(names, 1);
				}
			}
		}
			break;
		// Refresh hides the grid, shows the progress bar and empties the list before fetching on a
		// new thread.
		case 20023: {
			gridView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			list.clear();
			refreshList();
		}
			break;
		// Toggles the description between three lines and its full line count; a null tag counts
		// as collapsed, so the first tap expands.
		case 20019:
		case 20020: {
			if (currentView() != null) {
				TextView t = currentView().descriptionView;
				ImageView img = currentView().expandIcon;
				if (t.getTag() != null) {
					if ((Boolean) t.getTag()) {
						t.setLines(3);
						img.setImageBitmap(ImageHelper.loadBitmap(this, "phone_down.png"));
						t.setTag(false);
					} else {
						t.setLines(t.getLineCount());
						img.setImageBitmap(ImageHelper.loadBitmap(this, "phone_up.png"));
						t.setTag(true);
					}
				} else {
					t.setLines(t.getLineCount());
					img.setImageBitmap(ImageHelper.loadBitmap(this, "phone_up.png"));
					t.setTag(true);
				}
			}

		}
			break;
		}
	}

	@Override
	public void onErrorChanged(int id, String fileName) {
		Message msg = new Message();
		// The current app's icon name gets 10012, any other file 10011, with the file name in obj.
		if(fileName.equals(currentInfo().iconName))
			msg.what = 10012; 
		else
			msg.what = 10011;
		msg.obj = fileName;
		handler.sendMessage(msg);
	}

	@Override
	public void onStatusChanged(int index, String fileName) {
		Message msg = new Message();
		// The same split with 10002 for the icon and 10003 otherwise, carrying index in arg1.
		if(fileName.equals(currentInfo().iconName))
			msg.what = 10002; 
		else
			msg.what = 10003;
		msg.arg1 = index;
		handler.sendMessage(msg);
	}

	/** 根据类型自动下载、安装、打开应用，或打开网页 */
	private void handleAction() {
		// Link type 1 acts only for action types 3 and 4: downloaded but not installed installs,
		// installed opens, not downloaded starts the download. Link types other than 1 and 2 do
		// nothing here.
		if(info.linkType == 1) {
			if (info.actionType == 3 || info.actionType == 4) {
				if (NetworkHelper.isDownloaded(info.adId , info.url)) {
					if (!IntentHelper.isInstalled(context, info.packageName)) {
						showOverlay();
						notifyInstallComplete();
					} else {
						openApp();
					}
				} else {
					showOverlay();
					startDownload();
				}
			}
		} else if(info.linkType == 2) {
			// Link type 2 views the trimmed URL and finishes either way.
			Uri webUrl = Uri.parse(info.url.trim());
			Intent intent = null;
			if (null != webUrl)
				intent = new Intent(Intent.ACTION_VIEW, webUrl);
			else
				LogHelper.log(Batlay.TAG, "qa error!!");
			if (null != intent) {
				startActivity(intent);
			}
			finish();
		}
	}

	/** 下载完成后发出安装通知并启动安装 */
	private void notifyInstallComplete() {
		AppInfo itemInfo = currentInfo();
		NotificationHelper.notifyInstall(context, itemInfo);
		// An adsId of 999 skips the two action reports; otherwise actions 4 and 5 go to the
		// download service before finishing.
		if (itemInfo.adsId != 999) {
			sendAction(4);
			sendAction(5);
		}
		this.finish();
	}
	
	/** 启动下载服务 */
	private void startDownload() {
		NotificationHelper.cancel(context, currentInfo().adId);
		// Clears any notification for this app, then hands the current AppInfo to DownloadService
		// with start_type 3 and closes the screen.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("start_type", 3);
		intent.putExtra("APPINFO", currentInfo());
		startService(intent);
		this.finish();
	}
	
	/** 打开程序用 */
	private void openApp() {
		NotificationHelper.cancel(context, currentInfo().adId);
		// If launching fails, a toast says so and the activity stays open.
		try {
			context.startActivity(IntentHelper.getLaunchIntent(context,currentInfo().packageName));
			Batlay.this.finish();
		} catch (Exception e) {
			Toast.makeText(context, "无法打开该应用", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendAction(int actionId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("start_type", 8);
		intent.putExtra("ACTIONID", actionId);
		// The ids come from info, not currentInfo.
		intent.putExtra("ADID",info.adId);
		intent.putExtra("ADSID",info.adsId);
		this.startService(intent);
	}

	private void showOverlay() {
		// The runnable is posted to the UI thread only when ActivityUtil reports the overlay
		// enabled.
		if(ActivityUtil.isOverlayEnabled()) {
			this.runOnUiThread(new OverlayRunnable(this));
		}
	}

	private void startPreload(int[] ids) {
		new PreloadThread(this, ids).start();
	}

}

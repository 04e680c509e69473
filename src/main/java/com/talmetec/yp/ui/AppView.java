/*
 * Builds the detail screen in code as a vertical LinearLayout. A scrolling upper part holds the
 * icon, name, rating, size and version with an install button, then two screenshots, a three-line
 * description with an expand icon, and a row of download, share and refresh buttons. A progress
 * bar and a four-column grid sit below the scroll. Controls that need listeners or later content
 * are public final fields, while the plain text views are reached through setters.
 */
package com.talmetec.yp.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmetec.yp.helper.ImageHelper;

/** 详情界面：应用信息、截图、简介、按钮和推荐应用 */
public class AppView extends LinearLayout {

	public final ImageView iconView;

	public final Button installButton;

	public final ImageView screenshotOne;

	public final ImageView screenshotTwo;

	public final TextView descriptionView;

	public final ImageView expandIcon;

	public final Button downloadButton;

	public final Button shareButton;

	public final Button refreshButton;

	public final ProgressBar progressBar;

	public final GridView gridView;

	private final TextView nameView;

	private final RatingBar ratingBar;

	private final TextView sizeView;

	private final TextView versionView;

	public AppView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// 推荐应用以上的部分可以滚动
		ScrollView scroll = new ScrollView(context);
		// Height 0 with weight 1 makes the scroll take only the height the progress bar and grid
		// leave, so the grid stays in view below it.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout details = new LinearLayout(context);
		details.setOrientation(VERTICAL);
		scroll.addView(details);
		LinearLayout header = row(details);
		iconView = new ImageView(context);
		header.addView(iconView, new LayoutParams(72, 72));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		// Width 0 with weight 1 lets the text column fill the row between the icon and the install
		// button.
		header.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		nameView = new TextView(context);
		texts.addView(nameView);
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		texts.addView(ratingBar);
		sizeView = new TextView(context);
		texts.addView(sizeView);
		versionView = new TextView(context);
		texts.addView(versionView);
		// Fixed ids let the screen and tests find controls with findViewById, for example 20013
		// for the install button.
		installButton = button(header, 20013, "免费下载");

		LinearLayout screenshots = row(details);
		screenshotOne = new ImageView(context);
		screenshotOne.setId(20015);
		// Each screenshot takes half the row width at a fixed height of 160 pixels.
		screenshots.addView(screenshotOne, new LayoutParams(0, 160, 1));
		screenshotTwo = new ImageView(context);
		screenshotTwo.setId(20016);
		screenshots.addView(screenshotTwo, new LayoutParams(0, 160, 1));

		LinearLayout description = row(details);
		descriptionView = new TextView(context);
		descriptionView.setId(20020);
		descriptionView.setLines(3);
		description.addView(descriptionView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		expandIcon = new ImageView(context);
		expandIcon.setId(20019);
		// The expand icon image comes from the assets folder and is null if the file is missing.
		expandIcon.setImageBitmap(ImageHelper.loadBitmap(context, "phone_down.png"));
		description.addView(expandIcon);

		LinearLayout buttons = row(details);
		downloadButton = button(buttons, 20004, "下载");
		shareButton = button(buttons, 20005, "分享");
		refreshButton = button(buttons, 20023, "换一批");
		progressBar = new ProgressBar(context);
		addView(progressBar);
		gridView = new GridView(context);
		// Added with default params, the grid spans the width and wraps its content height.
		gridView.setNumColumns(4);
		addView(gridView);
	}

	/**
	 * Rows use the default horizontal orientation and are appended to the parent in call order.
	 */
	private LinearLayout row(LinearLayout parent) {
		LinearLayout row = new LinearLayout(getContext());
		parent.addView(row);
		return row;
	}

	private Button button(LinearLayout parent, int id, String text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		parent.addView(button);
		return button;
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setRating(float rating) {
		ratingBar.setRating(rating);
	}

	public void setSize(String size) {
		// The labels come before the raw value, so size "3M" shows as 大小：3M.
		sizeView.setText("大小：" + size);
	}

	public void setVersion(String version) {
		versionView.setText("版本：" + version);
	}

	public void setDescription(String description) {
		descriptionView.setText(description);
	}

	/**
	 * Collapses the whole recommendation area at once, which leaves its space to the scroll.
	 */
	public void hideGrid() {
		gridView.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
}

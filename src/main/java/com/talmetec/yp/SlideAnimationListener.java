/*
 * Sets batlay.backEnabled to false when an animation starts and to true when it ends, and leaves
 * it alone on repeat.
 */
package com.talmetec.yp;

import android.view.animation.Animation;

/** 页面滑动期间不响应返回键 */
class SlideAnimationListener implements Animation.AnimationListener {

	private final Batlay batlay;

	SlideAnimationListener(Batlay batlay) {
		this.batlay = batlay;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		batlay.backEnabled = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		batlay.backEnabled = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

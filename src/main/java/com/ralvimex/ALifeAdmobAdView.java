/*
 * Wraps the ad view so it fades in and out. Show makes it visible and fades in, and Hide fades
 * out. Every animation started through startAnimation reports back to this object, and
 * onAnimationEnd sets the view GONE only when the last request was to hide. The constructor throws
 * ClassCastException unless the activity is an ALifeUtils_UnityAdmobActivity, and the layout
 * params always place the view full width at top centre.
 */
package com.ralvimex;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.admob.android.ads.AdView;

public class ALifeAdmobAdView extends AdView implements Animation.AnimationListener {
	public static void pause() {
		Log.i("ALifeAdmobAdView", "Hello Message");
	}

	@SuppressWarnings("deprecation")
	public ALifeAdmobAdView(Activity activity) {
		super(activity);
		m_activity = (ALifeUtils_UnityAdmobActivity) activity;
	}

	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		return adParams;
	}

	public void Show() {
		setVisibility(AdView.VISIBLE);
		startFadeInAnimation();
	}

	public void Hide() {
		startFadeOutAnimation();
	}

	public void startFadeInAnimation() {
		startFadeInAnimation(1000);
	}

	public void startFadeOutAnimation() {
		startFadeOutAnimation(1000);
	}

	public void startFadeInAnimation(int milliSecond) {
		AlphaAnimation ani_t = new AlphaAnimation(0, 1);
		ani_t.setDuration(milliSecond);
		startAnimation(ani_t);
		// The flag is set as soon as the fade starts, and onAnimationEnd reads it later to decide
		// whether to remove the view from layout.
		m_isShown = true;
	}

	public void startFadeOutAnimation(int milliSecond) {
		AlphaAnimation ani_t = new AlphaAnimation(1, 0);
		ani_t.setDuration(milliSecond);
		startAnimation(ani_t);
		m_isShown = false;
	}

	@Override
	public void startAnimation(Animation animation) {
		// Registering the listener here means fades from either start method, and any animation a
		// caller passes in, end in onAnimationEnd.
		animation.setAnimationListener(this);
		super.startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd();
		if(!m_isShown)
			setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private boolean m_isShown = false;
	public FrameLayout m_parentLayout = null;
	public ALifeUtils_UnityAdmobActivity m_activity;
}

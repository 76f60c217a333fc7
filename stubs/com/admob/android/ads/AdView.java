/*
 * Stand-in for the ad service's banner view (the ad service is not rebuilt here). No ad is ever
 * served: once a listener is set, the view answers onFailedToReceiveAd, posted after a delay as an
 * answer from the network would be. It draws only the background that it is given, at a
 * banner's height, so that a shown ad shows.
 */
package com.admob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	/** How long the ad service takes to answer. */
	static final long ANSWER_DELAY_MILLIS = 2000;
	static final int BANNER_HEIGHT_DP = 50;

	public AdView(Activity activity) {
		super(activity);
	}

	/** Keywords and text colours would shape a served ad; none is served. */
	public void setKeywords(String keywords) {
	}

	public void setPrimaryTextColor(int color) {
	}

	public void setSecondaryTextColor(int color) {
	}

	public void setAdListener(final AdListener listener) {
		// Each call posts one failure after two seconds; the real AdView requests an ad.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(AdView.this);
			}
		}, ANSWER_DELAY_MILLIS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}

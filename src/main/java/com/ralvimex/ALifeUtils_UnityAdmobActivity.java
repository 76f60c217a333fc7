/*
 * Unity player activity that lets game code show, hide and reposition an AdMob banner, and log
 * play events to an AppStatManager. Each public show, hide or move method only posts a Runnable to
 * m_handler and returns, so the view work runs later on the handler's thread. Showing creates the
 * AdView on first use inside a FrameLayout that onCreate adds. Hiding fades the view out, and the
 * view is discarded once it is GONE and the ad service has answered, whichever of the two happens
 * last. onCreate and onDestroy log start and quit events.
 */
package com.ralvimex;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.ralvimex.appstat.manager.AppStatManager;
import com.unity3d.player.UnityPlayerActivity;

public class ALifeUtils_UnityAdmobActivity extends UnityPlayerActivity implements Animation.AnimationListener, AdListener {

	private AppStatManager m_mgrAppStat;

	enum SupportedResolution {
		Resolution1024x768, Resolution1024x600, Resolution800x480, Resolution480x320, Resolution320x240, Resolution320x240_480320Resource
	}

	/**
	 * Buckets the display by width first. At least 1024 wide gives 1024x768 when the height is at
	 * least 768, and 800x480 otherwise. Narrower widths pass 800 and 480 thresholds, and anything
	 * below 480 gives the 320x240_480320Resource value. For example, a 1024x600 display returns
	 * Resolution800x480.
	 */
	protected SupportedResolution FindBestFitResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels >= 1024 ? 
				(dm.heightPixels >= 768 ? SupportedResolution.Resolution1024x768 : SupportedResolution.Resolution800x480) : 
					(dm.widthPixels >= 800 ? SupportedResolution.Resolution800x480 : (dm.widthPixels >= 480 ? SupportedResolution.Resolution480x320 : SupportedResolution.Resolution320x240_480320Resource));
	}

	private AdView adView = null;

	enum Mode {
		TopCenter, BottomRight
	}

	Mode m_mode;
	
	/**
	 * Builds wrap-content params for the container from m_mode. TopCenter adds a top margin chosen
	 * by resolution, and BottomRight pins the container to the bottom-right corner. A null mode,
	 * the state until a move runnable has run, falls back to top centre with no margin.
	 */
	private LayoutParams GetLayoutParams() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(m_mode == Mode.TopCenter) {
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			SupportedResolution currentResolution_t = FindBestFitResolution();
			// Margins are in pixels: 800x480 gets 53, 480x320 gets 46, and every other bucket,
			// including 1024x768, gets 24.
			if (currentResolution_t == SupportedResolution.Resolution800x480)
				layoutParams.topMargin = 53;
			else if (currentResolution_t == SupportedResolution.Resolution480x320)
				layoutParams.topMargin = 46;
			else
				layoutParams.topMargin = 24;
		}
		else if(m_mode == Mode.BottomRight) {
			layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		}
		else {
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}
		return layoutParams;
	}

	private FrameLayout layout;
	final Handler m_handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SecureUtil needs a context before GetAndroidUniqueID can return the real ANDROID_ID
		// instead of its fallback text.
		SecureUtil.SetContext(getApplicationContext());
		
		m_mgrAppStat = new AppStatManager(true, false);
		AppStatManager.SetContext(getApplicationContext());
		m_mgrAppStat.GetDeviceIDFromFile();
		m_mgrAppStat.sendCacheToServer();
		// The ad view is later added inside this container, so moving the container moves the ad
		// with it.
		layout = new FrameLayout(this);
		LayoutParams layoutParams = GetLayoutParams();
		addContentView(layout, layoutParams);
		
		m_currentActivity = this;

		SendAppStatRequest_StartApp();
	}

	@Override
	protected void onDestroy() {
		SendAppStatRequest_QuitApp();
		super.onDestroy();
	}

	boolean show = false;
	/**
	 * Any of the four AdListener callbacks sets this, and creating a new AdView resets it.
	 * onAnimationEnd discards the view only once it is true.
	 */
	boolean isReceivedAdsResponse = false;

	final Runnable mShowAdmob = new Runnable() {
		public void run() {
			// The first show, or one after the view was discarded, creates a fresh AdView with a
			// black background and light text. It adds the view full width at the top of the
			// container and registers this activity for its ad responses.
			if(null == adView) {
				isReceivedAdsResponse = false;
				adView = new AdView(m_currentActivity);
				adView.setKeywords("android game mobile phone robot");
				adView.setBackgroundColor(Color.BLACK);
				adView.setPrimaryTextColor(Color.WHITE);
				adView.setSecondaryTextColor(Color.LTGRAY);
				FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				layout.addView(adView, adParams);
				adView.setVisibility(View.VISIBLE);
				adView.setAdListener(m_currentActivity);
			}
			else {
				// hidden before the ad service answered, so the view was kept
				adView.setVisibility(View.VISIBLE);
			}
		}
	};

	final Runnable mHideAdmob = new Runnable() {
		public void run() {
			if(null != adView) {
				// One-second fade to transparent; this activity's onAnimationEnd then sets the
				// view GONE and may discard it.
				AlphaAnimation ani_t = new AlphaAnimation(1, 0);
				ani_t.setDuration(1000);
				ani_t.setAnimationListener(m_currentActivity);
				adView.startAnimation(ani_t);
			}
		}
	};

	final Runnable mUpdateViewOnTopCenter = new Runnable() {
		public void run() {
			m_mode = Mode.TopCenter;
			layout.setLayoutParams(GetLayoutParams());
		}
	};

	final Runnable mUpdateViewOnBottomRight = new Runnable() {
		public void run() {
			m_mode = Mode.BottomRight;
			layout.setLayoutParams(GetLayoutParams());
		}
	};

	final Runnable mUpdateViewOutOfScreen = new Runnable() {
		public void run() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			// A top margin equal to the display height pushes the container, and the ad with it,
			// just below the visible screen without changing visibility.
			layoutParams.topMargin = dm.heightPixels;
			layout.setLayoutParams(layoutParams);
		}
	};

	private ALifeUtils_UnityAdmobActivity  m_currentActivity;

	/**
	 * Returns an empty string at once; the view changes only when the handler runs the posted
	 * runnable.
	 */
	public String ShowAds() {
		m_handler.post(mShowAdmob);
		return "";
	}

	public String HideAds() {
		m_handler.post(mHideAdmob);
		return "";
	}

	public String ShowAdsAtTopCenter() {
		m_handler.post(mUpdateViewOnTopCenter);
		return "";
	}

	public String ShowAdsAtBottomRight() {
		m_handler.post(mUpdateViewOnBottomRight);
		return "";
	}

	public void MoveLayoutOutOfScreen() {
		m_handler.post(mUpdateViewOutOfScreen);
	}

	/*
	 * AppStat Functions (BEGIN)
	 */
	public String SendAppStatRequest_StartApp() {
		// Every logging method in this block passes a fixed event name and level text to logEvent
		// and returns an empty string. App start and quit use level "0".
		m_mgrAppStat.logEvent("Start App", "0");
		return "";
	}

	public String SendAppStatRequest_QuitApp() {
		m_mgrAppStat.logEvent("Quit App", "0");
		return "";
	}

	public String SendAppStatRequest_StartSingleLevel1() {
		m_mgrAppStat.logEvent("Start Single Level", "1");
		return "";
	}

	public String SendAppStatRequest_EndSingleLevel1() {
		m_mgrAppStat.logEvent("End Single Level", "1");
		return "";
	}

	public String SendAppStatRequest_StartSingleLevel2() {
		m_mgrAppStat.logEvent("Start Single Level", "2");
		return "";
	}

	public String SendAppStatRequest_EndSingleLevel2() {
		m_mgrAppStat.logEvent("End Single Level", "2");
		return "";
	}

	public String SendAppStatRequest_StartSingleLevel3() {
		m_mgrAppStat.logEvent("Start Single Level", "3");
		return "";
	}

	public String SendAppStatRequest_EndSingleLevel3() {
		m_mgrAppStat.logEvent("End Single Level", "3");
		return "";
	}

	public String SendAppStatRequest_StartSingleLevel4() {
		m_mgrAppStat.logEvent("Start Single Level", "4");
		return "";
	}

	public String SendAppStatRequest_EndSingleLevel4() {
		m_mgrAppStat.logEvent("End Single Level", "4");
		return "";
	}

	public String SendAppStatRequest_StartBattleLevel1() {
		m_mgrAppStat.logEvent("Start Battle Level", "1");
		return "";
	}

	public String SendAppStatRequest_EndBattleLevel1() {
		m_mgrAppStat.logEvent("End Battle Level", "1");
		return "";
	}

	public String SendAppStatRequest_StartBattleLevel2() {
		m_mgrAppStat.logEvent("Start Battle Level", "2");
		return "";
	}

	public String SendAppStatRequest_EndBattleLevel2() {
		m_mgrAppStat.logEvent("End Battle Level", "2");
		return "";
	}

	public String SendAppStatRequest_StartBattleLevel3() {
		m_mgrAppStat.logEvent("Start Battle Level", "3");
		return "";
	}

	public String SendAppStatRequest_EndBattleLevel3() {
		m_mgrAppStat.logEvent("End Battle Level", "3");
		return "";
	}

	public String SendAppStatRequest_StartBattleLevel4() {
		m_mgrAppStat.logEvent("Start Battle Level", "4");
		return "";
	}

	public String SendAppStatRequest_EndBattleLevel4() {
		m_mgrAppStat.logEvent("End Battle Level", "4");
		return "";
	}
	/*
	 * AppStat Functions (END)
	 */

	public String GetAppVersionName() {
		// Falls back to an empty string if the package manager cannot find this package.
		String versionName_t = "";
		try {
			versionName_t = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName_t;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view is hidden in every case. It is removed from the container and released only if
		// the ad service has already answered. Otherwise it stays so the next show can reuse it,
		// and a later ad callback removes it.
		adView.setVisibility(View.GONE);
		if (isReceivedAdsResponse)
		{
			layout.removeAllViews();
			adView = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onFailedToReceiveAd(AdView arg0) {
		// An answer that arrives after the view was hidden finishes the deferred removal; while
		// the view is still visible, only the flag is set.
		isReceivedAdsResponse = true;
		if (View.GONE == arg0.getVisibility())
		{
	 	   layout.removeAllViews();
		   adView = null;
		}
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView view) {
		isReceivedAdsResponse = true;
		if (View.GONE == view.getVisibility())
		{
	 	   layout.removeAllViews();
		   // adView is cleared only when the callback came from the view it holds; the container
		   // is emptied either way.
		   if (view == adView)
			   adView = null;
		}
	}

	@Override
	public void onReceiveAd(AdView view) {
		isReceivedAdsResponse = true;
		if (View.GONE == view.getVisibility())
		{
	 	   layout.removeAllViews();
		   if (view == adView)
			   adView = null;
		}
	}

	@Override
	public void onReceiveRefreshedAd(AdView view) {
		isReceivedAdsResponse = true;
		if (View.GONE == view.getVisibility())
		{
	 	   layout.removeAllViews();
		   if (view == adView)
			   adView = null;
		}
	}
}

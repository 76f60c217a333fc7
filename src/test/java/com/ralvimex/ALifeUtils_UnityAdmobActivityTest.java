/*
 * Drives the activity under Robolectric to check its event logging, the life of its ad views and
 * where its ads layout is placed. Before each test the cached UserDatabaseController singleton is
 * cleared and a fresh activity is built and set up, so the only row present at the start is the
 * one that start-up writes. Event checks read that cache through TestSupport.cachedEvents. View
 * checks advance the main looper with idle, so that posted delays and fades finish, then read the
 * first child of the content frame, which holds the ad views.
 */
package com.ralvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ALifeUtils_UnityAdmobActivityTest {
	ActivityController<ALifeUtils_UnityAdmobActivity> controller;
	ALifeUtils_UnityAdmobActivity activity;

	@Before
	public void launch() throws Exception {
		// Must run before the activity is built, or start-up would reuse the controller that an
		// earlier test left in the static field.
		TestSupport.resetCache();
		controller = Robolectric.buildActivity(ALifeUtils_UnityAdmobActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startUpLogsStartAppAndGivesTheVersionName() {
		// setup() has already run onCreate, so exactly one row exists: the start event, with value
		// 0.
		assertEquals(List.of("Start App=0"), TestSupport.cachedEvents(activity));
		assertEquals("1.0.1", activity.GetAppVersionName());
	}

	@Test
	public void levelBattleAndQuitEventsAreLoggedWithTypeAndValue() throws Exception {
		List<String> expected = new ArrayList<String>(List.of("Start App=0"));
		// Two modes times four levels times two edges gives sixteen calls, each adding one row in
		// call order. For example, Battle, level 3, End calls SendAppStatRequest_EndBattleLevel3
		// and expects "End Battle Level=3".
		for (String mode : new String[] { "Single", "Battle" }) {
			for (int level = 1; level <= 4; level++) {
				for (String edge : new String[] { "Start", "End" }) {
					// The Unity player calls these methods by name.
					Method send = activity.getClass().getMethod("SendAppStatRequest_" + edge + mode + "Level" + level);
					// Each send method returns an empty string, not void, so invoke gives back "".
					assertEquals("", send.invoke(activity));
					expected.add(edge + " " + mode + " Level=" + level);
				}
			}
		}
		// Destroying the activity appends the quit row after the sixteen level rows.
		controller.destroy();
		expected.add("Quit App=0");
		assertEquals(expected, TestSupport.cachedEvents(activity));
	}

	ViewGroup adsLayout() {
		// Relies on the ads layout being the first child of the content frame.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle(long millis) {
		// Runs main-looper tasks due within the given time, so delayed posts and fades complete
		// without real waiting.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void hiddenAdIsFreedOnceTheAdServiceHasAnswered() {
		activity.ShowAds();
		idle(3000);
		View first = adsLayout().getChildAt(0);
		assertEquals(View.VISIBLE, first.getVisibility());
		activity.HideAds();
		idle(2000);
		// Two seconds after hiding, the layout holds no ad views at all.
		assertEquals(0, adsLayout().getChildCount());

		activity.ShowAds();
		idle(0);
		// A second ShowAds builds a new view instead of reusing the freed one.
		assertNotSame(first, adsLayout().getChildAt(0));
		// The fade ends before the ad service answers; the answer then frees the view.
		activity.HideAds();
		idle(1500);
		// At 1500 ms the fade is over and the view is GONE but still attached. At 2500 ms in total
		// the answer has come and the view is removed.
		assertEquals(View.GONE, adsLayout().getChildAt(0).getVisibility());
		idle(1000);
		assertEquals(0, adsLayout().getChildCount());
		activity.ShowAds();
		idle(0);
		assertEquals(1, adsLayout().getChildCount());
		// Hidden and shown again before the answer: the view shows, and the answer keeps it.
		activity.HideAds();
		idle(1500);
		activity.ShowAds();
		idle(1000);
		// Shown again inside that window, the view ends up visible.
		assertEquals(View.VISIBLE, adsLayout().getChildAt(0).getVisibility());
	}

	@Test
	public void adsLayoutMovesToEachPositionAndOutOfTheScreen() {
		activity.ShowAds();
		activity.ShowAdsAtBottomRight();
		idle(100);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adsLayout().getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params.gravity);
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		activity.MoveLayoutOutOfScreen();
		idle(100);
		// Moving out puts the layout's top at or below the screen height that was read before the
		// move.
		assertTrue(adsLayout().getTop() >= screenHeight);
		activity.ShowAdsAtTopCenter();
		idle(100);
		params = (FrameLayout.LayoutParams) adsLayout().getLayoutParams();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
		// The default screen is 320 pixels wide, which takes the smallest margin.
		assertEquals(24, adsLayout().getTop());
	}

	@Test
	public void admobAdViewFadesOutToGoneAndInToVisible() {
		// Built and added on its own, outside the ads layout, so only the view's own fade is
		// exercised.
		ALifeAdmobAdView view = new ALifeAdmobAdView(activity);
		activity.addContentView(view, view.getLayoutParams());
		view.Hide();
		idle(2000);
		assertEquals(View.GONE, view.getVisibility());
		view.Show();
		idle(2000);
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}

package com.ralvimex;

import static com.ralvimex.TestSupport.cachedEvents;
import static com.ralvimex.TestSupport.waitFor;

import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

import com.ralvimex.appstat.manager.AppStatManager;

import java.io.DataInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the plug-in: does the Unity player's part and no more. It gives the device an
 * ANDROID_ID, launches the activity, calls it by name as the game does, closes it, launches it
 * again so that start-up syncs the cache with the AppStat server, and prints what the game gets
 * back. Surefire's default run skips it; the README's start command runs it beside the AppStat
 * server stand-in, which the JVM's http.proxyHost and http.proxyPort point at.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerHost {
	ALifeUtils_UnityAdmobActivity game;

	/**
	 * Calls a no-argument method by name and idles the looper for millis. It then prints the
	 * result and the ads layout's position and child count.
	 */
	void call(String method, long millis) throws Exception {
		Object result = game.getClass().getMethod(method).invoke(game);
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		ViewGroup ads = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// invoke returns null for a void method.
		System.out.println(method + " -> " + (result == null ? "(void)" : "\"" + result + "\"") + ", ads layout at "
				+ ads.getLeft() + "," + ads.getTop() + " holds " + ads.getChildCount() + " ad view(s)");
	}

	@Test
	public void play() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The AppStat requests carry this ANDROID_ID as the UDID.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "8f3c2a1b9d7e6f50");
		ActivityController<ALifeUtils_UnityAdmobActivity> first = Robolectric.buildActivity(ALifeUtils_UnityAdmobActivity.class).setup();
		game = first.get();
		call("GetAppVersionName", 0);
		// 3000 ms lets the ad service answer. 2000 ms after HideAds covers the fade.
		call("ShowAds", 3000);
		call("ShowAdsAtBottomRight", 100);
		call("MoveLayoutOutOfScreen", 100);
		call("ShowAdsAtTopCenter", 100);
		call("HideAds", 2000);
		for (String mode : new String[] { "Single", "Battle" }) {
			for (int level = 1; level <= 4; level++) {
				call("SendAppStatRequest_Start" + mode + "Level" + level, 0);
				call("SendAppStatRequest_End" + mode + "Level" + level, 0);
			}
		}
		System.out.println("Events cached: " + cachedEvents(context));
		// Going through the whole lifecycle down to destroy caches Quit App before the second
		// launch.
		first.pause().stop().destroy();

		// Rows of the sync's own second are kept until the next start.
		Thread.sleep(1100);
		Robolectric.buildActivity(ALifeUtils_UnityAdmobActivity.class).setup();
		// The second start sends the cached rows and deletes them, which leaves only its own Start
		// App row.
		waitFor(() -> cachedEvents(context).equals(List.of("Start App=0")));
		// The device ID from the server is stored as a big-endian int.
		try (DataInputStream in = new DataInputStream(context.openFileInput(AppStatManager.CACHEDDATAPATH))) {
			System.out.println("Synced; device ID from the AppStat server: " + in.readInt());
		}
		System.out.println("Events cached: " + cachedEvents(context));
	}
}

/*
 * Checks AppStatManager's sync with a local AppStatServer and its device ID file. Before each test
 * the cache singleton is cleared, ANDROID_ID is set and the server starts on a free port, with the
 * HTTP proxy properties pointing at it. After each test the properties are cleared and the server
 * stops. The server keeps each event it receives as a line of text in server.events, which the
 * tests match by prefix and suffix.
 */
package com.ralvimex.appstat.manager;

import static com.ralvimex.TestSupport.cachedEvents;
import static com.ralvimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.ralvimex.ALifeUtils_UnityAdmobActivity;
import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.Network.HTTP.NetworkManager;
import com.ralvimex.TestSupport;
import com.ralvimex.appstat.util.BinaryUtil;

import appstatserver.AppStatServer;

import java.io.DataInputStream;
import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStatManagerTest {
	Context context = RuntimeEnvironment.getApplication();
	AppStatServer server;

	@Before
	public void startServer() throws Exception {
		TestSupport.resetCache();
		// This ID appears as the UDID in the server's log lines.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		server = new AppStatServer(0);
		// Both AppStat URLs reach the stand-in through the JVM's proxy setting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void startUpSyncsThePreviousSessionAndStoresTheGivenDeviceID() throws Exception {
		ActivityController<ALifeUtils_UnityAdmobActivity> first = Robolectric.buildActivity(ALifeUtils_UnityAdmobActivity.class).setup();
		// Adds a level row to the cache of the first session.
		first.get().SendAppStatRequest_StartBattleLevel2();
		first.pause().stop().destroy();
		// Rows of the sync's own second are kept.
		Thread.sleep(1100);
		Robolectric.buildActivity(ALifeUtils_UnityAdmobActivity.class).setup();
		// The second start-up sends the earlier rows and deletes them, leaving only its own start
		// row.
		waitFor(() -> cachedEvents(context).equals(List.of("Start App=0")));

		// The first session's rows reached the server oldest first.
		assertEquals(3, server.events.size());
		assertTrue(server.events.get(0).startsWith("event \"Start App\" = \"0\" at "));
		assertTrue(server.events.get(1).startsWith("event \"Start Battle Level\" = \"2\" at "));
		// The first start had no rows and sent nothing, so no device ID was read at the second.
		assertTrue(server.events.get(2).endsWith(
				" from device 0 (UDID 0123456789abcdef, game iSink U 1.0.1, SKU 620)"));
		try (DataInputStream in = new DataInputStream(context.openFileInput(AppStatManager.CACHEDDATAPATH))) {
			// The file holds the device ID the server returned, as a four-byte big-endian int.
			assertEquals(1, in.readInt());
		}
		AppStatManager next = new AppStatManager(true, false);
		// A new manager reads the stored ID back from the file.
		next.GetDeviceIDFromFile();
		assertEquals(1, next.deviceID);
	}

	@Test
	public void anErrorCodeKeepsTheRows() throws Exception {
		AppStatManager.SetContext(context);
		AppStatManager manager = new AppStatManager(true, false);
		// An empty type and value; the server's answer to this row leaves it in the cache.
		manager.logEvent("", "");
		// Waits past the row's second so the sync includes it.
		Thread.sleep(1100);
		manager.sendCacheToServer();
		waitFor(() -> manager.manager.GetState() == NetworkManager.NetworkManagerState.Stopped);
		assertEquals(List.of("="), cachedEvents(context));
		// The device ID from the server's answer is still set, even though the rows were kept.
		assertEquals(1, manager.deviceID);
	}

	@Test
	public void aZeroDeviceIDIsNotWritten() {
		AppStatManager.SetContext(context);
		// With false as the first argument, the manager's NetworkManager does not use encryption.
		AppStatManager manager = new AppStatManager(false, false);
		assertFalse(manager.manager.IsUsingEncryption());
		Vector<byte[]> data = new Vector<byte[]>(List.of(BinaryUtil.intToByteArray(0)));
		// Calls the callback directly, without any network traffic.
		manager.didReceiveData(new Vector<GCEvent>(List.of(
				new GCEvent(null, true, null, "DEVICE_INFO_RESPONSE", data, new Vector<String>()))));
		// A device ID of 0 leaves no file.
		assertFalse(new File(context.getFilesDir(), AppStatManager.CACHEDDATAPATH).exists());
	}
}

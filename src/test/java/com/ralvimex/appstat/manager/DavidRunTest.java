/*
 * Writes device ID 77 into the cache file, runs DavidRun through its host, and checks that it logs
 * a single Tmp row and that an AppStatManager reads 77 back from the file.
 */
package com.ralvimex.appstat.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvimex.DavidRunHost;
import com.ralvimex.TestSupport;
import com.ralvimex.appstat.util.BinaryUtil;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DavidRunTest {
	@Test
	public void davidRunLogsTmpAndItsManagerReadsTheStoredDeviceID() throws Exception {
		TestSupport.resetCache();
		Context context = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = context.openFileOutput(AppStatManager.CACHEDDATAPATH, Context.MODE_PRIVATE)) {
			// Four big-endian bytes, the same layout that readInt and GetDeviceIDFromFile read.
			out.write(BinaryUtil.intToByteArray(77));
		}
		// Called as a plain method inside this test's Robolectric run; it sets AppStatManager's
		// context before main.
		new DavidRunHost().run();
		assertEquals(List.of("Tmp=Tmp"), TestSupport.cachedEvents(context));
		AppStatManager manager = new AppStatManager(true, true);
		manager.GetDeviceIDFromFile();
		assertEquals(77, manager.deviceID);
	}
}

package com.ralvimex;

import com.ralvimex.appstat.manager.AppStatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs DavidRun's main in the Android runtime, doing the runtime's part and no more: it hands the
 * application's context to AppStatManager, then calls main. Surefire's default run skips it; the
 * README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DavidRunHost {
	@Test
	public void run() {
		// The context is set before main because main caches an event on the device.
		AppStatManager.SetContext(RuntimeEnvironment.getApplication());
		DavidRun.main(new String[0]);
	}
}

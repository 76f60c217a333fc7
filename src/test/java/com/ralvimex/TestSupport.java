package com.ralvimex;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Robolectric keeps static fields across tests: each test starts with a fresh cache. */
public class TestSupport {
	/**
	 * Clears UserDatabaseController's static _instance field by reflection.
	 */
	public static void resetCache() throws Exception {
		Field instance = UserDatabaseController.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The cached events as "type=value", oldest first. */
	public static List<String> cachedEvents(Context context) {
		List<String> events = new ArrayList<String>();
		for (Vector<String> record : UserDatabaseController.getInstance(context).GetAllRecords()) {
			// Column 2 holds the event type and column 3 its value.
			events.add(record.get(2) + "=" + record.get(3));
		}
		return events;
	}

	/** Waits up to ten seconds for another thread's work. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 polls with 100 ms between them give ten seconds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// The condition is checked once more after the last sleep, and the test fails if it still
		// does not hold.
		assertTrue(done.getAsBoolean());
	}
}

/*
 * Checks UserDatabaseController's row layout, logging and deletion, and DatabaseHelper's copy of a
 * database file into the app's files. Rows read back as string vectors in column order: id,
 * timestamp, type, value, and a fifth column equal to the timestamp.
 */
package com.ralvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseControllerTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void recordsAreReadInColumnOrderAndDeletedByTimeOrAll() {
		// A database named Test, apart from the one the activity's singleton uses.
		UserDatabaseController controller = new UserDatabaseController("Test", context);
		controller.insertRecord("type", "value");
		// A null type is stored and read back as the text "null".
		controller.insertRecord(null, "second");
		Vector<Vector<String>> records = controller.GetAllRecords();
		assertEquals(2, records.size());
		Vector<String> first = records.get(0);
		assertEquals(List.of("1", "type", "value"), List.of(first.get(0), first.get(2), first.get(3)));
		assertEquals(first.get(1), first.get(4));
		assertEquals("null", records.get(1).get(2));

		controller.PrintAllRecords();
		// PrintAllRecords logs each row at info level, with its five columns joined by single
		// spaces.
		assertTrue(ShadowLog.getLogsForTag("UserDatabaseController").stream()
				.anyMatch(log -> log.type == Log.INFO && log.msg.equals("1 " + first.get(1) + " type value " + first.get(4))));

		// Rows of the cut-off second are kept; a second later they are deleted.
		Timestamp written = Timestamp.valueOf(first.get(1));
		// Timestamp.valueOf parses the stored text, so the cut-off equals the first row's time and
		// both rows stay.
		controller.deleteEventsByTime(new Timestamp(written.getTime()));
		assertEquals(2, controller.GetAllRecords().size());
		// One second past the later row's time, both rows are removed.
		controller.deleteEventsByTime(new Timestamp(Timestamp.valueOf(records.get(1).get(1)).getTime() + 1000));
		assertEquals(0, controller.GetAllRecords().size());

		controller.insertRecord("type", "value");
		// Removes every row, whatever its time.
		controller.deleteAllRecords();
		assertEquals(0, controller.GetAllRecords().size());
	}

	@Test
	public void shareToPublicCopiesTheDatabaseIntoTheAppsFiles() throws Exception {
		// shareToPublic reads the device path of the database, named after the app's package.
		File devicePath = new File("/data/data/" + context.getPackageName() + "/databases/Shared");
		// Creates the databases folder so the file can be written at that device path.
		devicePath.getParentFile().mkdirs();
		// Only the bytes matter, since the copy is compared byte for byte.
		byte[] database = "SQLite format 3\0 rows".getBytes();
		Files.write(devicePath.toPath(), database);
		try {
			// An empty table list is enough, because only the file copy is exercised.
			new DatabaseHelper(context, "Shared", new String[0]).shareToPublic();
			try (FileInputStream shared = context.openFileInput("Shared")) {
				assertArrayEquals(database, shared.readAllBytes());
			}
		} finally {
			// The file, then each folder that it leaves empty.
			for (File path = devicePath; !path.getPath().equals("/") && path.delete(); path = path.getParentFile()) {
			}
		}
	}
}

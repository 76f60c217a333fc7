/*
 * Pins down BinaryUtil's conversions and SecureUtil's device ID. The conversions cover big-endian
 * ints and longs, byte appends, file reads and two time formats. The first format is compact
 * yyyyMMddHHmmss text; the second is timestamp text with an optional AM or PM marker, where an
 * unparseable value falls back to the current time.
 */
package com.ralvimex.appstat.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.ralvimex.SecureUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinaryUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void numbersAreBigEndianAndAppendsJoin() throws Exception {
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, BinaryUtil.intToByteArray(0x01020304));
		// Negative values use two's complement: -2 is three 0xff bytes, then 0xfe.
		assertArrayEquals(new byte[] { -1, -1, -1, -2 }, BinaryUtil.intToByteArray(-2));
		assertEquals(-2, BinaryUtil.byteArrayToInt(BinaryUtil.intToByteArray(-2)));
		assertEquals(0x7f80ff01, BinaryUtil.byteArrayToInt(BinaryUtil.intToByteArray(0x7f80ff01)));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, BinaryUtil.longToByteArray(0x0102030405060708L));
		assertArrayEquals(new byte[] { -1, -1, -1, -1, -1, -1, -1, -2 }, BinaryUtil.longToByteArray(-2L));

		byte[] start = { 9 };
		assertArrayEquals(new byte[] { 9, 8 }, BinaryUtil.append(start, new byte[] { 8 }));
		// A string is appended as UTF-8, so é adds two bytes.
		assertArrayEquals(new byte[] { 9, (byte) 0xc3, (byte) 0xa9 }, BinaryUtil.append(start, "\u00e9"));
		// An int is appended as four big-endian bytes: 256 gives 0, 0, 1, 0.
		assertArrayEquals(new byte[] { 9, 0, 0, 1, 0 }, BinaryUtil.append(start, 256));
		assertArrayEquals(new byte[] { 'a', 'b' }, BinaryUtil.stringToByteArray("ab"));

		File file = folder.newFile();
		Files.write(file.toPath(), new byte[] { 5, 6, 7 });
		assertArrayEquals(new byte[] { 5, 6, 7 }, BinaryUtil.fileToByteArray(file));
		// A missing file gives null rather than an exception.
		assertNull(BinaryUtil.fileToByteArray(new File(folder.getRoot(), "missing")));
	}

	@Test
	public void timesFormatWithHoursFromZeroAndParseBack() throws Exception {
		Date midnight = Date.valueOf("2024-01-01");
		// Hours count from zero, so midnight is 00 and not 12.
		assertEquals("20240101000000", BinaryUtil.getStringTime(midnight));
		assertArrayEquals("20240101000000".getBytes(), BinaryUtil.getBinaryTime(midnight));
		assertEquals(midnight.getTime(), BinaryUtil.getTimeFromString("20240101000000").getTime());
		assertEquals(midnight.getTime(), BinaryUtil.getTimeFromBinary("20240101000000".getBytes()).getTime());
		// Text that is not a compact time gives null.
		assertNull(BinaryUtil.getTimeFromString("midnight"));

		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 03:04:05".getBytes()));
		// An AM marker leaves hours below 12 unchanged.
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 03:04:05 AM".getBytes()));
		// PM adds 12 to hours below 12, so 03 becomes 15; the marker is accepted in any case and
		// with dots.
		assertEquals(Timestamp.valueOf("2024-01-02 15:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 03:04:05 pm".getBytes()));
		assertEquals(Timestamp.valueOf("2024-01-02 15:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 03:04:05 P.M.".getBytes()));
		// 12 PM stays 12, while 12 AM becomes 00.
		assertEquals(Timestamp.valueOf("2024-01-02 12:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 12:04:05 pm".getBytes()));
		assertEquals(Timestamp.valueOf("2024-01-02 00:04:05"), BinaryUtil.getTimeStampFromBinary("2024-01-02 12:04:05 a.m.".getBytes()));
		long before = System.currentTimeMillis();
		// Unparseable text gives the current time, so the result lies between the two clock reads
		// around the call.
		long now = BinaryUtil.getTimeStampFromBinary("soon".getBytes()).getTime();
		assertTrue(now >= before && now <= System.currentTimeMillis());
	}

	@Test
	public void deviceIDIsTheAndroidIDWithAContext() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "feedface");
		SecureUtil.SetContext(context);
		assertEquals("feedface", SecureUtil.GetAndroidUniqueID());
		SecureUtil.SetContext(null);
		// Without a context, a fixed text is returned.
		assertEquals("No Device ID", SecureUtil.GetAndroidUniqueID());
	}
}

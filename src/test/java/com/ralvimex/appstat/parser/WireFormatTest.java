/*
 * Checks the byte layouts used for AppStat traffic. These are NMBinaryParser's encoding of an
 * event list, the field order that AppStatRequestParser writes and AppStatResponseParser reads,
 * and GCEncryptor's round trip. texts() turns each data item of an event into a UTF-8 string, so
 * whole field lists can be compared at once.
 */
package com.ralvimex.appstat.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.appstat.encrypt.GCEncryptor;
import com.ralvimex.appstat.request.AppStatDeviceInfoRequest;
import com.ralvimex.appstat.request.AppStatEventRequest;
import com.ralvimex.appstat.util.BinaryUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
	static List<String> texts(GCEvent event) {
		List<String> texts = new Vector<String>();
		// GetData returns an untyped object, so it is cast to a vector of byte arrays.
		for (Object field : (Vector<?>) event.GetData()) {
			texts.add(new String((byte[]) field, StandardCharsets.UTF_8));
		}
		return texts;
	}

	@Test
	public void binaryParserRoundTripsAnEventListAndKeepsTheEventsBeforeACut() {
		NMBinaryParser parser = new NMBinaryParser();
		// Device ID 10 is the delimiter byte.
		Vector<byte[]> data = new Vector<byte[]>(List.of("a\nb".getBytes(), new byte[0], BinaryUtil.intToByteArray(10)));
		GCEvent first = new GCEvent("test", true, "", "FIRST", data, new Vector<String>(List.of("t1", "t2")));
		GCEvent second = new GCEvent("test", true, "", "SECOND", new Vector<byte[]>(List.of(new byte[] { 7 })), new Vector<String>());
		byte[] bytes = parser.encodeFrom(new Vector<GCEvent>(List.of(first, second)));
		// The encoded list starts with a zero byte.
		assertEquals(0, bytes[0]);

		Vector<GCEvent> back = parser.decodeFrom(bytes);
		assertEquals(2, back.size());
		assertEquals("FIRST", back.get(0).GetName());
		assertEquals(List.of("t1", "t2"), back.get(0).GetTargets());
		// The int 10 reads back as three zero bytes followed by a newline, in big-endian order.
		assertEquals(List.of("a\nb", "", "\0\0\0\n"), texts(back.get(0)));
		assertEquals("SECOND", back.get(1).GetName());
		assertArrayEquals(new byte[] { 7 }, (byte[]) ((Vector<?>) back.get(1).GetData()).get(0));

		// Dropping the last three bytes cuts the second event; decodeFrom still returns the
		// complete first event.
		back = parser.decodeFrom(Arrays.copyOf(bytes, bytes.length - 3));
		assertEquals(1, back.size());
		assertEquals("FIRST", back.get(0).GetName());
	}

	@Test
	public void requestParserWritesFieldsInOrderAndResponseParserReadsThem() {
		AppStatEventRequest event = new AppStatEventRequest("type", "value", "key", 7, 620);
		event.setUDID("udid");
		event.setTimeStamp(Timestamp.valueOf("2024-01-02 03:04:05.678"));
		GCEvent request = new AppStatRequestParser().getEventFromAppStatEventRequest(event);
		assertEquals("EVENT_REQUEST", request.GetName());
		List<String> fields = texts(request);
		// Indexes 2 and 7 hold ints and are checked below. The timestamp is written to whole
		// seconds, so .678 is dropped.
		assertEquals(List.of("key", "udid", "1.0.1", "type", "value", "2024-01-02 03:04:05"),
				List.of(fields.get(0), fields.get(1), fields.get(3), fields.get(4), fields.get(5), fields.get(6)));
		Vector<?> data = (Vector<?>) request.GetData();
		assertEquals(7, BinaryUtil.byteArrayToInt((byte[]) data.get(2)));
		assertEquals(620, BinaryUtil.byteArrayToInt((byte[]) data.get(7)));

		AppStatDeviceInfoRequest info = new AppStatDeviceInfoRequest("key", 0);
		info.setUDID("udid");
		info.setDeviceModel("model");
		info.setFirmwareVersion("15");
		info.setFirmwareSubVersion("sub");
		fields = texts(new AppStatRequestParser().getEventFromAppStatDeviceInfoRequest(info));
		// Items 4 to 6 hold the model, firmware version and firmware sub-version.
		assertEquals(List.of("model", "15", "sub"), fields.subList(4, 7));

		AppStatResponseParser responses = new AppStatResponseParser();
		Vector<byte[]> code = new Vector<byte[]>(List.of(BinaryUtil.intToByteArray(1)));
		// Both response parsers read the first data item as a big-endian int, and negatives come
		// back intact.
		assertEquals(1, responses.createAppStatEventResponseFromGCevent(
				new GCEvent(null, true, null, "EVENT_RESPONSE", code, null)).getResponseCode());
		Vector<byte[]> id = new Vector<byte[]>(List.of(BinaryUtil.intToByteArray(-42)));
		assertEquals(-42, responses.createAppStatDeviceInfoResponseFromGCevent(
				new GCEvent(null, true, null, "DEVICE_INFO_RESPONSE", id, null)).GetDeviceID());
	}

	@Test
	public void decryptUndoesEncrypt() {
		byte[] plain = new byte[100];
		Arrays.fill(plain, (byte) 'x');
		byte[] sealed = GCEncryptor.encrypt(plain);
		// Encryption changes 100 equal bytes, and decryption restores them.
		assertFalse(Arrays.equals(plain, sealed));
		assertArrayEquals(plain, GCEncryptor.decrypt(sealed));
	}
}

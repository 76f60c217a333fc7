/*
 * Round-trips events through GCEventParser and checks GCEvent's data and target accessors on the
 * decoded copies. getNextString, getNextInt and getNextData step a cursor through the data items,
 * and resetNextData rewinds it. popNextTarget moves the current target on.
 */
package com.ralvimex.appstat.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GCEventParserTest {
	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void anEventListRoundTripsWithItsDataAndTargets() {
		// The first item holds a newline, so the encoding must keep item boundaries apart from the
		// delimiter. The null target comes back as "".
		GCEvent first = new GCEvent(GCEvent.NETWORK_TYPE, "FIRST", new byte[][] { bytes("x\ny"), bytes("42") }, new String[] { "t1", null, "t3" });
		GCEvent second = new GCEvent(GCEvent.GAME_TYPE, "SECOND", new byte[][] {}, null);
		GCEvent[] back = GCEventParser.getEventListFromByteArray(GCEventParser.getByteArrayFromEventList(new GCEvent[] { first, second }));
		assertEquals(2, back.length);

		GCEvent event = back[0];
		assertEquals(GCEvent.NETWORK_TYPE, event.getType());
		assertEquals("FIRST", event.getName());
		assertEquals(2, event.getNumOfData());
		assertEquals(2, GCEvent.getNumOfData(event.getDataSet()));
		// A single item with embedded newlines still counts as one.
		assertEquals(1, GCEvent.getNumOfData(GCEvent.toDataByteArray(new byte[][] { bytes("a\nb\nc") })));
		assertArrayEquals(bytes("42"), event.getData(1));
		assertArrayEquals(bytes("x\ny"), event.getData(0));
		// An index past the last item gives null.
		assertNull(event.getData(2));
		assertEquals("x\ny", event.getNextString());
		// The item "42" is parsed as the int 42.
		assertEquals(42, event.getNextInt());
		// After two items the cursor is spent.
		assertNull(event.getNextData());
		event.resetNextData();
		assertEquals("x\ny", event.getNextString());

		assertArrayEquals(new String[] { "t1", "", "t3" }, event.getTargets());
		assertEquals("t3", event.getTarget(7));
		// After one pop the current target is the former second one, and index 1 now gives "t3".
		event.popNextTarget();
		assertEquals("", event.getTarget());
		assertEquals("t3", event.getTarget(1));
		assertNull(event.getTarget(2));

		assertEquals(GCEvent.GAME_TYPE, back[1].getType());
		assertEquals("SECOND", back[1].getName());
		// Null targets give a count of zero and "" as the current target, and popping them does
		// not throw.
		assertEquals(0, back[1].getTotalTarget());
		assertEquals("", back[1].getTarget());
		back[1].popNextTarget();
		assertEquals(0, back[1].getNumOfData());
	}

	@Test
	public void splitByteArrayCutsAtEachDelimiterOrIntoTheGivenParts() {
		byte[][] parts = GCEventParser.splitByteArray(bytes("ab\ncd\ne"), '\n');
		assertArrayEquals(new byte[][] { bytes("ab"), bytes("cd"), bytes("e") }, parts);
		// With a limit of 2, the rest of the input, delimiter included, stays in the last part.
		parts = GCEventParser.splitByteArray(bytes("ab\ncd\ne"), '\n', 2);
		assertArrayEquals(new byte[][] { bytes("ab"), bytes("cd\ne") }, parts);
		assertArrayEquals(new String[] { "t1", "t2" }, GCEvent.byteArrayToStringArray(bytes("t1\nt2")));
	}
}

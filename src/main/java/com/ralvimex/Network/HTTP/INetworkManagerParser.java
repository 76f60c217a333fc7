/*
 * Converts between a list of events and the bytes sent over the wire.
 */
package com.ralvimex.Network.HTTP;

import java.util.Vector;

public interface INetworkManagerParser {
	public byte [] encodeFrom(Vector<GCEvent> eventRequestList);
	public Vector<GCEvent> decodeFrom(byte []aData);
}

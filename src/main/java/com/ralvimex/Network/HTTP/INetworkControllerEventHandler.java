/*
 * Receiver for the network manager's results: decoded events, buffered replies, a batch that got
 * no reply, debug text, bodies no parser matches and a redirect URL.
 */
package com.ralvimex.Network.HTTP;

import java.util.Vector;

public interface INetworkControllerEventHandler {
	public void didReceiveData(Vector<GCEvent> eventList);
	public void didReceiveResponse(Vector<GCEvent> responseData);
	public void timeOutWithoutResponse(Vector<GCEvent> requestData);
	public void redirectResponseOfUrl(String aRedirectUrl);
	public void debugLogChanged(String debugLog);
	public void handleUnsupportedDataType(byte []aData);
}

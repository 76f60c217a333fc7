/*
 * Stand-in for the AppStat server, which can't be had here. It listens on 127.0.0.1 and takes
 * POSTs on any path (proxy-form requests too): the body is decrypted with GCEncryptor and read as
 * an event list with the project's own event codec, and each event is answered in that format,
 * encrypted. A DEVICE_INFO_REQUEST gets a DEVICE_INFO_RESPONSE with its device ID or, when that
 * is 0, the one assigned to its UDID; an EVENT_REQUEST is printed and gets an EVENT_RESPONSE with
 * RESPONSE_SUCCESS, or GENERAL_ERROR_RESPONSE where a field is missing or empty.
 * Start: java -cp target/classes appstatserver.AppStatServer PORT
 */
package appstatserver;

import com.ralvimex.appstat.encrypt.GCEncryptor;
import com.ralvimex.appstat.event.GCEvent;
import com.ralvimex.appstat.event.GCEventParser;
import com.ralvimex.appstat.response.ResponseType;
import com.ralvimex.appstat.util.BinaryUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AppStatServer {
	// Fields in the order AppStatRequestParser writes them.
	static final int GAME_KEY = 0, UDID = 1, DEVICE_ID = 2, APP_VERSION = 3;
	static final int EVENT_FIELDS = 8, DEVICE_INFO_FIELDS = 7;

	private final HttpServer server;
	private final Map<String, Integer> deviceIDs = new HashMap<String, Integer>();
	private int lastDeviceID = 0;
	/** One line for each event taken, as printed. */
	public final List<String> events = new Vector<String>();

	public AppStatServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		byte[] body = GCEncryptor.decrypt(exchange.getRequestBody().readAllBytes());
		GCEvent[] requests = GCEventParser.getEventListFromByteArray(body);
		GCEvent[] responses = new GCEvent[requests.length];
		for (int i = 0; i < requests.length; i++) {
			responses[i] = answer(requests[i]);
		}
		byte[] out = GCEncryptor.encrypt(GCEventParser.getByteArrayFromEventList(responses));
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	GCEvent answer(GCEvent request) {
		if ("DEVICE_INFO_REQUEST".equals(request.getName())) {
			// A device ID of 0 tells the client that none was assigned.
			int deviceID = 0;
			if (hasFields(request, DEVICE_INFO_FIELDS)) {
				deviceID = deviceID(text(request, UDID), BinaryUtil.byteArrayToInt(request.getData(DEVICE_ID)));
			}
			return response("DEVICE_INFO_RESPONSE", deviceID);
		}
		if (!"EVENT_REQUEST".equals(request.getName()) || !hasFields(request, EVENT_FIELDS)) {
			return response("EVENT_RESPONSE", ResponseType.GENERAL_ERROR_RESPONSE);
		}
		String line = "event \"" + text(request, 4) + "\" = \"" + text(request, 5) + "\" at " + text(request, 6)
				+ " from device " + BinaryUtil.byteArrayToInt(request.getData(DEVICE_ID)) + " (UDID "
				+ text(request, UDID) + ", game " + text(request, GAME_KEY) + " " + text(request, APP_VERSION)
				+ ", SKU " + BinaryUtil.byteArrayToInt(request.getData(7)) + ")";
		System.out.println(line);
		events.add(line);
		return response("EVENT_RESPONSE", ResponseType.RESPONSE_SUCCESS);
	}

	/** The device ID that a request gives, or the one known for its UDID, or the next free one. */
	synchronized int deviceID(String udid, int requested) {
		if (requested == 0) {
			Integer known = deviceIDs.get(udid);
			requested = known != null ? known : lastDeviceID + 1;
		}
		deviceIDs.put(udid, requested);
		lastDeviceID = Math.max(lastDeviceID, requested);
		return requested;
	}

	static boolean hasFields(GCEvent request, int count) {
		for (int i = 0; i < count; i++) {
			byte[] field = request.getData(i);
			if (field == null || field.length == 0) {
				return false;
			}
		}
		return request.getData(DEVICE_ID).length == 4;
	}

	static String text(GCEvent request, int index) {
		return new String(request.getData(index), StandardCharsets.UTF_8);
	}

	static GCEvent response(String name, int value) {
		return new GCEvent(GCEvent.NETWORK_TYPE, name, new byte[][] { BinaryUtil.intToByteArray(value) }, null);
	}

	public static void main(String[] args) throws IOException {
		AppStatServer server = new AppStatServer(Integer.parseInt(args[0]));
		System.out.println("AppStat server stand-in on 127.0.0.1:" + server.getPort());
	}
}

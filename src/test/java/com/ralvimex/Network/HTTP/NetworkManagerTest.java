/*
 * Runs NetworkManager against real loopback sockets to check retrying, timing out, decoding and
 * polling. start() sets up a manager with a loopback URL, POST, a retry period of 1 and one retry.
 * It registers a delegate that stores each callback's argument in this test's fields, queues one
 * EVENT_REQUEST and starts the manager. The callbacks arrive on the manager's own thread, so the
 * tests poll with waitFor until it reports Stopped or data arrives, then assert on the stored
 * fields.
 */
package com.ralvimex.Network.HTTP;

import static com.ralvimex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralvimex.appstat.encrypt.GCEncryptor;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import appstatserver.AppStatServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
	final Vector<String> debugLog = new Vector<String>();
	/**
	 * Volatile because the manager's thread writes these and the test thread reads them.
	 */
	volatile Vector<GCEvent> received, timedOut;
	volatile byte[] unsupported;
	/**
	 * The same instance is queued on every start, so assertSame can show that the timeout hands
	 * back that very object.
	 */
	final GCEvent request = new GCEvent("test", true, "", "EVENT_REQUEST", new Vector<byte[]>(), new Vector<String>());

	NetworkManager start(int port, NetworkManager.NetworkManagerMode mode) {
		NetworkManager manager = new NetworkManager();
		manager.SetURL("http://127.0.0.1:" + port + "/");
		manager.SetConnectionMethod("POST");
		manager.SetMode(mode);
		// With this period and one retry, the failing path logs two retry lines before the thread
		// exits.
		manager.m_retryPeriod = 1;
		manager.SetMaxRetryCount(1);
		manager.SetDelegate(new INetworkControllerEventHandler() {
			public void didReceiveData(Vector<GCEvent> eventList) {
				received = eventList;
			}
			public void didReceiveResponse(Vector<GCEvent> responseData) {
				received = responseData;
			}
			public void timeOutWithoutResponse(Vector<GCEvent> requestData) {
				timedOut = requestData;
			}
			public void redirectResponseOfUrl(String aRedirectUrl) {
			}
			public void debugLogChanged(String log) {
				debugLog.add(log);
			}
			public void handleUnsupportedDataType(byte[] aData) {
				unsupported = aData;
			}
		});
		manager.addRequest(request);
		manager.start();
		return manager;
	}

	static boolean stopped(NetworkManager manager) {
		return manager.GetState() == NetworkManager.NetworkManagerState.Stopped;
	}

	@Test
	public void retriesThenTimesOutWhereNothingListens() throws Exception {
		int port;
		// Binding port 0 and closing the socket straight away gives a port that nothing listens
		// on.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		NetworkManager manager = start(port, NetworkManager.NetworkManagerMode.NM_MODE_ONE_TIMES);
		waitFor(() -> stopped(manager));
		String retry = "Debug: Retry to connect server with url: http://127.0.0.1:" + port + "/";
		assertEquals(retry, debugLog.get(0));
		assertEquals(retry, debugLog.get(1));
		assertEquals("Debug: Network Thread Exited ", debugLog.get(2));
		// timedOut holds the queued request itself, and no data callback fired.
		assertSame(request, timedOut.get(0));
		assertNull(received);
	}

	@Test
	public void anUnknownFirstByteGoesToHandleUnsupportedDataType() throws Exception {
		HttpServer server = answer(exchange -> {
			// The manager decrypts the answer, so handleUnsupportedDataType receives the plain 9
			// and newline.
			byte[] body = GCEncryptor.encrypt(new byte[] { 9, '\n' });
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			NetworkManager manager = start(server.getAddress().getPort(), NetworkManager.NetworkManagerMode.NM_MODE_ONE_TIMES);
			waitFor(() -> stopped(manager));
			assertArrayEquals(new byte[] { 9, '\n' }, unsupported);
			// A decoded answer, even one of an unknown type, does not time out.
			assertNull(timedOut);
		} finally {
			server.stop(0);
		}
	}

	HttpServer answer(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	@Test
	public void anEmptyAnswerStopsTheLoopAndACutOneIsRetried() throws Exception {
		HttpServer server = answer(exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A length of -1 sends no body; the manager passes an empty array to
			// handleUnsupportedDataType and stops.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		try {
			NetworkManager manager = start(server.getAddress().getPort(), NetworkManager.NetworkManagerMode.NM_MODE_ONE_TIMES);
			waitFor(() -> stopped(manager));
			assertArrayEquals(new byte[0], unsupported);
		} finally {
			server.stop(0);
		}

		unsupported = null;
		// A chunked body whose connection drops before its last chunk.
		server = answer(exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A length of 0 selects chunked transfer; throwing after the flush drops the
			// connection before the final chunk.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(GCEncryptor.encrypt(new byte[] { 9, '\n' }));
			exchange.getResponseBody().flush();
			throw new IllegalStateException("connection lost");
		});
		try {
			NetworkManager manager = start(server.getAddress().getPort(), NetworkManager.NetworkManagerMode.NM_MODE_ONE_TIMES);
			waitFor(() -> stopped(manager));
			// The partial body is not delivered, and the request times out instead.
			assertNull(unsupported);
			assertSame(request, timedOut.get(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pollingModeAnswersThroughDidReceiveResponse() throws Exception {
		// Port 0 again; getPort gives the port actually bound.
		AppStatServer server = new AppStatServer(0);
		try {
			NetworkManager manager = start(server.getPort(), NetworkManager.NetworkManagerMode.NM_MODE_POLLING);
			waitFor(() -> received != null);
			// Either data callback sets received, so this checks the answer's event name.
			assertEquals("EVENT_RESPONSE", received.get(0).GetName());
			// Polling keeps looping, so the test must stop the manager itself.
			manager.stop();
			waitFor(() -> stopped(manager));
		} finally {
			server.stop();
		}
	}
}

/*
 * Exercises RequestManager, a static queue started and stopped around the requests, against a JDK
 * HttpServer echo on loopback. It checks three cases: a POST reply, an error for a port with no
 * listener, and a request queued while the manager is stopped and sent after restart. Each Reply
 * latch waits up to 10 s, and tearDown stops both the manager and the server so no test leaks into
 * the next.
 */
package ru.calbeto.utils.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	/**
	 * Counts down once on either outcome, so await returns on success or error. The latch also
	 * makes the fields written before countDown visible to the test thread after await.
	 */
	static class Reply implements RequestCallback {
		final CountDownLatch done = new CountDownLatch(1);
		String text;
		String error;

		public void onSuccess(Request request) {
			text = request.getResponseText();
			done.countDown();
		}

		public void onError(Request request, String message) {
			error = message;
			done.countDown();
		}

		public boolean isMainThread() {
			return true;
		}
	}

	HttpServer server;

	@After
	public void tearDown() {
		RequestManager.stop();
		if (server != null) server.stop(0);
	}

	/** Starts the echo server; returns its address. */
	String echo() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			// The reply is the method, a colon and the body, so a POST of "data=1" answers
			// "POST:data=1".
			byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@Test
	public void deliversPostReplyAndUnreachableError() throws Exception {
		String url = echo();
		int unused;
		// Opening and closing a socket yields a free port with no listener, so a request to it
		// fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			unused = s.getLocalPort();
		}

		RequestManager.start();
		Reply ok = new Reply();
		Reply failed = new Reply();
		// With these arguments the echo sees a POST whose body is the last argument.
		RequestManager.enqueue(new Request(0, 1, url, ok, 1, "data=1"));
		RequestManager.enqueue(new Request(0, 2, "http://127.0.0.1:" + unused + "/echo", failed, 1, "data=2"));

		assertTrue(ok.done.await(10, TimeUnit.SECONDS));
		assertEquals("POST:data=1", ok.text);
		assertTrue(failed.done.await(10, TimeUnit.SECONDS));
		assertNotNull(failed.error);
		// A failed request reaches onError only, so text stays null.
		assertEquals(null, failed.text);
	}

	@Test
	public void requestQueuedWhileStoppedIsSentAfterRestart() throws Exception {
		String url = echo();
		RequestManager.start();
		RequestManager.stop();
		Reply early = new Reply();
		Reply late = new Reply();
		// Queued after stop and before the restart, yet it must still be delivered once the
		// manager runs again.
		RequestManager.enqueue(new Request(0, 3, url, early, 1, "a"));
		Thread.sleep(300); // the engine starts again a moment later
		RequestManager.start();
		RequestManager.enqueue(new Request(0, 4, url, late, 1, "b"));
		assertTrue(early.done.await(10, TimeUnit.SECONDS));
		assertEquals("POST:a", early.text);
		assertTrue(late.done.await(10, TimeUnit.SECONDS));
		assertEquals("POST:b", late.text);
	}
}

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

	@Test
	public void deliversPostReplyAndUnreachableError() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		int unused;
		try (ServerSocket s = new ServerSocket(0)) {
			unused = s.getLocalPort();
		}

		RequestManager.start();
		Reply ok = new Reply();
		Reply failed = new Reply();
		RequestManager.enqueue(new Request(0, 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", ok, 1, "data=1"));
		RequestManager.enqueue(new Request(0, 2, "http://127.0.0.1:" + unused + "/echo", failed, 1, "data=2"));

		assertTrue(ok.done.await(10, TimeUnit.SECONDS));
		assertEquals("POST:data=1", ok.text);
		assertTrue(failed.done.await(10, TimeUnit.SECONDS));
		assertNotNull(failed.error);
		assertEquals(null, failed.text);
	}
}

/*
 * Checks how HttpPoster.postRequest decides between success and failure, using a local HTTP
 * server. Each path gets a fixed answer. Both the HTTP status and the statusCode field in the JSON
 * body decide the outcome.
 */
package com.dataeye;

import static org.junit.Assert.*;

import com.dataeye.tracking.sdk.core.runtime.HttpCallback;
import com.dataeye.tracking.sdk.core.runtime.HttpPoster;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// "/ok" gets statusCode 200 in the body, "/down" gets HTTP 503, and any other path
			// gets HTTP 200 with statusCode 500 and a msg.
			byte[] body = (path.equals("/ok") ? "{\"statusCode\":200}" : "{\"statusCode\":500,\"msg\":\"denied\"}").getBytes();
			exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String post(String path) {
		// The array lets the anonymous callback store the answer. It is read right after
		// postRequest returns, so these checks hold only if the callback has run by then.
		final String[] answer = new String[1];
		HttpPoster.postRequest(base + path, new HttpCallback() {
			public void onSuccess(String result) {
				answer[0] = "ok " + result;
			}

			public void onFailure(String reason) {
				answer[0] = "fail " + reason;
			}
		});
		return answer[0];
	}

	@Test
	public void answersByStatusCodeAndServerMessage() {
		assertEquals("ok {\"statusCode\":200}", post("/ok"));
		// HTTP 200 still counts as a failure when the body says 500, and the body's msg ends the
		// reason.
		assertEquals("fail http response error , denied", post("/refused"));
		// A non-200 HTTP status is reported by its number, without reading the body.
		assertEquals("fail http response error , status code:503", post("/down"));
	}
}

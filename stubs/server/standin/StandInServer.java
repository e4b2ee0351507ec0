/*
 * Stand-in server: replaces the tracking server (rdt.tracking.example: echo report and event
 * upload), the online-config server (cf.stats.example/config/update) and the ad image host
 * (img.ads.example/ad/..., a placeholder PNG: stubs/ad-placeholder.png) on 127.0.0.1:80.
 * Hosts resolve to it through the hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * It prints and keeps what it receives. Start: java -cp target/classes stubs/server/standin/StandInServer.java
 */
package standin;

import com.dataeye.model.ConfigResponse;
import com.dataeye.protocol.ProtocolReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

public class StandInServer {

	/** what was received, one line a request: "METHOD path?query" and, for config requests, "etag=..." */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/echo", StandInServer::tracking);
		server.createContext("/upload", StandInServer::tracking);
		server.createContext("/config/update", StandInServer::config);
		server.createContext("/ad/", StandInServer::adImage);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** the query parameters of the last request whose path starts with the given one, decoded */
	public static Map<String, String> lastQuery(String path) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (int i = received.size() - 1; i >= 0; i--) {
			String line = received.get(i);
			if (line.split(" ")[1].startsWith(path)) {
				String[] parts = line.split(" ")[1].split("\\?", 2);
				for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				break;
			}
		}
		return query;
	}

	private static void log(String line) {
		System.out.println("[stand-in server] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
		received.add(line);
	}

	private static void tracking(HttpExchange exchange) throws IOException {
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
				+ exchange.getRequestURI().getRawQuery());
		exchange.getRequestBody().readAllBytes();
		answer(exchange, 200, "{\"statusCode\":200}".getBytes(StandardCharsets.UTF_8));
	}

	private static void config(HttpExchange exchange) throws IOException {
		ProtocolReader request = new ProtocolReader(exchange.getRequestBody().readAllBytes());
		String appId = request.readString();
		String channel = request.readString();
		for (int i = 0; i < 3; i++) {
			request.readString();
		}
		request.readInt();
		String etag = request.readString();
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?appId=" + appId
				+ "&channel=" + channel + "&etag=" + etag);

		byte[] file;
		try (InputStream in = new FileInputStream(System.getProperty("standin.params", "stubs/config-params.properties"))) {
			file = in.readAllBytes();
		}
		ConfigResponse response = new ConfigResponse();
		response.etag = md5(file);
		if (response.etag.equals(etag)) {
			answer(exchange, 304, null);
			return;
		}
		Properties params = new Properties();
		params.load(new java.io.ByteArrayInputStream(file));
		response.params = params;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
			gzip.write(response.toBytes());
		}
		answer(exchange, 200, body.toByteArray());
	}

	private static void adImage(HttpExchange exchange) throws IOException {
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
		try (InputStream in = new FileInputStream("stubs/ad-placeholder.png")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			answer(exchange, 200, in.readAllBytes());
		}
	}

	private static String md5(byte[] data) throws IOException {
		byte[] bytes;
		try {
			bytes = MessageDigest.getInstance("MD5").digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[stand-in server] listening on 127.0.0.1:80");
	}
}

/*
 * Stand-in server: replaces the ad image host (img.ads.example/ad/..., a placeholder PNG:
 * stubs/ad-placeholder.png) on 127.0.0.1:80, and over HTTPS on 127.0.0.1:443 the tracking server
 * (rdt.tracking.example: echo report and event upload), the online-config server
 * (cf.stats.example/config/update) and the WeChat-parameters server (cfg.vendor.example/getWxApp/v1, from
 * stubs/wx-apps.properties), with a self-signed certificate for those three names
 * (stubs/standin-keystore.p12; the JVM trusts it through
 * -Djavax.net.ssl.trustStore=stubs/standin-truststore.p12, password "standin").
 * Hosts resolve to it through the hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * It prints and keeps what it receives. Start: java -cp target/classes stubs/server/standin/StandInServer.java
 */
package standin;

import com.dataeye.model.ConfigResponse;
import com.dataeye.protocol.ProtocolReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All state is static, so there is one pair of servers per JVM, and received is shared between the
 * handler threads and the test thread, which is why it is a synchronized list.
 */
public class StandInServer {

	/** what was received, one line a request: "METHOD path?query" and, for config requests, "etag=..." */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * start and stop check only this field, and both servers are created and cleared together with
	 * it.
	 */
	private static HttpServer server;

	private static HttpsServer httpsServer;

	/**
	 * Calling start again is a no-op; the lock keeps two threads from binding the ports twice.
	 * Contexts match by path prefix, so every path under /ad/ goes to adImage, and both /echo and
	 * /upload go to tracking.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		httpsServer.createContext("/getWxApp/v1", StandInServer::wxApp);
		httpsServer.createContext("/echo", StandInServer::tracking);
		httpsServer.createContext("/upload", StandInServer::tracking);
		httpsServer.createContext("/config/update", StandInServer::config);
		httpsServer.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ad/", StandInServer::adImage);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			// A delay of 0 stops at once, without waiting for exchanges still in progress.
			server.stop(0);
			server = null;
			httpsServer.stop(0);
			httpsServer = null;
		}
	}

	/** the query parameters of the last request whose path starts with the given one, decoded */
	public static Map<String, String> lastQuery(String path) throws IOException {
		// The scan runs newest first, and the second space-separated token of each line is
		// "path?query". Config and wxApp lines carry a query built by this server, so
		// lastQuery("/config/update") on "POST /config/update?appId=a&channel=c&etag=" gives
		// {appId=a, channel=c, etag=}.
		for (int i = received.size() - 1; i >= 0; i--) {
			String line = received.get(i);
			if (line.split(" ")[1].startsWith(path)) {
				String[] parts = line.split(" ")[1].split("\\?", 2);
				return query(parts.length > 1 ? parts[1] : "");
			}
		}
		return new HashMap<String, String>();
	}

	/** "a=1&b=2" as a map, values decoded */
	private static Map<String, String> query(String text) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		// A pair with no '=' maps to "", a limit of 2 keeps any later '=' inside the value, and a
		// repeated key keeps its last value.
		for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	private static void log(String line) {
		// Only the printed text is cut at 300 characters; received keeps the whole line.
		System.out.println("[stand-in server] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
		received.add(line);
	}

	private static void tracking(HttpExchange exchange) throws IOException {
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
				+ exchange.getRequestURI().getRawQuery());
		// The body is read to its end and dropped; only the method, path and query are kept.
		exchange.getRequestBody().readAllBytes();
		answer(exchange, 200, "{\"statusCode\":200}".getBytes(StandardCharsets.UTF_8));
	}

	private static void config(HttpExchange exchange) throws IOException {
		// ProtocolReader is read in call order, so these reads must follow the order of the
		// client's fields: appId, channel, three skipped strings, an int, then the etag.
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
		// The file is read again on each request, so edits take effect without a restart.
		try (InputStream in = new FileInputStream(System.getProperty("standin.params", "stubs/config-params.properties"))) {
			file = in.readAllBytes();
		}
		ConfigResponse response = new ConfigResponse();
		// The etag is the hex MD5 of the raw file bytes, so an unchanged file gives the client
		// back its own etag and a 304 with no body.
		response.etag = md5(file);
		if (response.etag.equals(etag)) {
			answer(exchange, 304, null);
			return;
		}
		Properties params = new Properties();
		params.load(new java.io.ByteArrayInputStream(file));
		response.params = params;
		// The ConfigResponse bytes are gzipped, but no Content-Encoding header is set, so the
		// client has to gunzip the body itself.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
			gzip.write(response.toBytes());
		}
		answer(exchange, 200, body.toByteArray());
	}

	private static void adImage(HttpExchange exchange) throws IOException {
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
		try (InputStream in = new FileInputStream("stubs/ad-placeholder.png")) {
			// Headers must be set before answer calls sendResponseHeaders, because they are sent
			// at that point.
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			answer(exchange, 200, in.readAllBytes());
		}
	}

	/** TLS with the stand-in's key; Conscrypt's when it is there (Robolectric makes it the first provider) */
	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream("stubs/standin-keystore.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			// Key managers come from SunJSSE even when Conscrypt is the first provider. The null
			// trust managers and random passed to init below mean the defaults are used.
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, "standin".toCharArray());
			SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt")
					: SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** value: Base64 of "pid=...&...&package=..."; answers the package's parameters, resultCode 1 if unknown */
	private static void wxApp(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		// Everything after the first "value=" up to the end of the raw query is taken as standard
		// Base64.
		String value = new String(Base64.getDecoder().decode(query.substring(query.indexOf("value=") + 6)),
				StandardCharsets.UTF_8);
		// The decoded text is logged as the query, so lastQuery("/getWxApp/v1") returns its pid
		// and package.
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + value);
		Properties apps = new Properties();
		try (InputStream in = new FileInputStream("stubs/wx-apps.properties")) {
			apps.load(in);
		}
		// Keys are prefixed with the package, for example com.x.game.appid. With no appid the
		// answer is resultCode 1 alone. Otherwise it is resultCode 0 plus all five elements, where
		// a missing key prints as null.
		String game = query(value).get("package") + ".";
		StringBuilder xml = new StringBuilder("<xml><resultCode>");
		if (apps.getProperty(game + "appid") == null) {
			xml.append("1</resultCode>");
		} else {
			xml.append("0</resultCode>");
			for (String key : new String[] { "appid", "mchid", "apikey", "appsecret", "notifyurl" }) {
				xml.append("<" + key + ">" + apps.getProperty(game + key) + "</" + key + ">");
			}
		}
		answer(exchange, 200, xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8));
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
			// %02x formats a negative byte as its unsigned value, so the result is always 32
			// lowercase hex digits.
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 tells HttpExchange there is no body, which is what the 304 answer uses.
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		// close ends the exchange even when no body stream was opened.
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		// main returns after starting; the servers' own threads keep the process running.
		start();
		System.out.println("[stand-in server] listening on 127.0.0.1:80 and 443");
	}
}

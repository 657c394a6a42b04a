/*
 * Stand-in server (not part of the app): serves on this machine's loopback what the app's own backends
 * served, from data it keeps. Tests and the start command run it in-process; each backend adds its
 * handlers in the constructor. The app's settings (README) point at http://127.0.0.1:PORT/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
	public static final int PORT = 18080;

	/** Robolectric loads these classes once per sandbox; the port's owner is kept JVM-wide here. */
	private static final String OWNER = "standin.StandInServer.owner";
	private static final String OWNER_HTTP = "standin.StandInServer.owner.http";

	private static StandInServer running;

	private final HttpServer http;

	/** Starts the server once; later calls return the running one (a new sandbox takes the server over). */
	public static synchronized StandInServer start() throws IOException {
		Object owner = System.getProperties().get(OWNER);
		if (running == null || owner != running) {
			running = new StandInServer((HttpServer) System.getProperties().get(OWNER_HTTP));
			System.getProperties().put(OWNER, running);
			System.getProperties().put(OWNER_HTTP, running.http);
		}
		return running;
	}

	/** A new sandbox takes over the running server (its handlers replace the old ones) rather than binding again. */
	private StandInServer(HttpServer taken) throws IOException {
		http = taken != null ? taken : HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		if (taken == null) {
			http.setExecutor(Executors.newCachedThreadPool());
		}
		// each backend registers here
		PackageService.register(this);
		SntpService.register(this);
		NewsService.register(this);
		ShareService.register(this);
		if (taken == null) {
			http.start();
		}
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			System.getProperties().remove(OWNER);
			System.getProperties().remove(OWNER_HTTP);
			running = null;
		}
	}

	public void handle(String path, HttpHandler handler) {
		try {
			http.removeContext(path);
		} catch (IllegalArgumentException e) {
			// not registered yet
		}
		http.createContext(path, handler);
	}

	public static Map<String, String> query(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		Map<String, String> params = parseForm(q);
		if ("POST".equals(ex.getRequestMethod()) || "PUT".equals(ex.getRequestMethod())) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(parseForm(new String(body(ex), StandardCharsets.UTF_8)));
			}
		}
		return params;
	}

	public static Map<String, String> parseForm(String form) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
		reply(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}
}

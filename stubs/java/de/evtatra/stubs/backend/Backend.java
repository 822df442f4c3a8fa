package de.evtatra.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's backend server, which can't be had here: a small HTTP server on this
 * machine (the *_URL strings of the app point at http://localhost:18080/). Every call is a POST with
 * form fields; every answer is XML computed from the request and the server's own state, one value
 * a line, as the app's SAX handlers read it. Tests and the start run it in-process.
 */
public class Backend {

	public static final int PORT = 18080;

	private static Backend running;

	private final HttpServer server;

	/** The app this server knows, with its current and minimum version ("major.minor"). */
	public String appName = "evtatra";
	public String currentVersion = "1.0";
	public String minimumVersion = "1.0";

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		route("/versionCheck", this::versionCheck);
		server.start();
	}

	/** Starts the server once for this process, or hands back the one running, with fresh state. */
	public static synchronized Backend start() {
		try {
			if (running == null)
				running = new Backend();
			running.reset();
			return running;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in could not listen on port " + PORT, e);
		}
	}

	/** Stops the server, so the app finds it unreachable. */
	public static synchronized void stop() {
		if (running != null)
			running.server.stop(0);
		running = null;
	}

	private void reset() {
		currentVersion = "1.0";
		minimumVersion = "1.0";
	}

	interface Route {
		String answer(Map<String, String> form);
	}

	private void route(String path, Route route) {
		server.createContext(path, exchange -> {
			String body;
			int status = 200;
			try {
				body = route.answer(form(exchange));
			} catch (RuntimeException e) {
				status = 500;
				body = "<error>" + e + "</error>";
			}
			send(exchange, status, "text/xml; charset=utf-8", body);
		});
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The text of the first element with this name in a request's XML, or "" when it has none. */
	static String element(String xml, String name) {
		if (xml == null)
			return "";
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	/** versionCheck_URL: the current and minimum version of the app the request names. */
	private String versionCheck(Map<String, String> form) {
		if (!appName.equals(element(form.get("xml"), "appname")))
			return "<version>\n</version>";
		return "<version>\n<current>" + currentVersion + "</current>\n<minimum>" + minimumVersion
				+ "</minimum>\n</version>";
	}
}

package de.evtatra.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the shop's backend server, which can't be had here: a small HTTP server on this
 * machine (the *_URL strings of the app point at http://localhost:18080/). Every call is a POST with
 * form fields; every answer is XML computed from the request and the server's own state, one value
 * a line, as the app's SAX handlers read it. Tests and the start run it in-process.
 */
public class Backend {

	public static final int PORT = 18080;
	static final String BASE = "http://localhost:" + PORT + "/";

	private static Backend running;

	private final HttpServer server;

	/** The app this server knows, with its current and minimum version ("major.minor"). */
	public String appName = "evtatra";
	public String currentVersion = "1.0";
	public String minimumVersion = "1.0";

	/** The catalogue: shops with delivery areas, opening hours, payment methods, ratings, menus. */
	Document catalogue;
	/** Sessions by id, each with its cart and choices. */
	final Map<String, Session> sessions = new HashMap<String, Session>();
	private int lastId = 1000;

	static class Session {
		final String id;
		Session(String id) {
			this.id = id;
		}
	}

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		route("/versionCheck", this::versionCheck);
		route("/getShopList", this::shopList);
		server.createContext("/images/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/images/".length());
			byte[] png = Backend.class.getResourceAsStream("/backend/" + name).readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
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

	private synchronized void reset() {
		currentVersion = "1.0";
		minimumVersion = "1.0";
		sessions.clear();
		useCatalogue(new InputSource(Backend.class.getResourceAsStream("/backend/catalogue.xml")));
	}

	/** Replaces the catalogue with one of the same form (a test's own). */
	public synchronized void useCatalogue(String xml) {
		useCatalogue(new InputSource(new java.io.StringReader(xml)));
	}

	private void useCatalogue(InputSource source) {
		try {
			catalogue = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(source);
		} catch (Exception e) {
			throw new IllegalStateException("catalogue unreadable", e);
		}
	}

	/** The session the request names, or a new one. */
	Session session(Map<String, String> form) {
		String sid = form.get("sid");
		Session session = sid == null ? null : sessions.get(sid);
		if (session == null) {
			session = new Session(sid != null && !sid.isEmpty() ? sid : "S" + (++lastId));
			sessions.put(session.id, session);
		}
		return session;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name))
				list.add((Element) nodes.item(i));
		return list;
	}

	List<Element> shops() {
		return children(catalogue.getDocumentElement(), "shop");
	}

	Element shop(String id) {
		for (Element shop : shops())
			if (shop.getAttribute("id").equals(id))
				return shop;
		throw new IllegalArgumentException("no shop " + id);
	}

	/** One value a line; an empty value is a single space, text with markup characters is CDATA. */
	static String tag(String name, Object value) {
		String text = String.valueOf(value);
		if (text.isEmpty())
			text = " ";
		else if (text.contains("<") || text.contains("&"))
			text = "<![CDATA[" + text + "]]>";
		return "<" + name + ">" + text + "</" + name + ">\n";
	}

	static int minutes(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** Open when now lies in one of the shop's opening windows (the end minute included). */
	static boolean isOpen(Element shop, LocalTime now) {
		int minute = now.getHour() * 60 + now.getMinute();
		for (int window = 1; window <= 2; window++) {
			String start = shop.getAttribute("anfang" + window), end = shop.getAttribute("ende" + window);
			if (!start.isEmpty() && !end.isEmpty() && minutes(start) <= minute && minute <= minutes(end))
				return true;
		}
		return false;
	}

	/** The shop's rating as a percentage of five stars, and how many ratings it is made of. */
	int[] rating(Element shop) {
		List<Element> ratings = children(shop, "rating");
		double sum = 0;
		for (Element r : ratings)
			sum += Integer.parseInt(r.getAttribute("quality")) + Integer.parseInt(r.getAttribute("quick"))
					+ Integer.parseInt(r.getAttribute("kindly"));
		int percent = ratings.isEmpty() ? 0 : (int) Math.round(sum / (3 * ratings.size()) / 5 * 100);
		return new int[] { percent, ratings.size() };
	}

	static boolean deliversTo(Element shop, String plz) {
		for (Element area : children(shop, "liefergebiet"))
			if (area.getAttribute("plz").equals(plz))
				return true;
		return false;
	}

	/** getShopList_URL: the shops that deliver to the postcode, after the session id. */
	private synchronized String shopList(Map<String, String> form) {
		Session session = session(form);
		StringBuilder xml = new StringBuilder("<shops>\n" + tag("sessionID", session.id));
		for (Element shop : shops()) {
			if (!deliversTo(shop, form.get("plz")))
				continue;
			int[] rating = rating(shop);
			xml.append("<item id=\"" + shop.getAttribute("id") + "\">\n")
					.append(tag("name", shop.getAttribute("name")))
					.append(tag("strasse", shop.getAttribute("strasse") + " " + shop.getAttribute("hausnr")))
					.append(tag("plz", shop.getAttribute("plz")))
					.append(tag("ort", shop.getAttribute("ort")))
					.append(tag("linkVar", shop.getAttribute("id")))
					.append(tag("logo", BASE + "images/logo.png"))
					.append(tag("logo2", BASE + "images/logo.png"))
					.append(tag("status", isOpen(shop, LocalTime.now()) ? "open" : "closed"));
			for (String time : new String[] { "anfang1", "ende1", "anfang2", "ende2" })
				xml.append(tag("zeit_" + time, shop.getAttribute(time)));
			xml.append(tag("bewertung", rating[0]))
					.append(tag("bewertungsStatus", rating[1]))
					.append(tag("angebot", ""))
					.append(tag("lieferung", shop.getAttribute("lieferung")))
					.append("</item>\n");
		}
		return xml.append("</shops>").toString();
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

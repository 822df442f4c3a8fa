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
		/** The shop whose menu the session has open, and its chosen delivery area. */
		Element shop;
		Element area;
		final List<Line> cart = new ArrayList<Line>();
		/** The user logged in through this session, or null. */
		Element user;

		Session(String id) {
			this.id = id;
		}
	}

	/** A line of a cart: a product in a size, with its ingredients (id and count). */
	static class Line {
		int idCart;
		String productId;
		int menge;
		String size;
		final Map<String, Integer> zutaten = new java.util.LinkedHashMap<String, Integer>();
	}

	private int lastCartId = 0;

	/** An order, made from a session's cart. */
	static class Order {
		int id;
		Element shop;
		String userId;
		List<Line> lines = new ArrayList<Line>();
		String time;
		Map<String, String> delivery = new HashMap<String, String>();
		boolean closed;
		boolean rated;
		int queries;
	}

	/** Orders by id, and the contact messages; users live in the catalogue. */
	final Map<Integer, Order> orders = new java.util.LinkedHashMap<Integer, Order>();
	public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private int lastOrderId = 5000;

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		route("/versionCheck", this::versionCheck);
		route("/getShopList", this::shopList);
		route("/getShopDetails", this::shopDetails);
		route("/cartActions", this::cartActions);
		route("/getProducts", this::products);
		route("/getDialog", this::dialog);
		route("/getOrderStatus", this::orderStatus);
		route("/profile", this::profile);
		route("/register", this::register);
		route("/addRating", this::addRating);
		route("/importOrder", this::importOrder);
		route("/contact", this::contact);
		for (String page : new String[] { "impressum", "nutzungsbedingungen" })
			server.createContext("/" + page + ".html", exchange -> send(exchange, 200, "text/html; charset=utf-8",
					new String(Backend.class.getResourceAsStream("/backend/" + page + ".html").readAllBytes(), StandardCharsets.UTF_8)));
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
		orders.clear();
		messages.clear();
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

	/** Text with its markup characters escaped, as a server writes them. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}

	/** One value a line; an empty value is a single space, markup characters are escaped. */
	static String tag(String name, Object value) {
		String text = escape(String.valueOf(value));
		if (text.isEmpty())
			text = " ";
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

	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	static double number(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		return value.isEmpty() ? 0 : Double.parseDouble(value);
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

	/** A shop's header image, logo and colours, as the menu and the product groups read them. */
	static String look(Element shop) {
		StringBuilder xml = new StringBuilder(tag("header_img", BASE + "images/header.png") + tag("logo", BASE + "images/logo.png"));
		for (String color : new String[] { "color_text", "color_link", "color_bgcolor", "color_row_even", "color_row_odd" })
			xml.append(tag(color, shop.getAttribute(color)));
		return xml.toString();
	}

	/** getShopDetails_URL: shop info, layout config, the delivery areas for the postcode, payment methods, menu. */
	private synchronized String shopDetails(Map<String, String> form) {
		Session session = session(form);
		Element shop = shop(form.get("shopid"));
		String plz = form.get("plz");
		if (session.shop != shop) {
			session.shop = shop;
			session.area = null;
			session.cart.clear();
		}
		StringBuilder xml = new StringBuilder("<shop>\n" + tag("sessionid", session.id) + "<shopinfo>\n");
		xml.append(tag("company", shop.getAttribute("company"))).append(tag("shopid", shop.getAttribute("id")))
				.append(tag("anrede", shop.getAttribute("anrede"))).append(tag("vorname", shop.getAttribute("vorname")))
				.append(tag("name", shop.getAttribute("nachname")));
		for (String field : new String[] { "strasse", "hausnr", "plz", "ort", "phone", "email", "steuernummer", "ustid" })
			xml.append(tag(field, shop.getAttribute(field)));
		xml.append(tag("status", isOpen(shop, LocalTime.now()) ? "open" : "closed"));
		for (String time : new String[] { "anfang1", "ende1", "anfang2", "ende2" })
			xml.append(tag("zeit_" + time, shop.getAttribute(time)));
		xml.append(tag("text", shop.getAttribute("text"))).append(tag("lieferung", shop.getAttribute("lieferung")))
				.append(tag("impressum", shop.getAttribute("impressum"))).append("</shopinfo>\n<config>\n")
				.append(look(shop)).append(tag("logo2", BASE + "images/logo.png")).append("</config>\n<liefergebiete>\n");
		for (Element area : children(shop, "liefergebiet")) {
			if (plz != null && !area.getAttribute("plz").equals(plz))
				continue;
			if (session.area == null)
				session.area = area;
			xml.append("<item plzid=\"" + area.getAttribute("id") + "\" plz=\"" + area.getAttribute("plz") + "\" mbw=\""
					+ area.getAttribute("mbw") + "\" anfahrt=\"" + area.getAttribute("anfahrt") + "\">"
					+ escape(area.getAttribute("orte")) + "</item>\n");
		}
		xml.append("</liefergebiete>\n<zahlweisen>\n");
		for (Element pay : children(shop, "zahlweise"))
			xml.append("<item artnr=\"" + pay.getAttribute("artnr") + "\" mbw=\"" + pay.getAttribute("mbw") + "\" gebuehr=\""
					+ pay.getAttribute("gebuehr") + "\" gebuehrart=\"" + ("%".equals(pay.getAttribute("gebuehrart")) ? "prozent" : "euro")
					+ "\">" + escape(pay.getAttribute("name")) + "</item>\n");
		xml.append("</zahlweisen>\n<items>\n");
		for (Element menu : children(shop, "menu"))
			for (Element entry : children(menu, "entry")) {
				xml.append("<item id=\"" + entry.getAttribute("id") + "\">\n" + tag("name", entry.getAttribute("name")));
				if (!entry.getAttribute("show").isEmpty()) {
					xml.append("<subitems show=\"" + entry.getAttribute("show") + "\">\n");
					for (Element sub : children(entry, "entry"))
						xml.append("<item id=\"" + sub.getAttribute("id") + "\">\n" + tag("name", sub.getAttribute("name")) + "</item>\n");
					xml.append("</subitems>\n");
				}
				xml.append("</item>\n");
			}
		return xml.append("</items>\n</shop>").toString();
	}

	Element product(Element shop, String id) {
		for (Element product : children(shop, "product"))
			if (product.getAttribute("id").equals(id))
				return product;
		throw new IllegalArgumentException("no product " + id);
	}

	/**
	 * The price of one unit of a line: its size's price plus, in each ingredient group, the
	 * surcharge of every unit beyond the group's free ones, counted in the order the app sent them.
	 */
	double unitPrice(Element shop, Line line) {
		Element product = product(shop, line.productId);
		double price = 0;
		for (Element variant : children(product, "price"))
			if (variant.getAttribute("variante").equals(line.size) || children(product, "price").size() == 1)
				price = number(variant, "preis");
		for (Element group : children(product, "zutatengruppe")) {
			int units = 0;
			for (Map.Entry<String, Integer> zutat : line.zutaten.entrySet())
				for (Element priceGroup : children(group, "preisgruppe"))
					for (Element item : children(priceGroup, "zutat"))
						if (item.getAttribute("id").equals(zutat.getKey()))
							for (int n = 0; n < zutat.getValue(); n++)
								if (++units > number(group, "kostenlos"))
									price += number(priceGroup, "aufpreis");
		}
		return price;
	}

	String zutatName(Element product, String id) {
		for (Element group : children(product, "zutatengruppe"))
			for (Element priceGroup : children(group, "preisgruppe"))
				for (Element zutat : children(priceGroup, "zutat"))
					if (zutat.getAttribute("id").equals(id))
						return zutat.getAttribute("name");
		throw new IllegalArgumentException("no ingredient " + id);
	}

	double cartSum(Session session) {
		double sum = 0;
		for (Line line : session.cart)
			sum += unitPrice(session.shop, line) * line.menge;
		return sum;
	}

	/** The cart as the app reads it; mindestbestellwert is what is still missing to the area's minimum. */
	String cart(Session session) {
		StringBuilder xml = new StringBuilder("<warenkorb>\n");
		for (Line line : session.cart) {
			Element product = product(session.shop, line.productId);
			xml.append("<produkt>\n").append(tag("id_cart", line.idCart)).append(tag("produkt_id", line.productId))
					.append(tag("name", product.getAttribute("name"))).append(tag("menge", line.menge))
					.append(tag("size", line.size)).append(tag("preis", money(unitPrice(session.shop, line) * line.menge)))
					.append("<zutaten>\n");
			for (Map.Entry<String, Integer> zutat : line.zutaten.entrySet())
				xml.append("<zutat id=\"" + zutat.getKey() + "\" anzahl=\"" + zutat.getValue() + "\">"
						+ escape(zutatName(product, zutat.getKey())) + "</zutat>\n");
			xml.append("</zutaten>\n</produkt>\n");
		}
		double sum = cartSum(session);
		double minimum = session.area == null ? 0 : number(session.area, "mbw");
		return xml.append(tag("summe", money(sum))).append(tag("mindestbestellwert", money(Math.max(0, minimum - sum))))
				.append(tag("anfahrt", money(session.area == null ? 0 : number(session.area, "anfahrt"))))
				.append(tag("anfahrt_frei_ab", money(0))).append(tag("zusatz", "")).append("</warenkorb>").toString();
	}

	/** getProducts_URL: the products of one menu group, with the shop's sizes, colours and images. */
	private synchronized String products(Map<String, String> form) {
		Session session = session(form);
		Element shop = shop(form.get("shopid"));
		String menu = form.get("menue_id");
		StringBuilder xml = new StringBuilder("<warengruppe>\n" + tag("sessionid", session.id));
		NodeList entries = shop.getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++)
			if (((Element) entries.item(i)).getAttribute("id").equals(menu))
				xml.append(tag("warengruppen_name", ((Element) entries.item(i)).getAttribute("name")));
		xml.append(look(shop)).append("<produktvarianten>\n");
		for (Element variant : children(shop, "variante"))
			xml.append("<variante id=\"" + variant.getAttribute("id") + "\">\n").append(tag("name", variant.getAttribute("name")))
					.append(tag("untertitel", variant.getAttribute("untertitel"))).append("</variante>\n");
		xml.append("</produktvarianten>\n");
		for (Element product : children(shop, "product")) {
			if (!product.getAttribute("menu").equals(menu))
				continue;
			String typ = product.getAttribute("typ");
			xml.append("<item id=\"" + product.getAttribute("id") + "\">\n").append(tag("typ", typ.isEmpty() ? "produkt" : typ))
					.append(tag("name", product.getAttribute("name"))).append(tag("untertitel", product.getAttribute("untertitel")))
					.append(tag("zusatzstoffe", "")).append(tag("dialog", "true".equals(product.getAttribute("dialog"))))
					.append("<preise>\n");
			for (Element price : children(product, "price"))
				xml.append("<preis_variante" + (price.getAttribute("variante").isEmpty() ? "" : " id=\"" + price.getAttribute("variante") + "\"")
						+ " aktiv=\"" + !"false".equals(price.getAttribute("aktiv")) + "\">" + price.getAttribute("preis") + "</preis_variante>\n");
			xml.append("</preise>\n</item>\n");
		}
		return xml.append("</warengruppe>").toString();
	}

	/** getDialog_URL: a product's ingredient groups for a size (a group may be for one size only). */
	private synchronized String dialog(Map<String, String> form) {
		Element product = product(shop(form.get("shopid")), form.get("product_id"));
		StringBuilder xml = new StringBuilder("<dialog>\n");
		for (Element group : children(product, "zutatengruppe")) {
			if (!group.getAttribute("size").isEmpty() && !group.getAttribute("size").equals(form.get("size")))
				continue;
			xml.append("<zutatengruppe>\n");
			for (String field : new String[] { "titel", "beschreibung", "min", "max", "kostenlos", "erfordert" })
				xml.append(tag(field, group.getAttribute(field)));
			for (Element priceGroup : children(group, "preisgruppe")) {
				xml.append("<preisgruppe>\n").append(tag("aufpreis", priceGroup.getAttribute("aufpreis"))).append("<belaege>\n");
				for (Element zutat : children(priceGroup, "zutat"))
					xml.append("<item id=\"" + zutat.getAttribute("id") + "\">" + escape(zutat.getAttribute("name")) + "</item>\n");
				xml.append("</belaege>\n</preisgruppe>\n");
			}
			xml.append("</zutatengruppe>\n");
		}
		return xml.append("</dialog>").toString();
	}

	/**
	 * Turns the session's cart into an order with the sent address, time, payment method, notes and
	 * user, and empties the cart; 0 and no order when the cart is empty or, for a delivery, the
	 * minimum order is not reached.
	 */
	int send(Session session, String xml) {
		boolean pickup = "Abholung".equals(element(xml, "lieferung"));
		double minimum = session.area == null || pickup ? 0 : number(session.area, "mbw");
		if (session.cart.isEmpty() || cartSum(session) < minimum)
			return 0;
		Order order = new Order();
		order.id = ++lastOrderId;
		order.shop = session.shop;
		order.userId = element(xml, "userid");
		order.lines.addAll(session.cart);
		order.time = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
		for (String field : new String[] { "lieferung", "lieferzeit", "anrede", "vorname", "nachname", "firma", "strasse",
				"hausnr", "lage", "plz", "ort", "vorwahl", "rufnummer", "email", "bemerkungen", "newsletter", "zahlweise" })
			order.delivery.put(field, element(xml, field));
		order.closed = !isOpen(session.shop, LocalTime.now());
		orders.put(order.id, order);
		session.cart.clear();
		return order.id;
	}

	/** getOrderStatus_URL: the order moves on with each query as a shop handles it (1, 2, then 3), or 7 when the shop is closed. */
	private synchronized String orderStatus(Map<String, String> form) {
		Order order = orders.get(Integer.valueOf(form.get("orderID")));
		int status = order.closed ? 7 : Math.min(++order.queries, 3);
		return "<status>\n" + tag("statusid", status)
				+ tag("time", LocalTime.now().plusMinutes(45).withSecond(0).withNano(0).toString()) + "</status>";
	}

	/** The catalogue's users and the registered ones. */
	List<Element> users() {
		return children(catalogue.getDocumentElement(), "user");
	}

	/** profile_URL: "0" for a wrong name or password, else the user's id, the session, saved addresses and past orders. */
	private synchronized String profile(Map<String, String> form) {
		Element user = null;
		for (Element candidate : users())
			if (candidate.getAttribute("username").equals(form.get("username"))
					&& candidate.getAttribute("password").equals(form.get("password")))
				user = candidate;
		if (user == null)
			return "0";
		Session session = session(form);
		session.user = user;
		StringBuilder xml = new StringBuilder("<profile>\n" + tag("userid", user.getAttribute("id")) + tag("sessionID", session.id));
		xml.append("<lieferadressen>\n");
		for (Element address : children(user, "adresse")) {
			xml.append("<adresse standard=\"" + address.getAttribute("standard") + "\" id=\"" + address.getAttribute("id") + "\">\n");
			for (String field : new String[] { "adresstitel", "anrede", "vorname", "nachname", "firma", "abteilung", "strasse",
					"hausnr", "lage", "plz", "ort", "vorwahl", "rufnummer", "email" })
				xml.append(tag(field, address.getAttribute(field)));
			xml.append("</adresse>\n");
		}
		xml.append("</lieferadressen>\n<bestellungen>\n");
		for (Order order : orders.values()) {
			if (!order.userId.equals(user.getAttribute("id")))
				continue;
			Element shop = order.shop;
			xml.append("<bestellung id=\"" + order.id + "\">\n").append(tag("id", shop.getAttribute("id")))
					.append(tag("name", shop.getAttribute("name")))
					.append(tag("strasse", shop.getAttribute("strasse") + " " + shop.getAttribute("hausnr")))
					.append(tag("plz", shop.getAttribute("plz"))).append(tag("ort", shop.getAttribute("ort")))
					.append(tag("logo", BASE + "images/logo.png")).append(tag("logo2", BASE + "images/logo.png"))
					.append(tag("zeit", order.time)).append(tag("bewertung", order.rated ? rating(shop)[0] : -1))
					.append(tag("wiederholbar", order.lines.isEmpty() ? "0" : "1")).append("<produkte>\n");
			for (Line line : order.lines)
				xml.append(tag("product", line.menge + " x " + product(shop, line.productId).getAttribute("name")));
			xml.append("</produkte>\n</bestellung>\n");
		}
		return xml.append("</bestellungen>\n</profile>").toString();
	}

	/** register_URL: keeps a new user; a name already taken is refused with a message. */
	private synchronized String register(Map<String, String> form) {
		for (Element user : users())
			if (user.getAttribute("username").equalsIgnoreCase(form.get("user")))
				return "<register><success>0</success><message>Der Benutzername ist bereits vergeben.</message></register>";
		Element user = catalogue.createElement("user");
		user.setAttribute("id", String.valueOf(100 + users().size()));
		user.setAttribute("username", form.get("user"));
		user.setAttribute("password", form.get("password"));
		user.setAttribute("email", form.get("email"));
		user.setAttribute("gender", form.get("gender"));
		catalogue.getDocumentElement().appendChild(user);
		return "<register><success>1</success><message>Der Account wurde angelegt.</message></register>";
	}

	/** addRating_URL: rates an order of the session's user once; the shop's stars include it from then on. */
	private synchronized String addRating(Map<String, String> form) {
		Session session = session(form);
		String xml = form.get("xml");
		Order order = orders.get(Integer.valueOf(element(xml, "orderid")));
		String reason = null;
		if (order == null || session.user == null || !order.userId.equals(session.user.getAttribute("id")))
			reason = "Diese Bestellung kann nicht bewertet werden.";
		else if (order.rated)
			reason = "Diese Bestellung wurde bereits bewertet.";
		if (reason != null)
			return "<rating>\n" + tag("success", -1) + tag("reason", reason) + "</rating>";
		Element rating = catalogue.createElement("rating");
		for (String field : new String[] { "quality", "quick", "kindly", "comment" })
			rating.setAttribute(field, element(xml, field));
		order.shop.appendChild(rating);
		order.rated = true;
		return "<rating>\n" + tag("success", 1) + tag("reason", "") + "</rating>";
	}

	/** importOrder_URL: puts an old order's lines into the session's cart and answers its shop. */
	private synchronized String importOrder(Map<String, String> form) {
		Session session = session(form);
		Order order = orders.get(Integer.valueOf(form.get("orderid")));
		session.shop = order.shop;
		session.area = null;
		session.cart.clear();
		for (Line old : order.lines) {
			Line line = new Line();
			line.idCart = ++lastCartId;
			line.productId = old.productId;
			line.menge = old.menge;
			line.size = old.size;
			line.zutaten.putAll(old.zutaten);
			session.cart.add(line);
		}
		return "<order>\n" + tag("shopid", order.shop.getAttribute("id")) + "</order>";
	}

	/** contact_URL: keeps the message; one without an @ in its address is refused. */
	private synchronized String contact(Map<String, String> form) {
		String xml = form.get("xml");
		Map<String, String> message = new HashMap<String, String>();
		message.put("email", element(xml, "email"));
		message.put("text", element(xml, "text"));
		if (!message.get("email").contains("@"))
			return "<contact>\n" + tag("success", 0) + "</contact>";
		messages.add(message);
		return "<contact>\n" + tag("success", 1) + "</contact>";
	}

	/** A line from the product XML the app sends (addProduct, updateProduct). */
	static Line line(String xml) {
		Line line = new Line();
		String idCart = element(xml, "id_cart");
		line.idCart = idCart.isEmpty() ? 0 : Integer.parseInt(idCart);
		line.productId = element(xml, "produkt_id");
		String menge = element(xml, "menge");
		line.menge = menge.isEmpty() ? 1 : Integer.parseInt(menge);
		line.size = element(xml, "size");
		Matcher zutat = Pattern.compile("<zutat id=\"([^\"]*)\" anzahl=\"(\\d+)\"").matcher(xml);
		while (zutat.find())
			line.zutaten.put(zutat.group(1), Integer.parseInt(zutat.group(2)));
		return line;
	}

	/** cartActions_URL: one cart per session. */
	private synchronized String cartActions(Map<String, String> form) {
		Session session = session(form);
		String action = form.get("action");
		if (action.equals("setPlzID")) {
			for (Element area : children(session.shop, "liefergebiet"))
				if (area.getAttribute("id").equals(form.get("plzid")))
					session.area = area;
		} else if (action.equals("addProduct")) {
			Line line = line(form.get("xml"));
			product(session.shop, line.productId);
			line.idCart = ++lastCartId;
			session.cart.add(line);
		} else if (action.equals("updateProduct")) {
			Line changed = line(form.get("xml"));
			for (int i = 0; i < session.cart.size(); i++)
				if (session.cart.get(i).idCart == changed.idCart)
					session.cart.set(i, changed);
		} else if (action.equals("removeProduct")) {
			session.cart.removeIf(line -> String.valueOf(line.idCart).equals(form.get("id_cart")));
		} else if (action.equals("send")) {
			return "<order>\n" + tag("id", send(session, form.get("xml"))) + "</order>";
		} else if (!action.equals("getCart")) {
			throw new IllegalArgumentException("unknown action " + action);
		}
		return cart(session);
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
			send(exchange, status, "text/xml", body); // UTF-8, XML's own default: the header names no charset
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

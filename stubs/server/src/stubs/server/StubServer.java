/*
 * Stand-in for the app's content server, which can't be had: answers the app's requests from
 * stubs/server/data.xml on 127.0.0.1 port 80 (or the port given as the first argument).
 * Run alone: java stubs/server/src/stubs/server/StubServer.java
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** The JiaMi passwords that the app's code names; a request is decrypted with the one whose check matches. */
	static final String[] KEYS = { "YOUR_ENCRYPTION_KEY", "ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_KEY",
			"DES_KEY_PLACEHOLDER", "PUSH_KEY_PLACEHOLDER", "12345" };
	static final int DAY = 86400;

	/** Rows of each table of the data file, in file order. */
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	final int now = (int) (System.currentTimeMillis() / 1000);
	final List<String> appkeys = new ArrayList<>();
	/** The brands the user follows (brand/attention), which the push answers from. */
	final java.util.Set<String> followed = new java.util.LinkedHashSet<>();
	/** The users' ratings of each store, 0 to 10, besides the one the data file gives. */
	final Map<String, List<Double>> ratings = new HashMap<>();

	private static StubServer running;
	/** Set while the data package is built: rows marked package="only" are in it alone. */
	private boolean packaging;

	/** Starts the server once in this JVM; a server already on the port is used as it is. */
	public static synchronized void ensureStarted() throws Exception {
		if (running == null) {
			StubServer server = new StubServer(new File("stubs/server/data.xml"));
			try {
				server.listen(80);
			} catch (BindException e) {
				// another class loader of this JVM, or another process, serves the port
			}
			running = server;
		}
	}

	public static void main(String[] args) throws Exception {
		new StubServer(new File("stubs/server/data.xml")).listen(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
	}

	StubServer(File data) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Map<String, String> row = new LinkedHashMap<>();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
				tables.computeIfAbsent(n.getNodeName(), k -> new ArrayList<>()).add(row);
			}
		}
	}

	void listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			ex.getRequestBody().readAllBytes();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body;
			String type;
			if (query != null && query.startsWith("run=")) {
				Map<String, String> req = decode(query.substring(4));
				String xml = req == null ? null : answer(req);
				if (xml == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				body = xml.getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=utf-8";
			} else if (ex.getRequestURI().getPath().endsWith(".zip")) {
				body = dataPackage();
				type = "application/zip";
			} else {
				body = image(ex.getRequestURI().getPath());
				type = "image/png";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(body);
				}
				body = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	// ---- the request protocol (JiaMi): Base64 with _ and :, RC4 keyed by sha1hex(password), 9-char check

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static Map<String, String> decode(String run) throws Exception {
		String b64 = run.replace('_', '+').replace(':', '/');
		while (b64.length() % 4 != 0) {
			b64 += "=";
		}
		byte[] cipher = Base64.getDecoder().decode(b64);
		for (String key : KEYS) {
			String momi = sha1(key);
			int[] box = new int[256];
			for (int i = 0; i < 256; i++) {
				box[i] = i;
			}
			for (int i = 0, j = 0; i < 256; i++) {
				j = (j + box[i] + momi.charAt(i % momi.length())) % 256;
				int t = box[i]; box[i] = box[j]; box[j] = t;
			}
			byte[] bytes = new byte[cipher.length];
			for (int k = 0, h = 0, j = 0; k < cipher.length; k++) {
				h = (h + 1) % 256;
				j = (j + box[h]) % 256;
				int t = box[h]; box[h] = box[j]; box[j] = t;
				bytes[k] = (byte) (cipher[k] ^ box[(box[h] + box[j]) % 256]);
			}
			String plain = new String(bytes, StandardCharsets.UTF_8);
			if (plain.length() > 9 && sha1(plain.substring(9) + momi).startsWith(plain.substring(0, 9))) {
				Map<String, String> req = new HashMap<>();
				for (String pair : plain.substring(9).split(",")) {
					int c = pair.indexOf(':');
					if (c > 0) {
						req.put(pair.substring(0, c), pair.substring(c + 1));
					}
				}
				return req;
			}
		}
		return null;
	}

	// ---- answers

	/** The rows of a table that pass the filter. */
	List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : tables.getOrDefault(table, List.of())) {
			if (filter.test(row) && (packaging || !row.containsKey("package"))) {
				out.add(row);
			}
		}
		return out;
	}

	static Predicate<Map<String, String>> eq(String field, String value) {
		return row -> String.valueOf(value).equals(row.get(field));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A field's value; start and end are given in days from now and answered in epoch seconds. */
	String field(Map<String, String> row, String name) {
		String v = row.getOrDefault(name, "");
		if ((name.equals("start") || name.equals("end")) && !v.isEmpty()) {
			return Integer.toString(now + (int) (Double.parseDouble(v) * DAY));
		}
		if (name.equals("status")) {
			int start = Integer.parseInt(field(row, "start")), end = Integer.parseInt(field(row, "end"));
			return now > end ? "-1" : now < start ? "0" : "1";
		}
		if (name.equals("position")) {
			return row.get("lat") + "," + row.get("lng");
		}
		return v;
	}

	/** A store's score: the mean of the data file's score and the users' ratings, 0 to 10. */
	String score(Map<String, String> store) {
		double sum = Double.parseDouble(store.get("score"));
		List<Double> given = ratings.getOrDefault(store.get("id"), List.of());
		for (double r : given) {
			sum += r;
		}
		return String.format(java.util.Locale.US, "%.1f", sum / (given.size() + 1));
	}

	/** root > tag(usetime, total) > i > n, one page of the rows. */
	String list(String tag, List<Map<String, String>> rows, Map<String, String> req, String... fields) {
		int begin = Integer.parseInt(req.getOrDefault("begin", "0"));
		int count = Integer.parseInt(req.getOrDefault("count", "1000"));
		StringBuilder sb = new StringBuilder("<root><").append(tag).append(" usetime=\"").append(now + 3600)
				.append("\" total=\"").append(rows.size()).append("\">");
		for (int i = begin; i < Math.min(rows.size(), begin + count); i++) {
			sb.append("<i>");
			for (String f : fields) {
				sb.append("<n>").append(esc(field(rows.get(i), f))).append("</n>");
			}
			sb.append("</i>");
		}
		return sb.append("</").append(tag).append("></root>").toString();
	}

	static String texts(String... values) {
		StringBuilder sb = new StringBuilder("<root>");
		for (String v : values) {
			sb.append("<n>").append(esc(v)).append("</n>");
		}
		return sb.append("</root>").toString();
	}

	synchronized String answer(Map<String, String> q) {
		switch (q.get("act") + "/" + q.get("met")) {
		case "appkey/insert":
			appkeys.add(q.get("apk"));
			return texts("1");
		case "positionor/city": {
			String[] p = q.getOrDefault("position", "").split("\\|");
			Map<String, String> best = null;
			double bestKm = 100;
			for (Map<String, String> city : rows("city", r -> true)) {
				double km = Math.hypot(Double.parseDouble(city.get("lat")) - Double.parseDouble(p[0]),
						Double.parseDouble(city.get("lng")) - Double.parseDouble(p[1])) * 111;
				if (km < bestKm) {
					best = city;
					bestKm = km;
				}
			}
			return best == null ? texts("0") : texts("1", best.get("id"), best.get("name"));
		}
		case "software/city":
			return list("City", rows("city", r -> true), q, "id", "name");
		case "home/selists":
			return list("SpecilEmporium", rows("special", eq("tseid", q.get("tseid"))), q, "id", "name", "image");
		case "home/selists2":
			return list("SpecilEmporium", rows("special", eq("ctid", q.get("ctid"))), q, "id", "name", "image");
		case "home/elists":
			return list("Emporium", rows("emporium", eq("seid", q.get("seid"))), q, "id", "name", "image");
		case "ad/selists":
		case "ad/elists":
			return list("AD", rows("ad", eq("tseid", q.get("tseid"))), q, "id", "title", "image", "seconds", "anim", "link");
		case "emporium/detail":
			return list("Emporium", rows("emporium", eq("id", q.get("eid"))), q, "id", "name", "logo", "phone", "hours",
					"website", "address", "intro", "position");
		case "emporium/carseat":
			return list("Emporium", rows("emporium", eq("id", q.get("eid"))), q, "id", "name", "carseat");
		case "index/actives":
			return list("Active", rows("active", eq("eid", q.get("eid")).and(eq("home", "1"))), q, "id", "title", "image",
					"kind");
		case "active/elist":
			return list("Active", rows("active", eq("eid", q.get("eid")).and(eq("kind", "1"))), q, "id", "title", "image",
					"status", "start", "end");
		case "active/edetail":
			return list("Active", rows("active", eq("id", q.get("aid"))), q, "id", "title", "image", "content", "start",
					"end", "website");
		case "active/slist":
			return list("Active", rows("active", eq("eid", q.get("eid")).and(eq("kind", "2"))), q, "id", "title", "image",
					"status", "start", "end");
		case "active/sdetail":
			return list("Active", rows("active", eq("id", q.get("aid"))), q, "id", "title", "image", "content", "start",
					"end", "website", "-", "-", "-", "sid");
		case "store/detail": {
			List<Map<String, String>> store = rows("store", eq("id", q.get("sid")));
			if (store.isEmpty()) {
				return list("Store", store, q);
			}
			Map<String, String> row = new LinkedHashMap<>(store.get(0));
			row.put("score", score(row));
			List<Map<String, String>> brands = new ArrayList<>();
			for (String bid : row.get("brands").split(",")) {
				brands.addAll(rows("brand", eq("id", bid)));
			}
			return list("Store", List.of(row), q, "id", "name", "logo", "score", "address", "intro", "services", "phone",
					"website").replace("</root>", "") + list("Brand", brands, q, "id", "name", "logo").replace("<root>", "");
		}
		case "store/score": {
			List<Map<String, String>> store = rows("store", eq("id", q.get("sid")));
			double given = Double.parseDouble(q.getOrDefault("score", "0"));
			if (store.isEmpty() || given <= 0 || given > 10) {
				return texts("0");
			}
			ratings.computeIfAbsent(q.get("sid"), k -> new ArrayList<>()).add(given);
			Map<String, String> row = new LinkedHashMap<>(store.get(0));
			row.put("score", score(row));
			row.put("message", "评分成功，谢谢！");
			return list("Store", List.of(row), q, "id", "score", "message");
		}
		case "brand/category":
			return list("ProductCategory", rows("category", eq("eid", q.get("eid"))), q, "id", "name", "image", "intro");
		case "brand/blist":
			return list("Brand", rows("brand", eq("eid", q.get("eid"))), q, "id", "name", "logo", "tag");
		case "brand/clist":
			return list("Brand", rows("brand", eq("eid", q.get("eid")).and(eq("cid", q.get("cid")))), q, "id", "name",
					"logo", "tag");
		case "brand/attention":
		case "brand/notattention":
			if (rows("brand", eq("id", q.get("bid"))).isEmpty()) {
				return texts("0");
			}
			if (q.get("met").equals("attention")) {
				followed.add(q.get("bid"));
			} else {
				followed.remove(q.get("bid"));
			}
			return texts("1");
		case "active/search":
			return list("Active", rows("active", eq("eid", q.get("eid")).and(r -> List.of(r.getOrDefault("brands", "")
					.split(",")).contains(q.get("bid")))), q, "id", "title", "image", "status", "start", "end", "kind");
		case "emporium/viewmap":
			return list("EmporiumView", rows("map", eq("eid", q.get("eid"))), q, "id", "image", "caption");
		case "software/data": {
			Map<String, String> pack = rows("package", r -> true).get(0);
			// the nested root is the shape the app's DOM reader looks under
			return pack.get("version").equals(q.get("dv")) ? "<data>" + texts("0") + "</data>"
					: "<data>" + texts("1", pack.get("url")) + "</data>";
		}
		case "attention/actives": {
			List<Map<String, String>> actives = rows("active",
					r -> List.of(r.getOrDefault("brands", "").split(",")).stream().anyMatch(followed::contains));
			StringBuilder sb = new StringBuilder("<root><Active usetime=\"" + now + "\">");
			for (Map<String, String> r : actives) {
				String title = esc(r.get("title"));
				sb.append(r.containsKey("website") ? "<i><n>" + esc(r.get("website")) + "|" + title + "</n><n>2</n></i>"
						: "<i><n>" + title + "</n><n>1</n></i>");
			}
			return sb.append("</Active></root>").toString();
		}
		case "attention/notice": {
			StringBuilder sb = new StringBuilder("<root><Notice usetime=\"" + now + "\">");
			for (Map<String, String> r : rows("notice", eq("tseid", q.get("tseid")))) {
				sb.append("<i><n>").append(esc(r.get("title"))).append("</n><n>1</n></i>");
			}
			return sb.append("</Notice></root>").toString();
		}
		default:
			return null;
		}
	}

	/**
	 * The data package: brand.xml with the brands that its version added, and the first page of each
	 * emporium's events, each in the shape of the app's data-package reader, keyed by the request it answers.
	 */
	synchronized byte[] dataPackage() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			StringBuilder brands = new StringBuilder("<brands>");
			String version = rows("package", r -> true).get(0).get("version");
			for (Map<String, String> b : rows("brand", eq("version", version))) {
				brands.append("<i><n>").append(b.get("id")).append("</n><n>").append(esc(b.get("name"))).append("</n><n>")
						.append(b.get("logo")).append("</n><n>").append(esc(b.get("tag"))).append("</n></i>");
			}
			zip.putNextEntry(new java.util.zip.ZipEntry("brand.xml"));
			zip.write(brands.append("</brands>").toString().getBytes(StandardCharsets.UTF_8));
			packaging = true;
			try {
				for (Map<String, String> e : rows("emporium", r -> true)) {
					String key = "apk:_APK_,scrsize:_SCRSIZE_,app:soft,act:active,met:elist,eid:" + e.get("id")
							+ ",begin:0,count:20";
					Map<String, String> q = Map.of("begin", "0", "count", "20");
					String page = list("Active", rows("active", eq("eid", e.get("id")).and(eq("kind", "1"))), q, "id",
							"title", "image", "status", "start", "end");
					if (page.contains("<i>")) {
						zip.putNextEntry(new java.util.zip.ZipEntry("elist_" + e.get("id") + ".xml"));
						zip.write(("<data>\n<root>\n<key>" + key + "</key>\n<name>elist</name>\n"
								+ page.substring(6, page.length() - 7) + "\n</root>\n</data>").getBytes(StandardCharsets.UTF_8));
					}
				}
			} finally {
				packaging = false;
			}
		}
		return bytes.toByteArray();
	}

	/** A small solid-colour PNG whose colour comes from the path. */
	static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}

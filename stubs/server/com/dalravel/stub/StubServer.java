/*
 * Stand-in for the servers the app calls and that can't be had here: the content API of
 * HttpClientHelper (/tv/...), the live TV API, the weather feed, payment (https), activation, and
 * the image, video and APK hosts. It answers from its own data file, stubs/server/data.json, and
 * listens on System property "stub.ip" (default 127.0.0.1), port 80, and port 443 with TLS (key
 * made at build time in target/stub.jks); stubs/server/hosts points the app's host names at it.
 * Billing answers unpaid unless a test calls setPaid(true); activation always refuses.
 */
package com.dalravel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

	static final String IMG = "http://img.video-portal.example/";
	static final String VOD = "http://vod.video-portal.example/";
	static final String LIVE = "http://live.livetv.example/";
	static final String DL = "http://dl.video-portal.example/";
	static final Gson GSON = new Gson();

	final JsonObject data;
	final List<JsonObject> programs = new ArrayList<JsonObject>();
	final Map<Integer, Integer> parent = new HashMap<Integer, Integer>();
	// games are placed relative to the hour the server started
	final long hour = System.currentTimeMillis() / 3600000 * 3600000;

	StubServer(JsonObject data) {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("programs")) {
			programs.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("categories")) {
			int cid = i(e, "cid");
			parent.put(cid, cid);
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sub")) {
				parent.put(i(s, "cid"), cid);
			}
		}
	}

	/** Starts the server once per JVM (flag in System properties, shared by all class loaders). */
	public static void start() {
		if (System.getProperties().putIfAbsent("stub.running", "starting") != null) {
			while ("starting".equals(System.getProperty("stub.running"))) {
				sleep(100);
			}
			if (System.getProperty("stub.running") == null) {
				throw new IllegalStateException("stand-in server did not start");
			}
			return;
		}
		try {
			bind();
			System.setProperty("stub.running", "true");
		} catch (Exception e) {
			System.getProperties().remove("stub.running");
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public static void setPaid(boolean paid) {
		System.setProperty("stub.paid", String.valueOf(paid));
	}

	/** The version client_latest offers; without a call, the data file's. */
	public static void setLatestVersion(int vcode) {
		System.setProperty("stub.latest", String.valueOf(vcode));
	}

	/** Makes the API call cmd (e.g. "tv_list") answer with that status and an empty body; 0 ends it. */
	public static void setBroken(String cmd, int code) {
		System.setProperty("stub.broken." + cmd, String.valueOf(code));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on " + System.getProperty("stub.ip", "127.0.0.1") + " ports 80, 443");
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void bind() throws Exception {
		StubServer handler = new StubServer(JsonParser.parseReader(new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)).getAsJsonObject());
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		String ip = System.getProperty("stub.ip", "127.0.0.1");
		long until = System.currentTimeMillis() + 300000;
		while (true) {
			HttpServer http = null;
			try {
				http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
				final HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				final HttpServer[] both = { http, https };
				for (HttpServer s : both) {
					s.createContext("/", handler);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}));
				}
				// started from a daemon thread so that their dispatcher threads are daemons too
				Thread t = new Thread(() -> {
					for (HttpServer s : both) {
						s.start();
					}
				});
				t.setDaemon(true);
				t.start();
				t.join();
				return;
			} catch (BindException e) {
				if (http != null) {
					http.stop(0);
				}
				if (System.currentTimeMillis() > until) {
					throw e;
				}
				sleep(500);
			}
		}
	}

	public void handle(HttpExchange ex) {
		try {
			// the raw target, since "//tv/x" would parse as a URI with authority "tv"
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
			Map<String, String> p = new HashMap<String, String>();
			form(p, q < 0 ? "" : raw.substring(q + 1));
			form(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String lower = path.toLowerCase();
			if (path.startsWith("/tv/")) {
				String[] seg = path.substring(4).split("/");
				for (int k = 1; k + 1 < seg.length; k += 2) {
					p.put(seg[k], URLDecoder.decode(seg[k + 1], StandardCharsets.UTF_8));
				}
				int broken = Integer.getInteger("stub.broken." + seg[0], 0);
				if (broken != 0) {
					send(ex, broken, "application/json; charset=utf-8", new byte[0]);
					return;
				}
				JsonElement json = api(seg[0], p);
				send(ex, json == null ? 404 : 200, "application/json; charset=utf-8",
						(json == null ? "{}" : json.toString()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/wmaps/xml/")) {
				String xml = weather(path.substring(11).replace(".xml", ""));
				send(ex, xml == null ? 404 : 200, "text/xml; charset=utf-8", (xml == null ? "" : xml).getBytes(StandardCharsets.UTF_8));
			} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
				// Any image name gets a freshly drawn one-colour 32×24 PNG, sent as image/png even
				// for .jpg or .gif paths, unlike an image host, which serves the stored picture in
				// its own format.
				send(ex, 200, "image/png", image(path));
			} else if (lower.endsWith(".apk")) {
				apk(ex, path);
			} else {
				// The body is a line of text labelled video/mp4, not decodable media as a video
				// host sends, so no real player could play it.
				send(ex, 200, "video/mp4", ("stand-in video " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	JsonElement api(String cmd, Map<String, String> q) {
		long now = System.currentTimeMillis();
		switch (cmd) {
		case "program_portal":
			if (q.containsKey("cid")) {
				List<JsonElement> news = new ArrayList<JsonElement>();
				for (JsonObject p : select(num(q, "cid", 0), null, null, null)) {
					if (news.size() < num(q, "limit", 3)) {
						news.add(portal(p));
					}
				}
				return obj("list", arr(news));
			} else {
				List<JsonElement> all = new ArrayList<JsonElement>();
				for (JsonElement id : data.getAsJsonArray("portal")) {
					all.add(portal(program(id.getAsInt())));
				}
				return page(all, num(q, "p", 1), num(q, "len", 19));
			}
		case "client_latest":
			JsonObject v = data.getAsJsonObject("version");
			int vcode = Integer.parseInt(System.getProperty("stub.latest", v.get("vcode").getAsString()));
			return obj("info", obj("vcode", vcode, "size", v.get("size"), "url", v.get("url")), "desc", v.get("desc"));
		case "CLIENT_TIPS":
			return obj("tip", data.get("tip"));
		case "client_statistic":
		case "app_upload":
			return obj("msg", 1);
		case "category_list":
			List<JsonElement> cats = new ArrayList<JsonElement>();
			for (JsonElement c : data.getAsJsonArray("categories")) {
				if (!q.containsKey("cid")) {
					cats.add(obj("cid", i(c, "cid"), "name", s(c, "name")));
				} else if (i(c, "cid") == num(q, "cid", 0)) {
					c.getAsJsonObject().getAsJsonArray("sub").forEach(cats::add);
				}
			}
			return obj("list", arr(cats));
		case "program_list":
			return page(items(select(num(q, "cid", 0), q.get("tag"), q.get("area"), q.get("year"))), num(q, "p", 1), num(q, "len", 12));
		case "program_filter":
			List<JsonObject> under = select(num(q, "cid", 0), null, null, null);
			return obj("tag", choices(under, "tag"), "area", choices(under, "area"), "year", choices(under, "year"));
		case "program_hot":
			List<JsonObject> hot = new ArrayList<JsonObject>(programs);
			hot.sort(Comparator.comparingInt((JsonObject p) -> -i(p, "play")));
			return page(items(hot), num(q, "p", 1), num(q, "len", 12));
		case "program_detail": {
			JsonObject p = program(num(q, "vid", 0));
			if (p == null) {
				return obj();
			}
			int id = i(p, "id");
			return obj("info", obj("title", s(p, "title"), "director", s(p, "director"), "actor", s(p, "actor"), "summary", s(p, "summary")),
					"picture", obj("poster", IMG + "p/" + id + ".jpg", "thumb", IMG + "s/" + id + ".jpg"),
					"stat", obj("play", i(p, "play"), "length", i(p, "count")),
					"cate", obj("cid", parent.get(i(p, "cid"))), "url", url(p, 1), "state", 1);
		}
		case "program_correlation": {
			JsonObject p = program(num(q, "vid", 0));
			List<JsonObject> same = new ArrayList<JsonObject>();
			for (JsonObject o : programs) {
				if (p != null && o != p && i(o, "cid") == i(p, "cid") && same.size() < 6) {
					same.add(o);
				}
			}
			return obj("list", arr(items(same)));
		}
		case "program_serial": {
			// with nid: that episode; without: the episodes of page p (from 0), ten a page
			JsonObject p = program(num(q, "vid", 0));
			int count = p == null ? 0 : i(p, "count");
			List<JsonElement> eps = new ArrayList<JsonElement>();
			int nid = num(q, "nid", 0);
			int from = nid > 0 ? nid : num(q, "p", 0) * 10 + 1;
			int to = nid > 0 ? nid : from + 9;
			for (int n = Math.max(from, 1); n <= Math.min(to, count); n++) {
				eps.add(obj("nid", n, "no", n, "url", url(p, n)));
			}
			return obj("total", (count + 9) / 10, "list", arr(eps));
		}
		case "search_hotkey":
			return obj("list", data.get("hotkeys"));
		case "search_list": {
			String key = q.getOrDefault("key", "").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject p : programs) {
				if (key.length() > 0 && s(p, "title").contains(key)) {
					found.add(p);
				}
			}
			return page(items(found), num(q, "p", 1), num(q, "len", 18));
		}
		case "zhibo_channel":
		case "tv_list": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement c : data.getAsJsonArray("channels")) {
				list.add(obj("cid", i(c, "cid"), "name", s(c, "name"), "url", LIVE + "live/" + i(c, "cid") + ".m3u8"));
			}
			return obj("list", arr(list));
		}
		case "zhibo_jiemu": {
			JsonObject ch = channel(num(q, "cid", 0));
			long day = dayStart(q.get("start_date"), now);
			SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (long[] slot : ch == null ? new ArrayList<long[]>() : slots(ch, day, day + 86400000L)) {
				String name = show(ch, slot);
				String etime = slot[1] >= day + 86400000L ? "24:00" : hm.format(new Date(slot[1]));
				list.add(obj("stime", hm.format(new Date(slot[0])), "etime", etime, "name", name,
						"url", VOD + "tv/" + i(ch, "cid") + "/" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(slot[0])) + ".mp4"));
			}
			List<String> dates = new ArrayList<String>();
			for (int d = -2; d <= 2; d++) {
				dates.add(new SimpleDateFormat("MM-dd").format(new Date(dayStart(null, now) + d * 86400000L + 3600000L)));
			}
			return obj("list", arr(list), "date", dates);
		}
		case "tv_schedule": {
			JsonObject ch = channel(num(q, "cid", 0));
			if (ch == null) {
				return obj();
			}
			List<long[]> s = slots(ch, dayStart(null, now), now + 86400000L);
			int k = 0;
			while (s.get(k)[1] <= now) {
				k++;
			}
			return obj("just", obj("time", String.valueOf(s.get(k)[0]), "title", show(ch, s.get(k))),
					"next", obj("time", String.valueOf(s.get(k + 1)[0]), "title", show(ch, s.get(k + 1))));
		}
		case "nba_vod":
		case "fb_vod": {
			String kind = cmd.startsWith("nba") ? "nba" : "football";
			List<JsonElement> list = new ArrayList<JsonElement>();
			int id = 0;
			for (JsonElement t : data.getAsJsonObject(kind).getAsJsonArray("vod")) {
				id++;
				list.add(obj("id", id, "pid", id, "title", t, "pic", IMG + kind + "/v" + id + ".jpg", "icon", IMG + kind + "/i" + id + ".png",
						"url", VOD + kind + "/" + id + ".mp4"));
			}
			return page(list, num(q, "p", 1), num(q, "len", 9));
		}
		case "nba_schedule":
		case "fb_schedule": {
			String kind = cmd.startsWith("nba") ? "nba" : "football";
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement g : data.getAsJsonObject(kind).getAsJsonArray("games")) {
				long st = hour / 1000 + i(g, "start") * 60L;
				list.add(obj("pid", i(g, "pid"), "hName", s(g, "h"), "vName", s(g, "v"), "hIcon", IMG + kind + "/team" + i(g, "pid") + "h.png",
						"vIcon", IMG + kind + "/team" + i(g, "pid") + "v.png", "hUrl", LIVE + kind + "/" + i(g, "pid") + ".m3u8",
						"score", s(g, "score"), "sTime", String.valueOf(st), "eTime", String.valueOf(st + i(g, "len") * 60L)));
			}
			return obj("verify", paid() ? 1 : 0, "list", arr(list));
		}
		case "pay_status":
			return obj("verify", paid() ? 1 : 0, "indate", paid() ? "30" : "0");
		case "pay_type":
			return obj("list", data.get("pay"));
		case "pay_zfb":
			return obj("url", "https://api.paysite.example/pay/qr?otype=" + q.get("otype") + "&imei=" + q.get("imei"));
		case "sn_act":
			return obj("msg", 0, "info", "激活码无效或已被使用");
		case "app_list":
		case "app_elite": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement a : data.getAsJsonArray("apps")) {
				String pic = IMG + "app/" + i(a, "id") + ".png";
				if (cmd.equals("app_list")) {
					list.add(obj("id", i(a, "id"), "pic", pic, "name", s(a, "name")));
				} else if (a.getAsJsonObject().get("elite").getAsBoolean()) {
					list.add(obj("aid", i(a, "id"), "spic", pic, "name", s(a, "name"), "subtitle", s(a, "subtitle")));
				}
			}
			return obj("list", arr(list));
		}
		case "app_detail":
			for (JsonElement a : data.getAsJsonArray("apps")) {
				if (i(a, "id") == num(q, "aid", 0)) {
					return obj("name", s(a, "name"), "pic", IMG + "app/" + i(a, "id") + ".png", "cate", s(a, "cate"), "version", s(a, "version"),
							"size", s(a, "size"), "utime", s(a, "utime"), "descinfo", s(a, "descinfo"), "url", DL + "apk/" + s(a, "pak") + ".apk",
							"grade", i(a, "grade"), "pak", s(a, "pak"));
				}
			}
			return obj();
		default:
			return null;
		}
	}

	/** Programs under a category (itself or a sub category; 0 = all) whose tag, area and year match ("0" or none = any). */
	List<JsonObject> select(int cid, String tag, String area, String year) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : programs) {
			if ((cid == 0 || i(p, "cid") == cid || parent.get(i(p, "cid")) == cid) && any(tag, s(p, "tag"))
					&& any(area, s(p, "area")) && any(year, s(p, "year"))) {
				list.add(p);
			}
		}
		return list;
	}

	static boolean any(String want, String value) {
		return want == null || want.length() == 0 || want.equals("0") || want.equals(value);
	}

	/** "0" (all) then the values the programs have, newest year first. */
	static List<String> choices(List<JsonObject> list, String key) {
		TreeSet<String> set = new TreeSet<String>(key.equals("year") ? Comparator.reverseOrder() : Comparator.naturalOrder());
		for (JsonObject p : list) {
			set.add(s(p, key));
		}
		List<String> out = new ArrayList<String>();
		out.add("0");
		out.addAll(set);
		return out;
	}

	JsonObject program(int id) {
		for (JsonObject p : programs) {
			if (i(p, "id") == id) {
				return p;
			}
		}
		return null;
	}

	static String url(JsonObject p, int episode) {
		return i(p, "count") > 1 ? VOD + "v/" + i(p, "id") + "/" + episode + ".mp4" : VOD + "v/" + i(p, "id") + ".mp4";
	}

	List<JsonElement> items(List<JsonObject> list) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (JsonObject p : list) {
			int id = i(p, "id");
			int count = i(p, "count");
			out.add(obj("id", id, "vid", id, "c", count > 1 ? 2 : 1, "t", s(p, "title"), "g", count > 1 ? "共" + count + "集" : s(p, "year"),
					"pic", IMG + "p/" + id + ".jpg", "url", url(p, 1)));
		}
		return out;
	}

	JsonObject portal(JsonObject p) {
		int id = i(p, "id");
		return obj("type", i(p, "count") > 1 ? 2 : 1, "id", id, "vid", id, "title", s(p, "title"), "name", s(p, "title"),
				"pic", IMG + "p/" + id + ".jpg", "bimg", IMG + "b/" + id + ".jpg", "simg", IMG + "s/" + id + ".jpg", "url", url(p, 1), "pak", "");
	}

	static JsonObject page(List<JsonElement> all, int p, int len) {
		len = Math.max(len, 1);
		int from = Math.min((Math.max(p, 1) - 1) * len, all.size());
		return obj("total", (all.size() + len - 1) / len, "list", arr(all.subList(from, Math.min(from + len, all.size()))));
	}

	JsonObject channel(int cid) {
		for (JsonElement c : data.getAsJsonArray("channels")) {
			if (i(c, "cid") == cid) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	/** The channel's shows repeat from midnight: {start ms, end ms, show index} from day until past end. */
	static List<long[]> slots(JsonObject ch, long day, long end) {
		JsonArray shows = ch.getAsJsonArray("shows");
		List<long[]> list = new ArrayList<long[]>();
		for (long t = day; t < end || list.size() < 2;) {
			int k = list.size() % shows.size();
			long next = t + shows.get(k).getAsJsonArray().get(1).getAsLong() * 60000L;
			list.add(new long[] { t, next, k });
			t = next;
		}
		return list;
	}

	static String show(JsonObject ch, long[] slot) {
		return ch.getAsJsonArray("shows").get((int) slot[2]).getAsJsonArray().get(0).getAsString();
	}

	/** Midnight of a yyyy-MM-dd date, or of today. */
	static long dayStart(String date, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (Exception e) {
			// no or bad date: today
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	String weather(String name) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (name.equals("china")) {
			x.append("<china dn=\"day\">\n");
			for (JsonElement pr : data.getAsJsonArray("provinces")) {
				JsonArray c = pr.getAsJsonObject().getAsJsonArray("cities").get(0).getAsJsonArray();
				x.append("<city quName=\"").append(s(pr, "qu")).append("\" pyName=\"").append(s(pr, "py")).append("\"").append(city(c)).append("/>\n");
			}
			return x.append("</china>\n").toString();
		}
		for (JsonElement pr : data.getAsJsonArray("provinces")) {
			if (s(pr, "py").equals(name)) {
				x.append("<").append(name).append(" dn=\"day\">\n");
				for (JsonElement c : pr.getAsJsonObject().getAsJsonArray("cities")) {
					x.append("<city").append(city(c.getAsJsonArray())).append("/>\n");
				}
				return x.append("</").append(name).append(">\n").toString();
			}
		}
		return null;
	}

	static String city(JsonArray c) {
		return " cityname=\"" + c.get(0).getAsString() + "\" stateDetailed=\"" + c.get(1).getAsString() + "\" tem1=\"" + c.get(2).getAsInt()
				+ "\" tem2=\"" + c.get(3).getAsInt() + "\"";
	}

	/** A small PNG of one colour taken from the path. */
	static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < 24; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Deterministic bytes of the size the data gives the APK (apps: size in KB; the update: bytes). */
	void apk(HttpExchange ex, String path) throws Exception {
		long size = 4096;
		for (JsonElement a : data.getAsJsonArray("apps")) {
			if (path.endsWith("/" + s(a, "pak") + ".apk")) {
				size = i(a, "size") * 1024L;
			}
		}
		JsonObject v = data.getAsJsonObject("version");
		if (v.get("url").getAsString().endsWith(path)) {
			size = v.get("size").getAsLong();
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, size);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (long done = 0; done < size; done += buf.length) {
			for (int k = 0; k < buf.length; k++) {
				// The bytes follow a computed pattern, not a zip archive as every APK is, so the
				// download has the expected size but cannot be installed.
				buf[k] = (byte) ((done + k) * 31 + path.length());
			}
			out.write(buf, 0, (int) Math.min(buf.length, size - done));
		}
		out.close();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static void form(Map<String, String> p, String text) {
		for (String pair : text.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static boolean paid() {
		return Boolean.getBoolean("stub.paid");
	}

	static int num(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(q.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static int i(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsInt();
	}

	static String s(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
		}
		return o;
	}

	static JsonArray arr(List<JsonElement> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}

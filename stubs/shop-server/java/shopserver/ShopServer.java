// Stand-in for the shop's backend (not the real server): a small HTTP server on 127.0.0.1 that keeps the
// shop's data in memory, loaded from stubs/shop-server/seed.json, and answers the app's form POSTs.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every API path is a POST of a UTF-8 form to "/<path>"; the reply is always HTTP 200 with
 * {"flag":"1","msg":...,"error":""} or {"flag":"0","msg":"","error":"..."}. GET /img/NAME.png serves
 * a generated placeholder picture, GET /live800/chat the customer-service page. The endpoints live
 * in one class per area (CatalogApi, AccountApi, CartApi, MemberApi), each registering its paths here.
 */
public class ShopServer {
	static final int PAGE_SIZE = 10;
	private static final Pattern IMAGE_PATH = Pattern.compile("/img/([A-Za-z0-9_.-]+)\\.png");

	/** One endpoint: returns the reply's msg (null for ""), or throws Fail. */
	public interface Api {
		Object call(Req req);
	}

	/** A refusal: flag (usually "0"), the user-facing error text and, rarely, a msg. */
	public static class Fail extends RuntimeException {
		final String flag;
		final Object msg;

		public Fail(String error) {
			this("0", error, null);
		}

		public Fail(String flag, String error, Object msg) {
			super(error);
			this.flag = flag;
			this.msg = msg;
		}
	}

	/** An endpoint that answers the whole exchange itself: multipart uploads, file downloads. */
	public interface Raw {
		void handle(HttpExchange ex) throws IOException;
	}

	/** The request's form parameters. */
	public static class Req {
		final Map<String, String> params;

		Req(Map<String, String> params) {
			this.params = params;
		}

		/** The parameter, or null when absent. */
		public String get(String name) {
			return params.get(name);
		}

		/** The parameter; a refusal when it is absent or empty. */
		public String need(String name) {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail("缺少参数" + name);
			}
			return v.trim();
		}

		/** The 1-based page number in the named parameter (1 when absent or not a number). */
		public int page(String name) {
			try {
				return Math.max(1, Integer.parseInt(params.get(name).trim()));
			} catch (RuntimeException e) {
				return 1;
			}
		}
	}

	private final HttpServer http;
	private final String seedPath;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, Raw> raws = new HashMap<String, Raw>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	Data data;

	private ShopServer(int port) throws IOException {
		seedPath = System.getProperty("shop.seed", "stubs/shop-server/seed.json");
		data = Data.load(seedPath);
		CatalogApi.register(this);
		AccountApi.register(this);
		CartApi.register(this);
		GoodsApi.register(this);
		HomeApi.register(this);
		AddressApi.register(this);
		OrderApi.register(this);
		ReviewApi.register(this);
		CouponApi.register(this);
		MemberApi.register(this);
		CheckoutApi.register(this);
		SaleApi.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the port (0: a free one), with the seed loaded. */
	public static ShopServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:PORT/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Reloads the seed and drops all state (members, carts, orders, codes...). */
	public synchronized void reset() {
		try {
			data = Data.load(seedPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The last verification code issued for that phone (or email), null if none. */
	public synchronized String smsCode(String mobile) {
		return data.lastCode.get(mobile);
	}

	/** The member with that id, phone or email (the live object, not a copy), null if none. */
	public synchronized Data.Member member(String account) {
		return data.member(account);
	}

	/** The goods' reviews (the live list). */
	public synchronized List<Data.Comment> comments() {
		return data.comments;
	}

	/** The latest app version the server offers (the live object: a test may raise it). */
	public synchronized Data.Version version() {
		return data.version;
	}

	void api(String path, Api api) {
		apis.put(path, api);
	}

	/** Registers an endpoint (any method) that reads and answers the exchange itself. */
	void raw(String path, Raw raw) {
		raws.put(path, raw);
	}

	/** Serves the PNG at /img/NAME.png from now on (an uploaded picture). */
	void putImage(String name, byte[] png) {
		images.put(name, png);
	}

	/** Absolute URL of the placeholder image of that name; "" for no name. */
	String img(String name) {
		return name == null || name.isEmpty() ? "" : baseUrl() + "img/" + name + ".png";
	}

	static void log(String text) {
		System.out.println("[shop-server] " + text);
	}

	/** An ordered JSON object for a reply; null values are left out. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String time(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Matcher m = IMAGE_PATH.matcher(path);
			if (m.matches() && "GET".equals(method)) {
				send(ex, 200, "image/png", image(m.group(1)));
			} else if ("/live800/chat".equals(path) && "GET".equals(method)) {
				String page;
				synchronized (this) {
					page = chatPage();
				}
				send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (raws.containsKey(path.substring(1))) {
				raws.get(path.substring(1)).handle(ex);
			} else {
				Api api = apis.get(path.substring(1));
				if (api == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
				} else if (!"POST".equals(method)) {
					send(ex, 405, "text/plain;charset=UTF-8", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
				} else {
					Map<String, String> params = parseForm(readBody(ex.getRequestBody()));
					String body;
					synchronized (this) {
						body = call(api, params);
					}
					send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String call(Api api, Map<String, String> params) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			String sign = params.remove("sign");
			if (sign != null && !sign.equalsIgnoreCase(sign(params))) {
				throw new Fail("签名错误");
			}
			Object msg = api.call(new Req(params));
			reply.put("flag", "1");
			reply.put("msg", msg == null ? "" : msg);
			reply.put("error", "");
		} catch (Fail f) {
			reply.put("flag", f.flag);
			reply.put("msg", f.msg == null ? "" : f.msg);
			reply.put("error", f.getMessage());
		}
		return gson.toJson(reply);
	}

	/** The app's signature: lowercase hex MD5 of the params sorted by name, joined as "k=v&k2=v2". */
	static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
		return params;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] image(String name) {
		byte[] png = images.get(name);
		if (png == null) {
			png = drawImage(name);
			images.put(name, png);
		}
		return png;
	}

	/** A 200x200 PNG: a pale ground and one disc, their hue taken from the name. */
	static byte[] drawImage(String name) {
		float hue = (name.hashCode() & 0x7fffffff) % 360 / 360f;
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor(hue, 0.12f, 0.98f));
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
		g.fillOval(40, 40, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private String chatPage() {
		Data.About about = data.about;
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>在线客服</title></head>\n"
				+ "<body style=\"font-family:sans-serif;margin:16px\">\n<h3>在线客服</h3>\n"
				+ "<p id=\"greeting\">您好，欢迎光临" + about.name + "！请问有什么可以帮您？</p>\n"
				+ "<p>客服热线：<a href=\"tel:" + about.kf_tel.replace("-", "") + "\">" + about.kf_tel + "</a></p>\n"
				+ "<p>服务时间：每天 9:00-21:00</p>\n</body></html>\n";
	}

	/** Runs on its own: java shopserver.ShopServer [port] prints the base URL and serves until killed. */
	public static void main(String[] args) throws InterruptedException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}
}

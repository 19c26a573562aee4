package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Stands in for the app's backend server, which cannot be had: every api.* host (http and https)
 * and the img.* picture hosts. It is an HTTP proxy on 127.0.0.1: plain http arrives in absolute
 * form, https as CONNECT, after which the socket is wrapped in TLS with target/stub-keystore.jks.
 * Requests are routed on the path alone and answered from the in-memory state in {@link Shop},
 * seeded from seed.json. One request per connection ("Connection: close").
 */
public final class Backend {
	private final ServerSocket server;
	private final SSLSocketFactory tls;
	private final Shop shop;
	private final Api api;
	private final List<Request> requests = new ArrayList<>();

	/** A form the app posted: its path, its fields, and whether it came over TLS. */
	public static final class Request {
		public final String path;
		public final Map<String, String> form;
		public final boolean tls;

		Request(String path, Map<String, String> form, boolean tls) {
			this.path = path;
			this.form = form;
			this.tls = tls;
		}
	}

	private Backend(int port, long drawDelayMillis) throws Exception {
		shop = new Shop(drawDelayMillis);
		api = new Api(shop);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("target/stub-keystore.jks")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		tls = ctx.getSocketFactory();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "backend-accept");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Starts on a free port and points this JVM's http and https proxy at it. A sold-out issue is
	 * drawn drawDelayMillis after its last share is sold.
	 */
	public static Backend start(long drawDelayMillis) throws Exception {
		Backend b = new Backend(0, drawDelayMillis);
		String port = String.valueOf(b.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		return b;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The last SMS code sent to this mobile (any purpose), or null. */
	public String lastSmsCode(String mobile) {
		synchronized (shop) {
			return shop.lastSms.get(mobile);
		}
	}

	/** The user's balance in 欢乐豆, or -1 for an unknown uid. */
	public long balance(String uid) {
		synchronized (shop) {
			Shop.User u = shop.users.get(uid);
			return u == null ? -1 : u.money;
		}
	}

	/** Sets a /config/base value for later replies: key of section ("version", "ad"), or of the config when section is null. */
	public void config(String section, String key, String value) throws Exception {
		synchronized (shop) {
			(section == null ? shop.config : shop.config.getJSONObject(section)).put(key, value);
		}
	}

	/** The forms posted to this path so far, oldest first. */
	public List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	public void stop() throws IOException {
		server.close();
	}

	/** Standalone: {@code Backend [port [drawDelayMillis]]}, defaults 8888 and 30000. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		long delay = args.length > 1 ? Long.parseLong(args[1]) : 30000;
		Backend b = new Backend(port, delay);
		System.out.println("Backend stand-in: proxy on 127.0.0.1:" + b.port() + ", draw delay " + delay + " ms");
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] head = readHead(in);
			if (head == null) {
				return;
			}
			boolean secure = head[0].startsWith("CONNECT ");
			if (secure) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// Every CONNECT, whatever host it names, gets the one certificate from
				// target/stub-keystore.jks, unlike the real hosts, each of which presents its own;
				// the client finishes the handshake only if it trusts that certificate.
				SSLSocket t = (SSLSocket) tls.createSocket(s, "127.0.0.1", s.getPort(), true);
				t.setUseClientMode(false);
				in = t.getInputStream();
				out = t.getOutputStream();
				head = readHead(in);
				if (head == null) {
					return;
				}
			}
			answer(head, in, out, secure);
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Request line and headers, one array element each; null at end of stream. */
	private static String[] readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\n') {
				line.write(c);
				continue;
			}
			String l = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
			line.reset();
			if (l.isEmpty()) {
				return sb.length() == 0 ? null : sb.toString().split("\n");
			}
			sb.append(l).append('\n');
		}
		return null;
	}

	private void answer(String[] head, InputStream in, OutputStream out, boolean secure) throws IOException {
		String[] rl = head[0].split(" ");
		String target = rl.length > 1 ? rl[1] : "/";
		String host = "";
		int length = 0;
		for (int i = 1; i < head.length; i++) {
			int colon = head[i].indexOf(':');
			String name = colon < 0 ? "" : head[i].substring(0, colon).trim().toLowerCase();
			String value = colon < 0 ? "" : head[i].substring(colon + 1).trim();
			if (name.equals("host")) {
				host = value;
			} else if (name.equals("content-length")) {
				length = Integer.parseInt(value);
			}
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int start = target.indexOf("//") + 2;
			int slash = target.indexOf('/', start);
			host = target.substring(start, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		// Only a body sized by Content-Length is read here, unlike an HTTP/1.1 server, which must
		// also accept Transfer-Encoding: chunked; a chunked body leaves length at 0, so it goes
		// unread and its form comes out empty.
		byte[] body = new byte[length];
		for (int n = 0; n < length; ) {
			int r = in.read(body, n, length - n);
			if (r < 0) {
				return;
			}
			n += r;
		}
		String path = target.replaceAll("\\?.*", "").replaceAll("/{2,}", "/");

		if (host.startsWith("img.")) {
			byte[] pic;
			synchronized (shop) {
				pic = shop.pictures.get(path.substring(1));
			}
			if (pic == null) {
				pic = png(120, 120, 0xff000000 | path.hashCode() & 0x7f7f7f | 0x404040);
			}
			boolean jpeg = pic.length > 1 && (pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8;
			send(out, "200 OK", jpeg ? "image/jpeg" : "image/png", pic);
			return;
		}
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		synchronized (requests) {
			requests.add(new Request(path, form, secure));
		}
		JSONObject reply;
		try {
			synchronized (shop) {
				reply = api.handle(path, form);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(out, "500 Internal Server Error", "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (reply == null) {
			send(out, "404 Not Found", "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(out, "200 OK", "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!m.containsKey(k)) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** A solid w*h PNG of colour argb (alpha ignored). */
	static byte[] png(int w, int h, int argb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(argb >> 16);
					z.write(argb >> 8);
					z.write(argb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		int n = data.length;
		png.write(n >>> 24);
		png.write(n >>> 16);
		png.write(n >>> 8);
		png.write(n);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		png.write(t, 0, 4);
		png.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		png.write((int) (c >>> 24));
		png.write((int) (c >>> 16));
		png.write((int) (c >>> 8));
		png.write((int) c);
	}
}

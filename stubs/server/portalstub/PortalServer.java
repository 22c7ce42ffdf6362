// Stand-in for the portal server (HttpProtocol.SERVER_HOST): a small HTTP server on 127.0.0.1 that
// answers the app's actions from the catalogue in stubs/server/data, keeps what the app sends, and
// serves the song, MV, picture and lyric files its replies point at. It also stands in for the push-
// command server (olcmd/<method>), handing over the commands queued in pushQueue.
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PortalServer {
	public static final String BASE = "/remoting/portal_api/imusic";
	public static final String STAT_PATH = "/statisGether/androidGzipGether.html";
	static final int[] RATES = { 128, 192, 320 };
	static final int SONG_SECONDS = 4;
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static PortalServer shared;

	/** A user as the portal knows it, keyed by mobile number. */
	public static class User {
		public final long id;
		public final String mobile;
		public String password, nickName = "", imageUrl = "", resetKey, payCode, defaultRing, thirdId;
		/** "1" fixed, "2" random (as query_playmode answers). */
		public String playMode = "1";
		/** Set only by test code through setPaid: subscriber of the colour ring and the HQ package. */
		public boolean paid;
		byte[] avatar;
		/** Entries: mdmcMusicId (the id the app sent), contentId, song, singerName. */
		public final List<Map<String, String>> favourites = new ArrayList<Map<String, String>>();
		public final List<Playlist> playlists = new ArrayList<Playlist>();
		/** Ring ids (mdmcId) in the user's ring box. */
		public final List<String> rings = new ArrayList<String>();

		User(long id, String mobile) {
			this.id = id;
			this.mobile = mobile;
		}
	}

	public static class Playlist {
		public final int albumId;
		public String name;
		/** contentIds */
		public final List<String> songs = new ArrayList<String>();

		Playlist(int albumId, String name) {
			this.albumId = albumId;
			this.name = name;
		}
	}

	public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
	/** SMS "sent": mobile, code, action. */
	public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Stat batches: the form params, gzip/base64 content unpacked. */
	public final List<Map<String, String>> statUploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** listen_action reports (listenId) and play notifications (resId). */
	public final List<Map<String, String>> listens = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Every action and command received: "action" plus its params (commands: "request" JSON). */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final Map<String, Integer> praiseCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
	public final Map<String, Integer> listenCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Plays per contentId, from CmdResPlayNotify. */
	public final Map<String, Integer> plays = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	public final Map<String, String> imsiPhones = Collections.synchronizedMap(new HashMap<String, String>());
	/** Push commands waiting for the app's next olcmd/<method> request, by method (task.get_play...). */
	public final Map<String, List<Map<String, Object>>> pushQueue = Collections.synchronizedMap(new HashMap<String, List<Map<String, Object>>>());
	/** How often, in minutes, the push-command server asks the app to ask again (periodType 1). */
	public volatile int pushPeriodMinutes = 30;

	final Catalog data;
	final PortalActions actions;
	private final HttpServer server;
	private final String root;
	private final Map<String, byte[]> fileCache = new HashMap<String, byte[]>();
	/** The user who last logged in or registered: the user of commands whose request names none. */
	User current;

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public PortalServer(int port) throws Exception {
		data = Catalog.load();
		imsiPhones.putAll(data.imsi);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort();
		actions = new PortalActions(this);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** The one server of this JVM, started on the first call (port: system property portal.port, else any free port). */
	public static synchronized PortalServer shared() throws Exception {
		if (shared == null) {
			final Exception[] failure = new Exception[1];
			// started from a daemon thread so that its dispatcher thread is a daemon and never holds the JVM open
			Thread starter = new Thread() {
				@Override
				public void run() {
					try {
						shared = new PortalServer(Integer.getInteger("portal.port", 0));
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			};
			starter.setDaemon(true);
			starter.start();
			starter.join();
			if (failure[0] != null) {
				throw failure[0];
			}
		}
		return shared;
	}

	/** Starts the shared server if needed and returns the value for HttpProtocol.SERVER_HOST. */
	public static String startShared() throws Exception {
		return shared().hostPath();
	}

	/** "127.0.0.1:port/remoting/portal_api/imusic" */
	public String hostPath() {
		return root.substring("http://".length()) + BASE;
	}

	/** "http://127.0.0.1:port" */
	public String root() {
		return root;
	}

	/** The usage-statistics upload URL on this server. */
	public String statUrl() {
		return root + STAT_PATH;
	}

	/** For test code only (never reachable over HTTP): makes the user a paying subscriber, or not. */
	public synchronized void setPaid(String mobile, boolean paid) {
		user(mobile).paid = paid;
	}

	/** The user with this mobile, created bare (no password) when the portal hasn't seen it yet. */
	synchronized User user(String mobile) {
		User u = users.get(mobile);
		if (u == null) {
			u = new User(users.size() + 1, mobile);
			users.put(mobile, u);
		}
		return u;
	}

	String url(String path) {
		return root + "/files/" + path;
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			byte[] body = file(path.substring("/files/".length()));
			if (body == null) {
				reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else {
				reply(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg"
						: path.endsWith(".lrc") ? "text/plain; charset=UTF-8" : "application/octet-stream", body);
			}
			return;
		}
		Map<String, String> params = params(ex);
		Map<String, Object> answer;
		synchronized (this) {
			if (path.equals(STAT_PATH)) {
				answer = actions.stat(params);
			} else if (path.startsWith(BASE + "/olcmd/")) {
				answer = pushCommands(path.substring(BASE.length() + 7), params);
			} else if (path.startsWith(BASE + "/cmd/")) {
				answer = actions.command(path.substring(BASE.length() + 5), params.get("request"));
			} else if (path.startsWith(BASE + "/")) {
				String action = path.substring(BASE.length() + 1);
				Map<String, String> logged = new LinkedHashMap<String, String>(params);
				logged.put("action", action);
				requests.add(logged);
				answer = actions.action(action, params);
			} else {
				answer = null;
			}
		}
		if (answer == null) {
			reply(ex, 404, "application/json; charset=UTF-8", "{\"code\":\"9404\",\"desc\":\"no such action\"}".getBytes("UTF-8"));
		} else {
			reply(ex, 200, "application/json; charset=UTF-8", PortalActions.GSON.toJson(answer).getBytes("UTF-8"));
		}
	}

	/** The push-command server's part: hands over, once, the commands queued for that method. */
	private Map<String, Object> pushCommands(String method, Map<String, String> params) {
		Map<String, String> logged = new LinkedHashMap<String, String>(params);
		logged.put("action", "olcmd/" + method);
		requests.add(logged);
		List<Map<String, Object>> queued = pushQueue.remove(method);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resCode", 0);
		answer.put("periodType", 1);
		answer.put("period", pushPeriodMinutes);
		answer.put("result", queued == null ? new ArrayList<Map<String, Object>>() : queued);
		return answer;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query string, then the body: a url-encoded form or multipart/form-data (file parts under their name + "#file"). */
	private Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = read(ex.getRequestBody());
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (type.startsWith("multipart/") && b > 0) {
			String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
			for (String part : new String(body, "ISO-8859-1").split(Pattern.quote("--" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
				if (!name.find()) {
					continue;
				}
				String value = part.substring(head + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				boolean isFile = part.substring(0, head).contains("filename=");
				// files are kept as ISO-8859-1 text (one char per byte); texts are UTF-8
				p.put(name.group(1) + (isFile ? "#file" : ""), isFile ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		} else {
			form(new String(body, "UTF-8"), p);
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) throws Exception {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (eq < 0 && pair.length() > 0) {
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * song/<contentId>_<rate>.mp3, mv/<id>.mp3, pic/<name>.png, lrc/<contentId>.lrc, avatar/<mobile>_<n>.png,
	 * apk/<version>.apk; null when there is no such file.
	 */
	private byte[] file(String name) throws Exception {
		int dot = name.lastIndexOf('.');
		String stem = name.substring(name.indexOf('/') + 1, dot < 0 ? name.length() : dot);
		if (name.startsWith("song/") && name.endsWith(".mp3") && stem.indexOf('_') > 0) {
			Catalog.Song song = data.song(stem.substring(0, stem.indexOf('_')));
			int rate = (int) PortalActions.num(stem.substring(stem.indexOf('_') + 1), 0);
			return song != null && java.util.Arrays.binarySearch(RATES, rate) >= 0 ? silentMp3(rate) : null;
		}
		if (name.startsWith("mv/") && name.endsWith(".mp3")) {
			return data.mv(stem) == null ? null : silentMp3(RATES[0]);
		}
		if (name.startsWith("pic/") && name.endsWith(".png")) {
			return png(stem);
		}
		if (name.startsWith("lrc/") && name.endsWith(".lrc")) {
			Catalog.Song song = data.song(stem);
			return song == null ? null : song.lrc.getBytes("UTF-8");
		}
		if (name.startsWith("avatar/") && stem.indexOf('_') > 0) {
			User u = users.get(stem.substring(0, stem.indexOf('_')));
			return u == null ? null : u.avatar;
		}
		if (name.startsWith("apk/") && name.endsWith(".apk") && stem.equals(data.version.name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(data.version.name.getBytes("UTF-8"));
			zip.close();
			return out.toByteArray();
		}
		return null;
	}

	/** Frame length of a 44.1 kHz MPEG-1 Layer III frame without padding. */
	static int frameLength(int kbps) {
		return 144000 * kbps / 44100;
	}

	static int mp3Size(int kbps) {
		return frameLength(kbps) * (SONG_SECONDS * 44100 / 1152);
	}

	/** SONG_SECONDS of silence: mono MPEG-1 Layer III frames whose side info and main data are all zero. */
	synchronized byte[] silentMp3(int kbps) {
		byte[] mp3 = fileCache.get("mp3_" + kbps);
		if (mp3 == null) {
			int length = frameLength(kbps);
			int index = kbps == 320 ? 14 : kbps == 192 ? 11 : 9;
			mp3 = new byte[mp3Size(kbps)];
			for (int at = 0; at < mp3.length; at += length) {
				mp3[at] = (byte) 0xFF;
				mp3[at + 1] = (byte) 0xFB;
				mp3[at + 2] = (byte) (index << 4);
				mp3[at + 3] = (byte) 0xC4;
			}
			fileCache.put("mp3_" + kbps, mp3);
		}
		return mp3;
	}

	/** A 120x120 picture in one colour taken from its name. */
	synchronized byte[] png(String name) throws IOException {
		byte[] png = fileCache.get(name);
		if (png == null) {
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			int rgb = name.hashCode() & 0xFFFFFF;
			for (int y = 0; y < 120; y++) {
				for (int x = 0; x < 120; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			fileCache.put(name, png);
		}
		return png;
	}

	/** mvn exec:java -Dexec.mainClass=portalstub.PortalServer [-Dexec.args=PORT] (or -Dportal.port=PORT; default 8082). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", 8082);
		PortalServer portal = new PortalServer(port);
		System.out.println("Portal stand-in running. HttpProtocol.SERVER_HOST = " + portal.hostPath()
				+ "   stat URL = " + portal.statUrl());
	}
}

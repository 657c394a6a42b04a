/*
 * Stand-in server handlers (not part of the app) for the sharing backends that can't be had: the photo
 * API (/v1/id, /v1/pic) with the S3 bucket it uploads to (path-style PUT/GET under /s3/), the community
 * feed (CSV list, suki, entries), Twitter's OAuth 1.0a and statuses/update, and Path's moment photo.
 * Everything is kept in memory; the feed starts with a few photos of its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShareService implements HttpHandler {
	static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;
	/** Basic-auth users of the two APIs (passwords are not checked: the app's are blank). */
	static final String PHOTO_API_USER = "photoapp_android";
	static final String COMMUNITY_USER = "otakucamera_android";
	/** The callback URL registered for the app on the Twitter side, used when a request sends none. */
	static final String TWITTER_APP_CALLBACK = "https://callback.example/";

	private static ShareService instance;

	private final AtomicLong ids = new AtomicLong(1000);
	/** S3 objects by "bucket/key". */
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	/** Photo API: issued image id -> filename. */
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	/** Posted pictures by the url id ending their share URL -> S3 object URL. */
	private final Map<String, String> pictures = new ConcurrentHashMap<String, String>();
	private final List<Entry> feed = new CopyOnWriteArrayList<Entry>();
	/** Twitter: request token -> {secret, callback, verifier}; access token -> screen name. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private final List<String> tweets = new CopyOnWriteArrayList<String>();
	private final List<String> moments = new CopyOnWriteArrayList<String>();

	private static class Entry {
		final long id;
		final String imageUrl;
		final String author;
		final String frameId;
		final String shareUrl;
		volatile int suki;

		Entry(long id, String imageUrl, String author, String frameId, String shareUrl, int suki) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.author = author;
			this.frameId = frameId;
			this.shareUrl = shareUrl;
			this.suki = suki;
		}
	}

	private static final String[] PATHS = { "/v1/id", "/v1/pic", "/s3/", "/community/", "/twitter/", "/path/1/moment/photo" };

	public static void register(StandInServer server) throws IOException {
		instance = new ShareService();
		instance.seed();
		for (String path : PATHS) {
			server.handle(path, instance);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		switch (ex.getHttpContext().getPath()) {
		case "/v1/id":
			photoId(ex);
			break;
		case "/v1/pic":
			photoPic(ex);
			break;
		case "/s3/":
			s3(ex);
			break;
		case "/community/":
			community(ex);
			break;
		case "/twitter/":
			twitter(ex);
			break;
		default:
			pathMoment(ex);
		}
	}

	/** Texts of the tweets posted so far, oldest first. */
	public static List<String> tweets() {
		return new ArrayList<String>(instance.tweets);
	}

	/** Path moments posted so far: "caption, N bytes of image/jpeg". */
	public static List<String> moments() {
		return new ArrayList<String>(instance.moments);
	}

	private void seed() throws IOException {
		Color[] colors = { Color.PINK, Color.CYAN, Color.ORANGE };
		int[] suki = { 5, 12, 0 };
		for (int i = 0; i < colors.length; i++) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, colors[i].getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			String key = "community/seed" + i + ".png";
			objects.put(key, png.toByteArray());
			String urlId = "seed" + i;
			pictures.put(urlId, BASE + "/s3/" + key);
			feed.add(new Entry(ids.incrementAndGet(), BASE + "/s3/" + key, "noname",
					"com.cyvitix.otakucamera.default01.ja", BASE + "/p/" + urlId, suki[i]));
		}
	}

	// ---- photo API and S3

	private void photoId(HttpExchange ex) throws IOException {
		if (!basicAuth(ex, PHOTO_API_USER)) {
			return;
		}
		String id = String.valueOf(ids.incrementAndGet());
		String filename = UUID.randomUUID().toString().replace("-", "");
		issued.put(id, filename);
		// The client reads the image id under the key it was built with (blank).
		StandInServer.reply(ex, 200, "application/json",
				"{\"status\":\"success\",\"\":\"" + id + "\",\"filename\":\"" + filename + "\"}");
	}

	private void photoPic(HttpExchange ex) throws IOException {
		if (!basicAuth(ex, PHOTO_API_USER)) {
			return;
		}
		Map<String, String> pic = jsonStrings(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
		String filename = issued.get(String.valueOf(pic.get("")));
		String key = null;
		for (String k : objects.keySet()) {
			if (filename != null && k.endsWith("/" + filename + ".jpg") && (filename + ".jpg").equals(pic.get("filename"))) {
				key = k;
			}
		}
		if (key == null || pic.get("width") == null || pic.get("height") == null) {
			StandInServer.reply(ex, 200, "application/json", "{\"status\":\"error\"}");
			return;
		}
		String urlId = Long.toString(ids.incrementAndGet(), 36);
		pictures.put(urlId, BASE + "/s3/" + key);
		StandInServer.reply(ex, 200, "application/json",
				"{\"status\":\"success\",\"url\":\"" + BASE + "/p/" + urlId + "\"}");
	}

	private void s3(HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring("/s3/".length());
		if ("PUT".equals(ex.getRequestMethod())) {
			byte[] data = StandInServer.body(ex);
			String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
			// The chunk signatures are stripped without being checked, and no request here has its
			// signature checked at all, whereas S3 verifies the signature of a signed request and
			// of each chunk of an aws-chunked upload.
			if (sha != null && sha.startsWith("STREAMING-")) {
				data = awsChunked(data);
			}
			objects.put(key, data);
			ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
			StandInServer.reply(ex, 200, "application/xml", new byte[0]);
		} else if (objects.containsKey(key)) {
			// The content type is picked from the key's ending, PNG for .png and JPEG for anything
			// else, whereas S3 answers a GET with the Content-Type stored when the object was put.
			StandInServer.reply(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", objects.get(key));
		} else {
			StandInServer.reply(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>");
		}
	}

	/** Body of an aws-chunked upload: "hex-size;chunk-signature=...\r\n" data "\r\n", up to size 0. */
	private static byte[] awsChunked(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length) {
			int eol = pos;
			while (body[eol] != '\r') {
				eol++;
			}
			String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
			int size = Integer.parseInt(header.split(";")[0], 16);
			if (size == 0) {
				break;
			}
			out.write(body, eol + 2, size);
			pos = eol + 2 + size + 2;
		}
		return out.toByteArray();
	}

	// ---- community feed

	private void community(HttpExchange ex) throws IOException {
		if (!basicAuth(ex, COMMUNITY_USER)) {
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex);
		if (path.equals("/community/list")) {
			List<Entry> rows = new ArrayList<Entry>(feed);
			Comparator<Entry> newest = new Comparator<Entry>() {
				public int compare(Entry a, Entry b) {
					return Long.compare(b.id, a.id);
				}
			};
			rows.sort(newest);
			if ("rank".equals(q.get("order"))) {
				rows.sort(new Comparator<Entry>() {
					public int compare(Entry a, Entry b) {
						return Integer.compare(b.suki, a.suki);
					}
				});
			}
			int offset = Math.min(rows.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
			int limit = Math.min(rows.size() - offset, Integer.parseInt(q.getOrDefault("limit", "20")));
			StringBuilder csv = new StringBuilder();
			for (Entry e : rows.subList(offset, offset + limit)) {
				csv.append(e.id).append(',').append(e.imageUrl).append(',').append(e.author).append(',')
						.append(e.frameId).append(',').append(e.shareUrl).append(',').append(e.suki).append('\n');
			}
			StandInServer.reply(ex, 200, "text/csv", csv.toString());
		} else if (path.equals("/community/suki") && "POST".equals(ex.getRequestMethod())) {
			for (Entry e : feed) {
				if (String.valueOf(e.id).equals(q.get("id"))) {
					synchronized (e) {
						e.suki++;
					}
					StandInServer.reply(ex, 200, "text/plain", String.valueOf(e.suki));
					return;
				}
			}
			StandInServer.reply(ex, 404, "text/plain", "no such photo");
		} else if (path.equals("/community/entry") && "POST".equals(ex.getRequestMethod())
				&& pictures.containsKey(String.valueOf(q.get("url_id")))) {
			String urlId = q.get("url_id");
			long id = ids.incrementAndGet();
			feed.add(new Entry(id, pictures.get(urlId), q.get("name"), q.get("frame_id"), BASE + "/p/" + urlId, 0));
			StandInServer.reply(ex, 200, "text/plain", String.valueOf(id));
		} else {
			StandInServer.reply(ex, 404, "text/plain", "not found");
		}
	}

	// ---- Twitter (OAuth 1.0a; tokens are checked, signatures are not)

	private void twitter(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/twitter".length());
		Map<String, String> p = StandInServer.query(ex);
		p.putAll(oauthHeader(ex));
		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();
			String callback = p.containsKey("oauth_callback") ? p.get("oauth_callback") : TWITTER_APP_CALLBACK;
			requestTokens.put(token, new String[] { secret, callback, null });
			StandInServer.reply(ex, 200, "text/plain",
					"oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
			String[] pending = requestTokens.get(String.valueOf(p.get("oauth_token")));
			if (pending == null) {
				StandInServer.reply(ex, 401, "text/html", "<p>This page is no longer valid.</p>");
				return;
			}
			// the user signs in and allows the app at once
			pending[2] = UUID.randomUUID().toString();
			String sep = pending[1].contains("?") ? "&" : "?";
			ex.getResponseHeaders().set("Location",
					pending[1] + sep + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + pending[2]);
			StandInServer.reply(ex, 302, "text/html", new byte[0]);
		} else if (path.equals("/oauth/access_token")) {
			String[] pending = requestTokens.get(String.valueOf(p.get("oauth_token")));
			if (pending == null || pending[2] == null || !pending[2].equals(p.get("oauth_verifier"))) {
				StandInServer.reply(ex, 401, "text/plain", "Invalid request token");
				return;
			}
			requestTokens.remove(p.get("oauth_token"));
			long userId = ids.incrementAndGet();
			String token = userId + "-" + UUID.randomUUID().toString().replace("-", "");
			accessTokens.put(token, "user" + userId);
			StandInServer.reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
					+ UUID.randomUUID() + "&user_id=" + userId + "&screen_name=user" + userId);
		} else if (path.equals("/1.1/statuses/update.json") && "POST".equals(ex.getRequestMethod())) {
			String token = p.get("oauth_token");
			String screenName = token == null ? null : accessTokens.get(token);
			if (screenName == null) {
				StandInServer.reply(ex, 401, "application/json",
						"{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
				return;
			}
			String text = p.get("status");
			// Every status is kept, repeats and any length included, whereas Twitter refuses a
			// status that repeats the user's latest one (error 187) and one over its length limit.
			tweets.add(text);
			String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			String userId = token.substring(0, token.indexOf('-'));
			// The tweet holds only id, created_at, text and a small user object whose name repeats
			// the screen name, whereas Twitter's status object has many more fields and a separate
			// display name.
			StandInServer.reply(ex, 200, "application/json", "{\"id\":" + ids.incrementAndGet()
					+ ",\"created_at\":\"" + now + "\",\"text\":\"" + json(text) + "\",\"user\":{\"id\":" + userId
					+ ",\"name\":\"" + screenName + "\",\"screen_name\":\"" + screenName
					+ "\",\"created_at\":\"" + now + "\"}}");
		} else {
			// Only the code matches Twitter's error 34, whose message there reads "Sorry, that
			// page does not exist".
			StandInServer.reply(ex, 404, "application/json", "{\"errors\":[{\"message\":\"not found\",\"code\":34}]}");
		}
	}

	/** The oauth_* parameters of an "Authorization: OAuth k="v", ..." header. */
	private static Map<String, String> oauthHeader(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		Map<String, String> params = new ConcurrentHashMap<String, String>();
		if (h != null && h.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
			while (m.find()) {
				params.putAll(StandInServer.parseForm(m.group(1) + "=" + m.group(2)));
			}
		}
		return params;
	}

	// ---- Path

	private void pathMoment(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (auth == null || !auth.startsWith("Bearer ") || !type.contains("boundary=")) {
			StandInServer.reply(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(StandInServer.body(ex), StandardCharsets.ISO_8859_1);
		String caption = null;
		int image = -1;
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			if (head.contains("name=\"data\"")) {
				caption = jsonStrings(content).get("caption");
			} else if (head.contains("name=\"image\"")) {
				image = content.length();
			}
		}
		if (caption == null || image <= 0) {
			StandInServer.reply(ex, 400, "application/json", "{\"error\":\"data and image are required\"}");
			return;
		}
		moments.add(caption + ", " + image + " bytes of image/jpeg");
		StandInServer.reply(ex, 201, "application/json", "{\"moment\":{\"id\":\"" + ids.incrementAndGet() + "\"}}");
	}

	// ---- helpers

	/** Basic auth with the given user; otherwise a 401 challenge, as HttpClient waits for one. */
	private static boolean basicAuth(HttpExchange ex, String user) throws IOException {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h != null && h.startsWith("Basic ")) {
			String cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
			if (cred.startsWith(user + ":")) {
				return true;
			}
		}
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
		StandInServer.reply(ex, 401, "text/plain", "unauthorized");
		return false;
	}

	/** Top-level members of a flat JSON object, as strings (numbers unquoted as written). */
	private static Map<String, String> jsonStrings(String json) {
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		Matcher matcher = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(json);
		while (matcher.find()) {
			m.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3) : matcher.group(2));
		}
		return m;
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

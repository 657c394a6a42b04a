/*
 * Stand-in for the news web service (not part of the app): serves the eight calls of
 * com.cyvitix.otakucamera.ws.util.TomWsUtil under /v2/ from the data file stubs/data/news.json
 * (articles with the lists they appear in, specials, tags), in the JSON its parsers read. Lists page
 * with page/more_available as the client pages them; POST /v2/articles/page_views counts the posted
 * ids into the page_views it serves. Photo names in the data become the six image sizes, and
 * /v2/images/ answers every image URL with a plain PNG of one colour.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class NewsService {
	public static final String DATA_FILE = "stubs/data/news.json";
	static final String IMAGES = "/v2/images/";
	private static final String[] SIZES = { "asr", "air", "adr", "atr", "arpr", "agr" };

	private final ObjectMapper json = new ObjectMapper();
	private final JsonNode data;
	private final Map<String, Integer> pageViews = new ConcurrentHashMap<String, Integer>();

	private NewsService() throws IOException {
		data = json.readTree(new File(DATA_FILE));
	}

	public static void register(StandInServer server) throws IOException {
		NewsService news = new NewsService();
		server.handle("/v2/articles/new", ex -> news.page(ex, "articles", news.articles(a -> news.inFeed(a, "new")), 5, 10,
				news.served(news.data.get("specials"), a -> true)));
		server.handle("/v2/articles/top_posts", ex -> {
			List<JsonNode> top = news.articles(a -> news.inFeed(a, "top_posts"));
			top.sort(Comparator.comparingInt((JsonNode a) -> a.get("page_views").asInt()).reversed());
			news.page(ex, "articles", top, 10, 10, null);
		});
		server.handle("/v2/articles/all", ex -> {
			Map<String, String> q = StandInServer.query(ex);
			news.page(ex, "articles", news.articles(a -> (!q.containsKey("category") || q.get("category").equals(a.get("category").asText()))
					&& (!q.containsKey("tag") || news.contains(a.get("tags"), q.get("tag")))), 10, 10, null);
		});
		server.handle("/v2/articles/otaku_camera", ex -> news.page(ex, "articles", news.articles(a -> news.inFeed(a, "otaku_camera")), 2, 10, null));
		server.handle("/v2/articles/latest_by_category", ex -> {
			Map<String, JsonNode> latest = new LinkedHashMap<String, JsonNode>();
			List<JsonNode> all = news.articles(a -> true);
			all.sort(Comparator.comparingLong((JsonNode a) -> a.get("published_time").asLong()).reversed());
			for (JsonNode a : all) {
				latest.putIfAbsent(a.get("category").asText(), a);
			}
			news.page(ex, "articles", new ArrayList<JsonNode>(latest.values()), latest.size(), latest.size(), null);
		});
		server.handle("/v2/articles/details", ex -> {
			String id = StandInServer.query(ex).get("id");
			List<JsonNode> found = news.articles(a -> a.get("id").asText().equals(id));
			found.addAll(news.served(news.data.get("specials"), a -> a.get("id").asText().equals(id)));
			if (found.isEmpty()) {
				news.send(ex, 404, news.json.createObjectNode().put("status", "ng"));
			} else {
				news.page(ex, "articles", found, 1, 1, null);
			}
		});
		List<JsonNode> tags = new ArrayList<JsonNode>();
		news.data.get("tags").forEach(tags::add);
		server.handle("/v2/tags/all", ex -> news.page(ex, "tags", tags, 10, 10, null));
		server.handle("/v2/articles/page_views", news::countPageViews);
		server.handle(IMAGES, news::image);
	}

	private boolean inFeed(JsonNode article, String feed) {
		return contains(article.get("feeds"), feed);
	}

	private boolean contains(JsonNode array, String text) {
		for (JsonNode item : array) {
			if (item.asText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	private List<JsonNode> articles(Predicate<JsonNode> filter) {
		return served(data.get("articles"), filter);
	}

	/** The stored articles that pass the filter, as served: counted page views added, photos spelled out. */
	private List<JsonNode> served(JsonNode stored, Predicate<JsonNode> filter) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode src : stored) {
			if (!filter.test(src)) {
				continue;
			}
			ObjectNode a = src.deepCopy();
			a.remove("feeds");
			a.put("page_views", String.valueOf(a.get("page_views").asInt() + pageViews.getOrDefault(a.get("id").asText(), 0)));
			a.set("photos", photos(a.get("photos")));
			for (JsonNode related : a.get("related_articles")) {
				((ObjectNode) related).set("photos", photos(related.get("photos")));
			}
			out.add(a);
		}
		return out;
	}

	private ArrayNode photos(JsonNode names) {
		ArrayNode photos = json.createArrayNode();
		for (JsonNode name : names) {
			ObjectNode images = photos.addObject().putObject("images");
			for (String size : SIZES) {
				images.putObject(size).put("source", "http://127.0.0.1:" + StandInServer.PORT + IMAGES + name.asText() + "_" + size + ".png");
			}
		}
		return photos;
	}

	/** One page of items: page 1 holds the first items, each later page the next size items. */
	private void page(HttpExchange ex, String key, List<JsonNode> items, int first, int size, List<JsonNode> specials) throws IOException {
		int page;
		try {
			page = Integer.parseInt(StandInServer.query(ex).getOrDefault("page", "1"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1) {
			send(ex, 400, json.createObjectNode().put("status", "ng"));
			return;
		}
		int from = Math.min(items.size(), page == 1 ? 0 : first + (page - 2) * size);
		int to = Math.min(items.size(), page == 1 ? first : from + size);
		ObjectNode root = json.createObjectNode();
		root.put("status", "ok");
		root.put("count", String.valueOf(to - from));
		root.put("total_count", String.valueOf(items.size()));
		root.put("page", String.valueOf(page));
		root.put("more_available", String.valueOf(to < items.size()));
		root.putArray(key).addAll(items.subList(from, to));
		if (specials != null) {
			root.putArray("specials").addAll(specials);
		}
		send(ex, 200, root);
	}

	private void countPageViews(HttpExchange ex) throws IOException {
		JsonNode ids = "POST".equals(ex.getRequestMethod()) ? json.readTree(StandInServer.body(ex)).get("article_ids") : null;
		if (ids == null || !ids.isArray()) {
			send(ex, 400, json.createObjectNode().put("status", "ng"));
			return;
		}
		for (JsonNode id : ids) {
			pageViews.merge(id.asText(), 1, Integer::sum);
		}
		send(ex, 200, json.createObjectNode().put("status", "ok"));
	}

	private void image(HttpExchange ex) throws IOException {
		BufferedImage png = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				png.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(png, "png", out);
		StandInServer.reply(ex, 200, "image/png", out.toByteArray());
	}

	private void send(HttpExchange ex, int status, JsonNode body) throws IOException {
		StandInServer.reply(ex, status, "application/json; charset=utf-8", json.writeValueAsBytes(body));
	}
}

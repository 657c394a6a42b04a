/*
 * Stand-in for the frame-package server (not part of the app): under /android/ it serves the
 * catalogue packages.json (the entries of stubs/data/packages/packages.json, each with the size
 * of its zip) and, per package id, main.png, detail.png, package.zip and meta.json (sha256sum,
 * filesize, timestamp and lang of the zip) from the folders it ships in stubs/data/packages/<id>/.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageService {
	public static final String DATA_DIR = "stubs/data/packages";
	static final String ROOT = "/android/";

	private final ObjectMapper json = new ObjectMapper();
	private final ArrayNode catalogue;

	private PackageService() throws IOException {
		catalogue = (ArrayNode) json.readTree(new File(DATA_DIR, "packages.json"));
		for (JsonNode p : catalogue) {
			((ObjectNode) p).put("filesize", zip(p.get("id").asText()).length());
		}
	}

	public static void register(StandInServer server) throws IOException {
		PackageService packages = new PackageService();
		server.handle(ROOT, packages::serve);
	}

	private static File zip(String id) {
		return new File(new File(DATA_DIR, id), "package.zip");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		if (path.equals("packages.json")) {
			StandInServer.reply(ex, 200, "application/json", json.writeValueAsBytes(catalogue));
			return;
		}
		String[] parts = path.split("/");
		JsonNode entry = null;
		for (JsonNode p : catalogue) {
			if (parts.length == 2 && p.get("id").asText().equals(parts[0])) {
				entry = p;
			}
		}
		if (entry == null) {
			StandInServer.reply(ex, 404, "text/plain", "no such package");
		} else if (parts[1].equals("meta.json")) {
			byte[] zip = Files.readAllBytes(zip(parts[0]).toPath());
			ObjectNode meta = json.createObjectNode();
			meta.put("sha256sum", sha256(zip));
			meta.put("filesize", zip.length);
			meta.put("timestamp", entry.get("birth").asLong());
			meta.put("lang", entry.get("lang").asText());
			StandInServer.reply(ex, 200, "application/json", json.writeValueAsBytes(meta));
		} else {
			File file = new File(new File(DATA_DIR, parts[0]), parts[1]);
			if (!file.isFile()) {
				StandInServer.reply(ex, 404, "text/plain", "not found");
				return;
			}
			String type = parts[1].endsWith(".png") ? "image/png" : "application/zip";
			StandInServer.reply(ex, 200, type, Files.readAllBytes(file.toPath()));
		}
	}

	private static String sha256(byte[] data) {
		try {
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

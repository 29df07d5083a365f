// Stand-in for the outside servers that the app calls and that can't be had here: 5min's search
// API, Vimeo's search API and player config, the promo feed behind Constant.exit, and the files and
// images they name; a file honours a Range from a byte on, as a resumed download asks. It answers
// from the catalogue in stubs/catalogue.tsv on 127.0.0.1 port 80; stubs/hosts points the code's
// hosts at it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

	private static HttpServer server;

	/** Starts the server once; where another class loader's copy already serves, leaves it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException alreadyServing) {
			return;
		}
		List<String[]> catalogue = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"))) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				catalogue.add(line.split("\t"));
			}
		}
		server.createContext("/", exchange -> {
			try {
				answer(exchange, catalogue);
			} catch (RuntimeException e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void answer(HttpExchange exchange, List<String[]> catalogue) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String[] parts = path.split("/");
		if (path.startsWith("/search/") && path.endsWith("/videos.Json")) {
			StringBuilder items = new StringBuilder();
			for (String[] v : page(match(catalogue, "5min", parts[2]), query, "num_of_videos")) {
				StringBuilder renditions = new StringBuilder();
				for (String type : v[5].split(",")) {
					comma(renditions).append("{\"typeName\":\"").append(type).append("\",\"url\":\"").append(base)
							.append("/files/").append(v[1]).append('-').append(type).append(".mp4\",\"fileSize\":")
							.append(v[4]).append('}');
				}
				comma(items).append("{\"title\":\"").append(v[2]).append("\",\"duration\":").append(v[3])
						.append(",\"image\":\"").append(base).append("/images/").append(v[1])
						.append(".png\",\"renditionDetails\":[").append(renditions).append("]}");
			}
			json(exchange, "{\"items\":[" + items + "]}");
		} else if (path.equals("/api/rest/v2") && "vimeo.videos.search".equals(query.get("method"))) {
			StringBuilder videos = new StringBuilder();
			for (String[] v : page(match(catalogue, "vimeo", query.get("query")), query, "per_page")) {
				comma(videos).append("{\"id\":\"").append(v[1]).append("\",\"title\":\"").append(v[2])
						.append("\",\"duration\":\"").append(v[3]).append("\",\"thumbnails\":{\"thumbnail\":[{\"_content\":\"")
						.append(base).append("/images/").append(v[1]).append(".png\"}]}}");
			}
			json(exchange, "{\"videos\":{\"video\":[" + videos + "]}}");
		} else if (path.startsWith("/video/") && path.endsWith("/config") && find(catalogue, parts[2]) != null) {
			// Gives one progressive entry with only a url, where Vimeo's real config lists each
			// quality with more fields.
			json(exchange, "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + base + "/files/" + parts[2]
					+ ".mp4\"}]}}}");
		} else if (path.equals("/apps.xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>");
			for (String kind : new String[] { "slide", "potrait" }) {
				xml.append('<').append(kind).append('>');
				for (String[] v : catalogue) {
					if (v[0].equals(kind)) {
						xml.append("<app><appname>").append(v[2]).append("</appname><image>").append(base)
								.append("/images/").append(v[1]).append(".png</image><link>").append(base)
								.append("/apps/").append(v[1]).append("</link></app>");
					}
				}
				xml.append("</").append(kind).append('>');
			}
			send(exchange, 200, "text/xml", xml.append("</apps>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/settings.xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>");
			for (String[] v : catalogue) {
				if (v[0].equals("setting")) {
					xml.append('<').append(v[1]).append('>').append(v[2]).append("</").append(v[1]).append('>');
				}
			}
			send(exchange, 200, "text/xml", xml.append("</settings>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/files/") && find(catalogue, id(parts[2])) != null) {
			byte[] body = new byte[Integer.parseInt(find(catalogue, id(parts[2]))[4])];
			for (int i = 0; i < body.length; i++) {
				// The file is a made-up byte pattern of the catalogue's size, not a playable video
				// as the real hosts serve.
				body[i] = (byte) (i * 31 + body.length);
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only the bytes=N- form is read: an end byte is dropped and everything to the end is
			// sent, where HTTP serves just the asked span; a suffix form such as bytes=-500 fails
			// to parse and comes back as a 500.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (from > 0 && from >= body.length) {
				send(exchange, 416, "text/plain", ("length " + body.length).getBytes(StandardCharsets.UTF_8));
			} else {
				if (from > 0) {
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				}
				send(exchange, from > 0 ? 206 : 200, "video/mp4", Arrays.copyOfRange(body, from, body.length));
			}
		} else if (path.startsWith("/images/") && find(catalogue, id(parts[2])) != null) {
			// Every image is a flat 160 by 90 fill of the catalogue entry's colour, in place of a
			// real picture.
			BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(find(catalogue, id(parts[2]))[6]).getRGB();
			for (int y = 0; y < 90; y++) {
				for (int x = 0; x < 160; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else {
			send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The catalogue's videos of a source whose titles hold every word of the query. */
	private static List<String[]> match(List<String[]> catalogue, String source, String words) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] v : catalogue) {
			boolean all = v[0].equals(source);
			for (String word : (words == null ? "" : words).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				all &= v[2].toLowerCase(Locale.ROOT).contains(word);
			}
			if (all) {
				found.add(v);
			}
		}
		return found;
	}

	/** The asked page (from 1) of the given size. */
	private static List<String[]> page(List<String[]> all, Map<String, String> query, String sizeName) {
		int size = Integer.parseInt(query.getOrDefault(sizeName, "10"));
		int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * size;
		return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from + size, 0), all.size()));
	}

	private static String[] find(List<String[]> catalogue, String id) {
		for (String[] v : catalogue) {
			if (v.length > 6 && v[1].equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** "502-MP4HD.mp4" and "502.png" give "502". */
	private static String id(String file) {
		return file.split("[-.]")[0];
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static StringBuilder comma(StringBuilder list) {
		return list.length() > 0 ? list.append(',') : list;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

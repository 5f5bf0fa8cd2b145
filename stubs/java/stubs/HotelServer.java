package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the hotel server, on 127.0.0.1: the EPG (GET /middleware/epg/?name=N from
 * data/epg.json), the JSON-RPC calls sendLog and rpostAcknowledgment (POST /json/server2.php),
 * push registration ids (POST /push/register and /push/unregister) and the APKs (GET /apk/NAME
 * from data/apk/). It keeps what it is sent.
 */
public class HotelServer {

	private static HotelServer running;

	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	public final Set<String> acknowledged = Collections.synchronizedSet(new LinkedHashSet<String>());
	public final Set<String> pushIds = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final File data;

	private HotelServer(File data, int port) throws IOException {
		this.data = data;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once for this process, serving the files of data. */
	public static synchronized HotelServer start(File data, int port) throws IOException {
		if (running == null) {
			running = new HotelServer(data, port);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start(new File("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("hotel server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "18089"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/middleware/epg/")) {
				answer(exchange, 200, epg(query(exchange, "name")));
			} else if (path.equals("/json/server2.php")) {
				answer(exchange, 200, rpc(new JSONObject(body(exchange))).toString());
			} else if (path.startsWith("/push/")) {
				String regId = new JSONObject(body(exchange)).getString("regId");
				if (path.endsWith("/unregister")) {
					pushIds.remove(regId);
				} else {
					pushIds.add(regId);
				}
				answer(exchange, 200, new JSONObject().put("result", path.substring(6) + " " + regId).toString());
			} else if (path.startsWith("/apk/") && new File(data, path).isFile()) {
				answer(exchange, 200, Files.readAllBytes(new File(data, path).toPath()));
			} else {
				answer(exchange, 404, "not found: " + path);
			}
		} catch (JSONException e) {
			answer(exchange, 400, e.toString());
		}
	}

	private JSONObject rpc(JSONObject call) throws JSONException {
		JSONObject params = call.getJSONObject("params");
		switch (call.getString("method")) {
		case "sendLog":
			String line = params.getString("box_id") + " " + params.getString("etab_id") + " "
					+ params.getString("message");
			System.out.println("sendLog: " + line);
			logs.add(line);
			return new JSONObject().put("result", "log stored: " + line);
		case "rpostAcknowledgment":
			acknowledged.add(params.getString("messageid"));
			return new JSONObject().put("result", "acknowledged: " + params.getString("messageid"));
		default:
			return new JSONObject().put("error", new JSONObject().put("code", -32601)
					.put("message", "Method not found: " + call.getString("method")));
		}
	}

	/** Channel name's programme now and next from epg.json ({name: [{start, title, text}...]}), or "vide". */
	private String epg(String name) throws IOException, JSONException {
		JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(data, "epg.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray programmes = all.optJSONArray(name);
		if (programmes == null || programmes.length() == 0) {
			return "vide";
		}
		String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
		int current = programmes.length() - 1;
		for (int i = 0; i < programmes.length(); i++) {
			if (programmes.getJSONObject(i).getString("start").compareTo(now) <= 0) {
				current = i;
			}
		}
		JSONObject on = programmes.getJSONObject(current);
		JSONObject next = programmes.getJSONObject((current + 1) % programmes.length());
		return new JSONObject().put("name", name)
				.put("currenteventname", on.getString("title")).put("currenteventtime", on.getString("start"))
				.put("currenteventtext", on.getString("text"))
				.put("nexteventname", next.getString("title")).put("nexteventtime", next.getString("start"))
				.put("nexteventtext", next.getString("text")).toString();
	}

	private static String query(HttpExchange exchange, String key) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

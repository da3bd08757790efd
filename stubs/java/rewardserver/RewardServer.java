/*
 * Serves HTTP on the loopback address from offer rows read once at construction, and records
 * requests, taps, install reports and tracking hits in memory. The getters return copies of these
 * records. One synchronized handler dispatches on the path. The list paths return each row's first
 * twelve columns. A detail path builds JSON for the row whose first column equals aid. A report
 * answers 200 with the row's points only on the first report of a tapped aid,cuid pair, 201 after
 * that, and 404 if the pair was never tapped. Call start before stop, since stop uses the server
 * that start creates.
 */
package rewardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the reward network's ad server, for local runs and tests; not a rebuild of it.
 * Serves the offers of stubs/offers.tsv on 127.0.0.1 and keeps what it was sent in memory.
 * Run: java stubs/java/rewardserver/RewardServer.java [port]
 */
public class RewardServer {
	private static final String OFFERS = "stubs/offers.tsv";

	private final int port;
	private HttpServer server;
	/** Rows of offers.tsv; the last column is the package name. */
	private final List<String[]> offers = new ArrayList<String[]>();
	private final List<String> requests = new ArrayList<String>();
	private final List<String> taps = new ArrayList<String>();
	private final List<String> reports = new ArrayList<String>();
	private final List<String> trackingHits = new ArrayList<String>();
	private final Set<String> tapped = new HashSet<String>();
	private final Set<String> rewarded = new HashSet<String>();
	/** Test knobs: list no offers; answer detail with this text instead of JSON (null: off). */
	private boolean empty = false;
	private String detailAnswer = null;

	public RewardServer(int port) throws IOException {
		this.port = port;
		for (String line : Files.readAllLines(Paths.get(OFFERS), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				offers.add(line.split("\t"));
			}
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Test knob: list and listdaily answer no rows. */
	public synchronized void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/** Test knob: detail answers this text instead of the offer (null: the offer again). */
	public synchronized void setDetailAnswer(String answer) {
		this.detailAnswer = answer;
	}

	/** Every request as "name?params". */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** Taps as "aid,cuid". */
	public synchronized List<String> getTaps() {
		return new ArrayList<String>(taps);
	}

	/** Install reports as "aid,cuid,status". */
	public synchronized List<String> getReports() {
		return new ArrayList<String>(reports);
	}

	/** "track" and "tracking" hits as "name?params". */
	public synchronized List<String> getTrackingHits() {
		return new ArrayList<String>(trackingHits);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1);
		String raw = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			try (InputStream in = ex.getRequestBody()) {
				raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		Map<String, String> p = parse(raw);
		requests.add(name + "?" + (raw == null ? "" : raw));
		String aid = p.get("aid");
		String cuid = p.get("cuid");
		String[] offer = find(aid);
		String body;
		switch (name) {
		case "list":
		case "listdaily":
			StringBuilder sb = new StringBuilder();
			for (String[] o : empty ? new ArrayList<String[]>() : offers) {
				sb.append(String.join("\t", java.util.Arrays.copyOf(o, 12))).append("\n");
			}
			body = sb.toString();
			break;
		case "detail":
		case "detaildaily":
			body = detailAnswer != null ? detailAnswer : offer == null ? "{\"status\":404}" : detail(offer);
			break;
		case "tap":
			if (offer == null) {
				body = "{\"status\":404,\"error_code\":\"unknown offer\"}";
			} else {
				taps.add(aid + "," + cuid);
				tapped.add(aid + "," + cuid);
				body = "{\"status\":200,\"app_name\":" + q(offer[1]) + ",\"package_name\":" + q(offer[12]) + "}";
			}
			break;
		case "report":
			String key = aid + "," + cuid;
			int status = !tapped.contains(key) ? 404 : rewarded.add(key) ? 200 : 201;
			reports.add(key + "," + status);
			if (status == 200) {
				body = "{\"status\":200,\"point\":" + offer[2] + "}";
			} else {
				body = "{\"status\":" + status + ",\"error_code\":" + q(status == 201 ? "already rewarded" : "not tapped") + "}";
			}
			break;
		case "track":
		case "tracking":
			trackingHits.add(name + "?" + (raw == null ? "" : raw));
			body = "{\"status\":200}";
			break;
		default:
			body = "not found";
			send(ex, 404, body);
			return;
		}
		send(ex, 200, body);
	}

	private String[] find(String aid) {
		for (String[] o : offers) {
			if (o[0].equals(aid)) {
				return o;
			}
		}
		return null;
	}

	private static String detail(String[] o) {
		return "{\"app_number\":" + o[0] + ",\"app_name\":" + q(o[1]) + ",\"point\":" + o[2]
				+ ",\"reward_point\":" + o[2] + ",\"price\":" + q(o[3]) + ",\"summary\":" + q(o[4])
				+ ",\"reward_max_count\":" + o[5] + ",\"max_count\":" + o[5] + ",\"install_count\":" + o[6]
				+ ",\"android_url\":" + q(o[7]) + ",\"iphone_url\":" + q(o[8]) + ",\"reward_currency\":" + q(o[9])
				+ ",\"app_type\":" + o[10] + ",\"outcome_condition\":" + q(o[11]) + ",\"package_name\":" + q(o[12])
				+ "}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new RewardServer(port).start();
		System.out.println("reward stand-in on http://127.0.0.1:" + port + "/");
	}
}

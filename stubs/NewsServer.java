/*
 * Stand-in for the news server (outside code), JDK only.
 * It reads its data file (tab-separated: seq, ctime, code, name, source, title, url) at each
 * request, keeps the records of the requested stock codes, newest first, 10 a page, and answers
 * the XML that XmlResult reads. The request is the app's text packet: "reqtype=<key>:<codes>",
 * and the page in "ctrlvalue_0".
 * Run: java stubs/NewsServer.java [data file] [port]   (defaults: stubs/news.txt, 8080)
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {

	static final int PAGE_SIZE = 10;
	static final String[] FIELDS = { "seq", "ctime", "code", "name", "source", "title", "url" };

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/news.txt"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("news server: http://127.0.0.1:" + server.getAddress().getPort() + "/news");
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/news", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, File data) throws IOException {
		Map<String, String> request = new HashMap<>();
		for (String line : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				request.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		String key = request.getOrDefault("reqtype", "");
		List<String> codes = Arrays.asList(key.substring(key.indexOf(':') + 1).split(","));
		int page = Integer.parseInt(request.getOrDefault("ctrlvalue_0", "1"));

		List<String[]> records = new ArrayList<>();
		for (String line : Files.readAllLines(data.toPath(), UTF_8)) {
			String[] record = line.split("\t");
			if (record.length == FIELDS.length && codes.contains(record[2])) {
				records.add(record);
			}
		}
		records.sort((a, b) -> b[1].compareTo(a[1]));
		int pages = (records.size() + PAGE_SIZE - 1) / PAGE_SIZE;

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result total=\""
				+ records.size() + "\" pages=\"" + pages + "\" currentPage=\"" + page + "\">\n");
		int from = Math.min((page - 1) * PAGE_SIZE, records.size());
		for (String[] record : records.subList(from, Math.min(from + PAGE_SIZE, records.size()))) {
			xml.append("<record>");
			for (int i = 0; i < FIELDS.length; i++) {
				xml.append('<').append(FIELDS[i]).append('>')
						.append(record[i].replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(FIELDS[i]).append('>');
			}
			xml.append("</record>\n");
		}
		byte[] body = xml.append("</result>\n").toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

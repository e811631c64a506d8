/*
 * Stand-in for the payment plugin's update server (outside code), JDK only.
 * POST /x.htm with {"action":"update","data":{"version":"..."}}: answers needUpdate "true" and an
 * updateUrl for the APK it serves when the asked version differs from that APK's, else "false".
 * GET /plugin.apk: the APK, with its Content-Length.
 * Run: java stubs/PluginServer.java <apk> <the apk's versionName> [port]   (default port 8081)
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginServer {

	static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 8081);
		System.out.println("plugin update server: http://127.0.0.1:" + server.getAddress().getPort() + "/x.htm");
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(File apk, String version, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/x.htm", exchange -> {
			Matcher asked = VERSION.matcher(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			boolean needUpdate = !(asked.find() && asked.group(1).equals(version));
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/plugin.apk";
			send(exchange, ("{\"needUpdate\":\"" + needUpdate + "\""
					+ (needUpdate ? ",\"updateUrl\":\"" + url + "\"" : "") + "}").getBytes(UTF_8));
		});
		server.createContext("/plugin.apk", exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
		return server;
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

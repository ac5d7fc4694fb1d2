/*
 * Stand-in for the app's server, on loopback only. POST /user/kbUser/login.json
 * (form fields phone, password) checks them against the users it was given and
 * opens a session (cookie SESSION); POST /user/kbUser/logout.json ends the
 * session of its cookie, or answers code "2" (not logged in) when there is none.
 * GET of any other path serves that file from the folder it runs in.
 * Run alone: java stubs/server/StubServer.java [port] [phone:password ...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

	private final Map<String, String> users = new HashMap<>();

	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private final HttpServer http;

	public StubServer(int port, String... logins) throws IOException {
		for (String login : logins) {
			String[] user = login.split(":", 2);
			users.put(user[0], user[1]);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String json;
		if (path.equals("/user/kbUser/login.json")) {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
			String phone = form.get("phone");
			if (users.containsKey(phone) && users.get(phone).equals(form.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, phone);
				exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
				json = "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"phone\":\"" + phone + "\"}}";
			} else {
				json = "{\"code\":\"1\",\"msg\":\"手机号或密码错误\"}";
			}
		} else if (path.equals("/user/kbUser/logout.json")) {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			boolean loggedIn = cookie != null && sessions.remove(cookie.replaceAll(".*SESSION=([^;]*).*", "$1")) != null;
			json = loggedIn ? "{\"code\":\"0\",\"msg\":\"\"}" : "{\"code\":\"2\",\"msg\":\"未登录\"}";
		} else {
			Path file = Path.of("." + path);
			boolean found = Files.isRegularFile(file);
			answer(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new StubServer(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		System.out.println("StubServer on http://localhost:" + port + "/");
	}
}

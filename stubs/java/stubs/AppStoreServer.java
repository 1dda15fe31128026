// Stand-in for the app-store server (cannot be had).
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves POST /appstore/store/app/getUserAppList.do (form fields userId, deviceType). The data
 * file maps userId to an array of app objects and is read again on every request.
 */
public class AppStoreServer {

	public static HttpServer start(int port, File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/appstore/store/app/getUserAppList.do", ex -> handle(ex, dataFile));
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex, File dataFile) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			String userId = form.get("userId");
			JSONArray apps = userId == null ? null : data.getJSONArray(userId);
			reply.put("state", apps != null);
			if (apps != null) {
				reply.put("result", apps);
			}
		} catch (RuntimeException e) {
			reply.put("state", false);
		}
		byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println(server.getAddress().getPort());
	}
}

// Stand-in for the debug server (cannot be had).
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Every request is a POST with the body "data=<json>" (the JSON is not URL-encoded). root holds
 * one folder per appId. funcId getUpdateFileList lists files newer than the sent lastUpdateTime,
 * getModifyFileList waits up to 30 s for a change after the previous answer, downloadFile sends
 * the raw bytes of one file.
 */
public class DebugServer {

	private final File root;
	/** Moment of the previous getModifyFileList answer; initially the start time. */
	private volatile long lastAnswer = System.currentTimeMillis();

	private DebugServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
	}

	public static HttpServer start(int port, File root) throws IOException {
		DebugServer debug = new DebugServer(root);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", debug::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "debug-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!"POST".equals(ex.getRequestMethod()) || !body.startsWith("data=")) {
				throw new IllegalArgumentException("bad request");
			}
			JSONObject pkg = JSON.parseObject(body.substring("data=".length()));
			String funcId = pkg.getString("funcId");
			if ("downloadFile".equals(funcId)) {
				download(ex, pkg.getString("appId"), pkg.getString("filePath"));
				return;
			} else if ("getUpdateFileList".equals(funcId)) {
				reply = updateFileList(pkg.getJSONArray("postData"));
			} else if ("getModifyFileList".equals(funcId)) {
				reply = modifyFileList();
			} else {
				reply.put("status", "error");
			}
		} catch (RuntimeException | InterruptedException e) {
			reply = new JSONObject();
			reply.put("status", "error");
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject updateFileList(JSONArray postData) {
		JSONArray updateFiles = new JSONArray();
		for (int i = 0; i < postData.size(); i++) {
			JSONObject app = postData.getJSONObject(i);
			String appId = app.getString("appId");
			String sent = app.getString("lastUpdateTime");
			File appDir = appDir(appId);
			if (appDir == null) {
				continue;
			}
			long since = sent == null || sent.isEmpty() ? 0 : Long.parseLong(sent.trim());
			List<File> files = new ArrayList<>();
			collect(appDir, since, files);
			updateFiles.add(appReply(appDir, appId, files, "updateFilesPath", sent == null ? "" : sent));
		}
		JSONObject reply = new JSONObject();
		reply.put("status", "success");
		reply.put("updateFiles", updateFiles);
		return reply;
	}

	private JSONObject modifyFileList() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			long scan = System.currentTimeMillis();
			File[] apps = root.listFiles(File::isDirectory);
			if (apps != null) {
				Arrays.sort(apps);
				for (File appDir : apps) {
					List<File> files = new ArrayList<>();
					collect(appDir, lastAnswer, files);
					if (!files.isEmpty()) {
						lastAnswer = scan;
						return appReply(appDir, appDir.getName(), files, "modifyFilesPath", "");
					}
				}
			}
			if (scan >= deadline) {
				lastAnswer = scan;
				JSONObject reply = new JSONObject();
				reply.put("status", "success");
				reply.put("appId", "");
				reply.put("modifyFilesPath", new JSONArray());
				return reply;
			}
			Thread.sleep(200);
		}
	}

	private JSONObject appReply(File appDir, String appId, List<File> files, String key, String time) {
		JSONArray paths = new JSONArray();
		long max = 0;
		for (File f : files) {
			paths.add(f.getPath().substring(appDir.getPath().length()).replace(File.separatorChar, '/'));
			max = Math.max(max, f.lastModified());
		}
		JSONObject reply = new JSONObject();
		reply.put("status", "success");
		reply.put("appId", appId);
		reply.put(key, paths);
		reply.put("lastUpdateTime", files.isEmpty() ? time : String.valueOf(max));
		return reply;
	}

	private void download(HttpExchange ex, String appId, String filePath) throws IOException {
		File appDir = appDir(appId);
		if (appDir != null && filePath != null) {
			File file = new File(appDir, filePath).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	/** The app's folder under root, or null when missing or outside root. */
	private File appDir(String appId) {
		if (appId == null || appId.isEmpty()) {
			return null;
		}
		File dir = new File(root, appId);
		try {
			return dir.isDirectory() && root.equals(dir.getCanonicalFile().getParentFile()) ? dir : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static void collect(File dir, long since, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File f : children) {
			if (f.isDirectory()) {
				collect(f, since, out);
			} else if (f.lastModified() > since) {
				out.add(f);
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println(server.getAddress().getPort());
	}
}

/*
 * Stand-in for the certification backend, a server this project can't have. A small HTTP server
 * on 127.0.0.1 that answers /ezid-socialsec-cert-mobile/... from stubs/server/backend-data.json
 * and from what was uploaded to it. Run alone: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStub {

	static final String BASE = "/ezid-socialsec-cert-mobile/";

	static class Person {
		String qcode, name, idCardId, validationCode, socialSecId, mobileNum, serviceUnit, department;
		long certFormId;
	}

	static class Data {
		int lowestVersion;
		Set<String> giftServiceUnits;
		List<Person> persons;
		Map<String, List<Map<String, String>>> news;
	}

	private final Gson gson = new Gson();
	private final Data data;
	/** certFormId to the events recorded for it; a form with events has been uploaded. */
	private final Map<Long, List<Map<String, String>>> events = new HashMap<Long, List<Map<String, String>>>();

	public BackendStub(Reader dataFile) {
		data = gson.fromJson(dataFile, Data.class);
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		Reader reader = new InputStreamReader(new java.io.FileInputStream("stubs/server/backend-data.json"),
				StandardCharsets.UTF_8);
		final BackendStub stub = new BackendStub(reader);
		reader.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in at http://127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try {
			if (path.equals("upload") && "POST".equals(ex.getRequestMethod())) {
				upload(ex);
				return;
			}
			Person p;
			switch (path) {
			case "v1":
				p = find(x -> x.qcode.equals(q.get("code")));
				reply(ex, p == null ? 404 : 200, p == null ? "unknown person" : personJson(p));
				return;
			case "v2":
				p = find(x -> x.name.equals(q.get("name")) && x.validationCode.equals(q.get("validationCode"))
						&& x.idCardId.equals(q.get("idcardNum")));
				reply(ex, p == null ? 404 : 200, p == null ? "unknown person" : personJson(p));
				return;
			case "v3":
				String id = new String(Base64.getUrlDecoder().decode(q.get("n")), StandardCharsets.UTF_8);
				p = find(x -> x.idCardId.equals(id));
				reply(ex, p == null ? 404 : 200, p == null ? "unknown person" : personJson(p));
				return;
			case "precheck":
				boolean supported = Integer.parseInt(q.get("version")) >= data.lowestVersion;
				JsonObject pre = new JsonObject();
				pre.addProperty("supported", supported);
				pre.addProperty("message", supported ? "当前版本可以使用" : "您的版本过低，请升级到最新版本后再认证");
				reply(ex, 200, pre.toString());
				return;
			case "news/list":
				List<Map<String, String>> news = data.news.get(q.get("department"));
				reply(ex, 200, gson.toJson(news == null ? new ArrayList<Object>() : news));
				return;
			}
			// The rest name a form by su, certFormId and validationCode.
			p = find(x -> x.serviceUnit.equals(q.get("su")) && String.valueOf(x.certFormId).equals(q.get("certFormId"))
					&& x.validationCode.equals(q.get("validationCode")));
			if (p == null) {
				reply(ex, 404, "unknown form");
				return;
			}
			boolean uploaded = events.containsKey(p.certFormId);
			switch (path) {
			case "getStatus":
				JsonObject status = new JsonObject();
				status.addProperty("certStatus", uploaded ? "已提交" : "待认证");
				status.addProperty("certMessage", uploaded ? "认证资料已提交，等待审核" : "请在认证期内完成认证");
				reply(ex, 200, "[" + status + "]");
				return;
			case "getEvents":
				List<Map<String, String>> list = events.get(p.certFormId);
				reply(ex, 200, gson.toJson(list == null ? new ArrayList<Object>() : list));
				return;
			case "gift/check":
				boolean gift = uploaded && data.giftServiceUnits.contains(p.serviceUnit);
				reply(ex, 200, "{\"status\":\"" + gift + "\"}");
				return;
			default:
				reply(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			reply(ex, 400, "bad request: " + e);
		}
	}

	/** Accepts the zip when the validation code matches the person and its MD5 the md5 field. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		// ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back.
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] file = null;
		for (String part : body.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.equals("file")) {
				file = value;
			} else {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		Person p = find(x -> x.idCardId.equals(fields.get("idcardNum")));
		if (p == null) {
			reply(ex, 404, "未找到该参保人员");
		} else if (!p.validationCode.equals(fields.get("validationCode"))) {
			reply(ex, 400, "验证码错误，上传失败");
		} else if (file == null || !md5(file).equals(fields.get("md5"))) {
			reply(ex, 400, "文件校验失败，请重新上传");
		} else {
			List<Map<String, String>> list = events.get(p.certFormId);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				events.put(p.certFormId, list);
			}
			Map<String, String> event = new HashMap<String, String>();
			event.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			event.put("event", "认证资料已上传 (" + file.length + " 字节)");
			list.add(event);
			reply(ex, 200, "{\"status\":\"true\"}");
		}
	}

	private Person find(java.util.function.Predicate<Person> match) {
		for (Person p : data.persons) {
			if (match.test(p)) {
				return p;
			}
		}
		return null;
	}

	private String personJson(Person p) {
		JsonObject json = gson.toJsonTree(p).getAsJsonObject();
		json.remove("qcode");
		json.addProperty("status", "true");
		json.addProperty("certStatus", events.containsKey(p.certFormId) ? "已提交" : "待认证");
		return json.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		System.out.println("backend stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " "
				+ (body.length() > 120 ? body.substring(0, 120) + "..." : body));
		ex.getResponseHeaders().set("Content-Type",
				(body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

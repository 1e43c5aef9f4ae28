// Stand-in for the account backend that the app's DAOs call (users, devices, tags, credit, notifications,
// purchases, profile photos, SIP presence), which cannot be had here. It listens on 127.0.0.2 ports 8080
// and 80 (the backend/api/media host names are mapped there) and serves every route on both. Everything
// lives in memory and every answer is built from what earlier requests (or the seeding calls) stored.
package standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.i800.rmsmartscaps.model.crypt.RandK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.*;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStandIn {
	private static final String HOST = "127.0.0.2";
	private static final int[] PORTS = { 8080, 80 };
	private static final String PHOTO = "/mdbfs/RMSmartCaps/pub/";
	private static final String ADD_CREDIT = "/lua/RMSmartCaps/user/add-credit.lua";
	private static final String CRYPT_TYPE = "application/ubk-raus";
	private static final String DUP_DID = "E11000 duplicate key error index: ubackend.users.$idx.did";

	private static final Map<String, JSONObject> users = new LinkedHashMap<>(); // by user name
	private static final Map<String, Boolean> regsip = new HashMap<>(); // by user name
	private static final List<JSONObject> notifications = new ArrayList<>();
	private static final Map<String, JSONObject> purchases = new LinkedHashMap<>(); // by resource id
	private static final Map<String, byte[]> photos = new HashMap<>();
	private static final List<HttpServer> servers = new ArrayList<>();
	private static int seq;

	private interface Route { Object run(JSONObject body) throws Exception; }

	private record Reply(int code, String type, byte[] body) {
		static Reply json(Object o) {
			return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
		}
	}

	private static final Reply NOT_FOUND = new Reply(404, "text/plain", new byte[0]);

	private static final Map<String, Route> ROUTES = Map.ofEntries(
			Map.entry("/lua/RMSmartCaps/user/get.lua", BackendStandIn::get),
			Map.entry("/lua/RMSmartCaps/user/create.lua", BackendStandIn::create),
			Map.entry(ADD_CREDIT, BackendStandIn::credit),
			Map.entry("/lua/RMSmartCaps/user/update_regsip.lua", BackendStandIn::updateRegsip),
			Map.entry("/lua/RMSmartCaps/user/is_registered_on_sip.lua", BackendStandIn::isRegistered),
			Map.entry("/lua/RMSmartCaps/notif/notif_ucast.lua", BackendStandIn::ucast),
			Map.entry("/usr", BackendStandIn::byDevice),
			Map.entry("/usr/add-device", BackendStandIn::addDevice),
			Map.entry("/usr/remove-device", BackendStandIn::removeDevice),
			Map.entry("/usr/modify", BackendStandIn::modify),
			Map.entry("/usr/set-tags", BackendStandIn::setTags),
			Map.entry("/usr/notify", BackendStandIn::notify),
			Map.entry("/purchase/add", BackendStandIn::addPurchase),
			Map.entry("/store", BackendStandIn::store));

	private BackendStandIn() {}

	/** Binds 127.0.0.2:8080 and 127.0.0.2:80 on daemon threads; later calls do nothing. */
	public static synchronized void start() {
		if (!servers.isEmpty()) return;
		List<HttpServer> made = new ArrayList<>();
		try {
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
				made.add(s);
				s.createContext("/", BackendStandIn::exchange);
				s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend-http")));
			}
			// HttpServer's dispatcher thread inherits daemon status from the thread calling start().
			Thread t = daemon(() -> made.forEach(HttpServer::start), "backend-start");
			t.start();
			t.join();
			servers.addAll(made);
		} catch (IOException e) {
			made.forEach(s -> s.stop(0));
			throw new UncheckedIOException("backend stand-in could not bind " + HOST + " ports 8080 and 80", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on http://" + HOST + ":8080 and http://" + HOST + ":80");
		Thread.currentThread().join();
	}

	/** Seeds a user exactly as create.lua would (without a device) and returns its stored document. */
	public static synchronized JSONObject addUser(String user, String passwd) {
		try {
			JSONObject r = (JSONObject) create(new JSONObject().put("user", user).put("passwd", passwd));
			if (r.has("ec")) throw new IllegalArgumentException(r.getString("et"));
			return users.get(user);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static synchronized JSONObject user(String name) { return users.get(name); }
	public static synchronized Boolean regsip(String name) { return regsip.get(name); }
	public static synchronized List<JSONObject> notifications() { return new ArrayList<>(notifications); }
	public static synchronized List<JSONObject> purchases() { return new ArrayList<>(purchases.values()); }

	public static synchronized byte[] photo(String name) { return photos.containsKey(name) ? photos.get(name).clone() : null; }

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true); // so the stand-in never keeps a test JVM alive
		return t;
	}

	private static void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			Reply r;
			try {
				r = handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), in);
			} catch (Exception e) { // a body that is not what the route reads, e.g. not JSON
				r = Reply.json(err("E_TYPE", String.valueOf(e)));
			}
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			if (r.body().length > 0) ex.getResponseBody().write(r.body());
		} finally {
			ex.close();
		}
	}

	/** A GET takes its fields from the query string instead of a JSON body. */
	private static synchronized Reply handle(String method, String path, String query, String type, byte[] in) throws Exception {
		if (path.startsWith(PHOTO) && path.length() > PHOTO.length() && path.indexOf('/', PHOTO.length()) < 0) {
			String name = path.substring(PHOTO.length());
			if (!"GET".equals(method)) {
				photos.put(name, in);
				return Reply.json(res("ok"));
			}
			byte[] p = photos.get(name);
			return p == null ? NOT_FOUND : new Reply(200, "image/jpeg", p.clone());
		}
		if (path.equals("/RMCaps/getuserstatus")) return Reply.json(sipStatus(form(text(in)).getOrDefault("username", "")));
		if (path.equals(ADD_CREDIT) && type != null && type.startsWith(CRYPT_TYPE)) return cryptCredit(in);
		Route route = ROUTES.get(path);
		if (route == null) return NOT_FOUND;
		Object r = route.run("GET".equals(method) ? new JSONObject(form(query == null ? "" : query)) : new JSONObject(text(in)));
		return r instanceof Reply ? (Reply) r : Reply.json(r);
	}

	// ---- users and devices

	private static Object get(JSONObject b) {
		JSONObject u = b.has("uid") ? byUid(b.optString("uid")) : users.get(b.optString("user"));
		return u == null ? res("ko") : u;
	}

	private static Object create(JSONObject b) throws JSONException {
		String name = b.optString("user"), pw = b.optString("passwd");
		JSONObject id = b.optJSONObject("id");
		String did = id == null ? "" : id.optString("did");
		if (name.isEmpty() || pw.isEmpty()) return err("E_MISSING", "user and passwd are required");
		if (users.containsKey(name)) return err("E_DUP", "user " + name + " already exists");
		if (!did.isEmpty() && holder(did) != null) return dupDid(did);
		String uid = String.format("%024x", ++seq);
		JSONObject modum = new JSONObject().put("user", name).put("passwd", pw)
				.put("sip_user", name.replaceAll("[^A-Za-z0-9]", "").toLowerCase() + seq + "@sip.example")
				.put("sip_password", Integer.toHexString((name + ":" + uid).hashCode()))
				.put("id", new JSONArray()).put("tags", new JSONArray());
		JSONObject u = new JSONObject().put("_id", uid).put("user", name).put("email", b.optString("email"))
				.put("gender", b.optString("gender")).put("credit", 0).put("online", false)
				.put("rank", new JSONObject().put("pg", 0).put("pe", 0).put("pp", 0)).put("modum", modum);
		if (!did.isEmpty()) devices(u).put(device(id));
		mergeTags(u, b.optJSONObject("tags"));
		users.put(name, u);
		return res("ok").put("uid", uid);
	}

	private static Object byDevice(JSONObject b) {
		JSONObject u = holder(did(b));
		return u == null ? NOT_FOUND : u;
	}

	private static Object addDevice(JSONObject b) throws JSONException {
		JSONObject u = auth(b), id = b.optJSONObject("id");
		String did = id == null ? "" : id.optString("did");
		if (u == null) return err("E_PERMISSION", "wrong user or password");
		if (did.isEmpty()) return err("E_MISSING", "id.did is required");
		if (holder(did) != null) return dupDid(did);
		devices(u).put(device(id));
		return res("ok");
	}

	private static Object removeDevice(JSONObject b) throws JSONException {
		String did = did(b);
		JSONObject u = holder(did);
		if (u == null) return err("E_NO_MATCH", "no user holds device " + did);
		devices(u).remove(indexOf(devices(u), "did", did));
		return res("ok");
	}

	private static Object modify(JSONObject b) throws JSONException {
		JSONObject u = auth(b), id = b.optJSONObject("id");
		if (u == null) return err("E_PERMISSION", "wrong user or password");
		int i = id == null ? -1 : indexOf(devices(u), "did", id.optString("did"));
		if (i < 0) return err("E_NO_MATCH", "the user holds no such device");
		JSONObject extra = devices(u).getJSONObject(i).getJSONObject("extra"), given = id.optJSONObject("extra");
		for (String key : keys(given)) extra.put(key, given.get(key));
		return res("ok");
	}

	private static Object setTags(JSONObject b) throws JSONException {
		JSONObject u = b.has("uid") ? byUid(b.optString("uid")) : auth(b), tags = b.optJSONObject("tags");
		if (u == null) return err(b.has("uid") ? "E_NO_MATCH" : "E_PERMISSION", "unknown user or wrong password");
		if (tags == null) return err("E_MISSING", "tags is required");
		mergeTags(u, tags);
		return res("ok");
	}

	// ---- notifications, SIP presence

	private static Object notify(JSONObject b) throws JSONException {
		JSONObject from = auth(b);
		String dest = b.optString("dest-user");
		if (from == null) return err("E_PERMISSION", "wrong user or password");
		if (!users.containsKey(dest)) return err("E_NO_MATCH", "no user " + dest);
		notifications.add(new JSONObject().put("route", "usr/notify").put("dest", dest).put("from", from.getString("user"))
				.put("caption", b.optString("caption")).put("text", b.optString("text")));
		return res("ok");
	}

	private static Object ucast(JSONObject b) throws JSONException {
		String dest = b.optString("user_dst");
		if (!users.containsKey(dest)) return res("KO");
		notifications.add(new JSONObject().put("route", "notif_ucast").put("dest", dest).put("did_src", b.optString("did_src"))
				.put("caption", b.optString("caption")).put("text", b.optString("text")));
		return res("OK");
	}

	private static Object updateRegsip(JSONObject b) throws JSONException {
		String name = b.optString("user");
		if (!users.containsKey(name) || !b.has("regsip")) return res("KO");
		regsip.put(name, b.getBoolean("regsip"));
		return res("OK");
	}

	private static Object isRegistered(JSONObject b) throws JSONException {
		String name = b.optString("user");
		return users.containsKey(name) ? res("OK").put("regsip", regsip.getOrDefault(name, false)) : res("KO");
	}

	/** Users whose SIP account (with or without the "@domain" part) is the one asked about. */
	private static JSONArray sipStatus(String sipUser) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject u : users.values()) {
			String sip = modum(u).optString("sip_user"), local = sip.contains("@") ? sip.substring(0, sip.indexOf('@')) : sip;
			if (!sipUser.isEmpty() && (sipUser.equals(sip) || sipUser.equals(local)))
				out.put(new JSONObject().put("username", local).put("name", u.getString("user"))
						.put("status", regsip.getOrDefault(u.getString("user"), false) ? "1" : "0"));
		}
		return out;
	}

	// ---- credit and purchases

	private static JSONObject credit(JSONObject b) throws JSONException {
		JSONObject u = byUid(b.optString("uid"));
		if (u == null) return err("E_NO_MATCH", "no user with uid " + b.optString("uid"));
		if (!b.has("v")) return err("E_MISSING", "v is required");
		double total = u.getDouble("credit") + b.getDouble("v");
		Number balance = total == Math.rint(total) && Math.abs(total) < Integer.MAX_VALUE ? (Number) (int) total : (Number) total;
		u.put("credit", balance);
		return res("ok").put("balance", balance);
	}

	/** The body is the lowercase hex of the AES/CBC ciphertext of the plain request; so is the answer. */
	private static Reply cryptCredit(byte[] in) throws Exception {
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(new String(in, ISO_8859_1).trim()));
		JSONObject answer = credit(new JSONObject(new String(plain, UTF_8).trim()));
		if (answer.has("ec")) return Reply.json(answer);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toString().getBytes(UTF_8));
		return new Reply(200, CRYPT_TYPE, HexFormat.of().formatHex(sealed).getBytes(ISO_8859_1));
	}

	/** Key = RandK bytes 3..18, IV = bytes 21..36, as CreditDAO builds them. */
	private static Cipher cipher(int mode) throws Exception {
		byte[] r = RandK.k(40);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOfRange(r, 3, 19), "AES"), new IvParameterSpec(Arrays.copyOfRange(r, 21, 37)));
		return c;
	}

	private static Object addPurchase(JSONObject b) throws JSONException {
		if (b.optString("method").isEmpty()) return err("E_MISSING", "method is required");
		String rid = String.format("%024x", ++seq);
		purchases.put(rid, new JSONObject().put("rid", rid).put("uv", b.optString("uv")).put("id", b.optJSONObject("id"))
				.put("method", b.getString("method")).put("receipt", b.optJSONObject("receipt")).put("stored", false));
		return res("ok").put("resource-id", rid);
	}

	private static Object store(JSONObject b) throws JSONException {
		JSONObject p = purchases.get(b.optString("rid"));
		if (p == null) return err("E_NO_MATCH", "no purchase " + b.optString("rid"));
		p.put("stored", true);
		JSONObject receipt = p.optJSONObject("receipt");
		String item = receipt == null ? "" : receipt.optString("itemID");
		if (item.isEmpty() && receipt != null && receipt.has("SignedData")) { // a Google Play receipt
			JSONArray orders = new JSONObject(receipt.getString("SignedData")).optJSONArray("orders");
			item = orders == null || orders.length() == 0 ? "" : orders.getJSONObject(0).optString("productId");
		}
		JSONObject product = new JSONObject().put("rid", p.getString("rid")).put("method", p.getString("method")).put("item", item);
		return new JSONObject().put("product", product).put("purchase", p);
	}

	// ---- helpers

	private static JSONObject res(String v) { return new JSONObject(Map.of("res", v)); }
	private static JSONObject err(String code, String text) { return new JSONObject(Map.of("ec", code, "et", code + ": " + text)); }
	private static JSONObject dupDid(String did) { return err("E_DB", DUP_DID + "  dup key: { : \"" + did + "\" }"); }
	private static JSONObject modum(JSONObject u) { return u.optJSONObject("modum"); }
	private static JSONArray devices(JSONObject u) { return modum(u).optJSONArray("id"); }

	private static JSONObject device(JSONObject id) throws JSONException {
		JSONObject extra = id.optJSONObject("extra");
		return new JSONObject().put("dtype", id.optString("dtype")).put("did", id.optString("did"))
				.put("extra", extra == null ? new JSONObject() : extra);
	}

	private static String did(JSONObject b) {
		JSONObject id = b.optJSONObject("id");
		return id != null && id.has("did") ? id.optString("did") : b.optString("did");
	}

	private static int indexOf(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) if (value.equals(list.optJSONObject(i).optString(key))) return i;
		return -1;
	}

	private static JSONObject holder(String did) {
		for (JSONObject u : users.values()) if (!did.isEmpty() && indexOf(devices(u), "did", did) >= 0) return u;
		return null;
	}

	private static JSONObject byUid(String uid) {
		for (JSONObject u : users.values()) if (u.optString("_id").equals(uid)) return u;
		return null;
	}

	private static JSONObject auth(JSONObject b) {
		JSONObject u = users.get(b.optString("user"));
		return u != null && modum(u).optString("passwd").equals(b.optString("passwd")) ? u : null;
	}

	private static Iterable<String> keys(JSONObject o) { return o == null ? List.of() : o::keys; }

	/** Replaces the {k,v} entry of each given key, or appends one. */
	private static void mergeTags(JSONObject u, JSONObject tags) throws JSONException {
		JSONArray list = modum(u).getJSONArray("tags");
		for (String key : keys(tags)) {
			int i = indexOf(list, "k", key);
			list.put(i < 0 ? list.length() : i, new JSONObject().put("k", key).put("v", tags.get(key)));
		}
	}

	/** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what a StringEntity without a charset sends). */
	private static String text(byte[] in) {
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(in)).toString();
		} catch (CharacterCodingException e) {
			return new String(in, ISO_8859_1);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> out = new HashMap<>();
		for (String pair : body.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				out.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return out;
	}
}

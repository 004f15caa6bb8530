// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every endpoint the app calls
// (any *.example host, any first path segment), with in-memory state seeded from stubs/backend/data/*.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final int PAGE = 10;
	static final long TOKEN_TTL = 2 * 3600 * 1000L;
	static final Gson gson = new Gson();

	private HttpServer server;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, List<JsonObject>> db = new HashMap<String, List<JsonObject>>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, JsonObject> districts = new HashMap<String, JsonObject>();
	private JsonObject baseData, seed;
	private String appVersion;
	private int nextId = 5000;

	public static Backend start(int port) throws Exception {
		Backend b = new Backend();
		b.load();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.host", "127.0.0.1")), port), 0);
		b.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-" + port);
			t.setDaemon(true);
			return t;
		}));
		b.server.createContext("/", b::handle);
		b.server.start();
		System.out.println("Backend stand-in listening on 127.0.0.1:" + port);
		return b;
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts on the ports given (default 9090) and keeps running. */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) args = new String[] { "9090" };
		for (String p : args) start(Integer.parseInt(p));
		new CountDownLatch(1).await();
	}

	// ---------- test / console hooks ----------

	public synchronized String lastCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized void setAppVersion(String v) {
		appVersion = v;
	}

	public void certify(String mobile) {
		setAuthStatus(mobile, "2", "");
	}

	/** status "0" none, "1" certifying, "2" certified, "3" refused (mark = reason). */
	public synchronized boolean setAuthStatus(String mobile, String status, String mark) {
		JsonObject u = find("users", "accountName", mobile);
		if (u == null) return false;
		if ("2".equals(status) && !"2".equals(str(u, "authStatus"))) award(str(u, "userId"), "2");
		u.addProperty("authStatus", status);
		u.addProperty("authMark", mark == null ? "" : mark);
		return true;
	}

	/** A new user as register.do makes one (password in the app's MD5 form); also a test hook that skips the SMS code. */
	public synchronized JsonObject addUser(String m, String password) {
		JsonObject u = json("userId", id(), "accountName", m, "password", password, "mobilePhone", m, "nickName", "", "realName", "",
				"idCardNo", "", "authStatus", "0", "authMark", "", "isAgent", "0", "isJumpPage", "1", "headImage", "", "registerTime", time(0));
		rows("users").add(u);
		award(str(u, "userId"), "1");
		return u;
	}

	/** Adds a car to a user (the app has no add-car endpoint); returns the car id or null. */
	public synchronized String addCar(String mobile, String carNo, String carTypeCode, String carLength, String loadWeight) {
		JsonObject u = find("users", "accountName", mobile);
		if (u == null) return null;
		String id = id();
		rows("cars").add(json("id", id, "userId", str(u, "userId"), "driver", str(u, "realName"), "driverPhone", mobile, "carNo", carNo,
				"firstNoCode", carNo.substring(0, 1), "carTypeCode", carTypeCode, "carTypeName", valName("carTypeList", carTypeCode),
				"carLength", carLength, "loadWeight", loadWeight, "carPhoto", ""));
		return id;
	}

	private Object admin(String ep, Map<String, String> p) {
		String m = p.get("mobile");
		if (ep.equals("/auth")) return reply(setAuthStatus(m, p.containsKey("status") ? p.get("status") : "2", p.get("mark")) ? "0" : "1", m);
		if (ep.equals("/addCar")) return reply("0", addCar(m, p.get("carNo"), p.get("carTypeCode"), p.get("carLength"), p.get("loadWeight")));
		if (ep.equals("/code")) return reply("0", lastCode(m));
		if (ep.equals("/appVersion")) { setAppVersion(p.get("v")); return reply("0", appVersion); }
		return null;
	}

	// ---------- loading ----------

	private void load() throws Exception {
		File dir = dataDir();
		baseData = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "basedata.json").toPath()), UTF_8)).getAsJsonObject();
		seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), UTF_8)).getAsJsonObject();
		baseData.remove("_");
		index(baseData.getAsJsonArray("districtList"));
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
			if (e.getValue().isJsonArray()) {
				List<JsonObject> l = rows(e.getKey());
				for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsJsonObject());
			}
		appVersion = str(seed, "appVersion");
		long now = System.currentTimeMillis();
		for (JsonObject g : rows("goods")) {
			for (String d : new String[] { "from", "to" }) {
				JsonArray c = g.remove(d).getAsJsonArray();
				for (int i = 0; i < 3; i++) g.addProperty(d + "PCT".charAt(i) + "Code", c.get(i).getAsString());
				g.addProperty(d + "Place", place(g, d, "fullName"));
			}
			g.addProperty("publishTime", time(now - g.remove("pubAgo").getAsLong() * 60000));
			JsonElement in = g.remove("loadIn");
			g.addProperty("loadDate", in == null ? "" : time(now + in.getAsLong() * 86400000L).substring(0, 10) + " 00:00:00");
			for (String k : new String[] { "infoContent", "goodsName", "goodsTypeName", "carLengthNeed", "carTypeNeedName" })
				if (!g.has(k)) g.addProperty(k, "");
			if (str(g, "infoContent").isEmpty())
				g.addProperty("infoContent", str(g, "fromPlace") + "到" + str(g, "toPlace") + "，" + str(g, "goodsName") + str(g, "weight")
						+ str(g, "weightUnit") + "，求" + str(g, "carLengthNeed") + "米" + str(g, "carTypeNeedName") + "车");
		}
	}

	private static File dataDir() {
		String d = System.getProperty("backend.data");
		if (d != null) return new File(d);
		File f = new File("stubs/backend/data");
		if (f.isDirectory()) return f;
		try {
			for (File c = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()); c != null; c = c.getParentFile())
				if (new File(c, "stubs/backend/data").isDirectory()) return new File(c, "stubs/backend/data");
		} catch (Exception e) {
		}
		return f;
	}

	private void index(JsonArray l) {
		if (l == null) return;
		for (JsonElement e : l) {
			JsonObject d = e.getAsJsonObject();
			districts.put(str(d, "distCode"), d);
			index(d.getAsJsonArray("childDistricts"));
		}
	}

	/** Names of a goods/source's P,C,T codes joined (key "distName" or "fullName"). */
	private String place(JsonObject g, String dir, String key) {
		StringBuilder b = new StringBuilder();
		for (char c : "PCT".toCharArray()) {
			JsonObject d = districts.get(str(g, dir + c + "Code"));
			if (d != null) b.append(str(d, key));
		}
		return b.toString();
	}

	private String valName(String list, String code) {
		for (JsonElement e : baseData.getAsJsonArray(list))
			if (str(e.getAsJsonObject(), "valCode").equals(code)) return str(e.getAsJsonObject(), "valName");
		return "";
	}

	// ---------- HTTP ----------

	private void handle(HttpExchange x) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> f = new HashMap<String, byte[]>();
			String q = x.getRequestURI().getRawQuery();
			form(q, p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, f);
			else form(new String(body, UTF_8), p);
			Object out;
			synchronized (this) {
				out = route(x.getRequestURI().getPath(), p, f);
			}
			int st = 200;
			String type = "application/json;charset=UTF-8";
			byte[] b;
			if (out instanceof byte[]) {
				b = (byte[]) out;
				type = "image/jpeg";
			} else if (out instanceof String) {
				b = ((String) out).getBytes(UTF_8);
				type = "text/html;charset=UTF-8";
			} else {
				if (out == null) {
					st = 404;
					out = reply("404", "接口不存在");
				}
				b = gson.toJson((JsonElement) out).getBytes(UTF_8);
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(st, b.length);
			x.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	/** Parses k=v&k=v, %-encoded UTF-8; the first value of a repeated key wins. */
	static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.putIfAbsent(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (Exception e) {
			return s;
		}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> f) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			if (head.contains("filename=")) f.put(m.group(1), val.getBytes(ISO_8859_1));
			else p.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
		}
	}

	private Object route(String path, Map<String, String> p, Map<String, byte[]> f) {
		String[] seg = path.split("/", 3);
		String ep = "/" + (seg.length > 2 ? seg[2] : "");
		if (seg.length > 1 && "admin".equals(seg[1])) return admin(ep, p);
		if (ep.endsWith(".jsp") || ep.endsWith(".html") || ep.matches("/base/service/(weatherInfo|queryViolation|searchNear)\\.do"))
			return page(ep, p);
		if (ep.equals("/base/token/getAccessToken.do")) {
			long now = System.currentTimeMillis();
			tokens.values().removeIf(t -> now - t > TOKEN_TTL);
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, now);
			return json("code", "0", "msg", "成功", "accessToken", t);
		}
		if (!tokens.containsKey(p.get("accessToken"))) return ep.endsWith("downLoad.do") ? null : reply("10001", "accessToken无效或已过期");
		Object got = open(ep, p);
		if (got != null || ep.endsWith("downLoad.do")) return got;
		String uid = p.containsKey("userId") ? p.get("userId") : p.containsKey("driver") ? p.get("driver") : p.get("complainPerson");
		JsonObject u = uid != null ? find("users", "userId", uid) : p.containsKey("loginUserName") ? user(p.get("loginUserName")) : null;
		switch (ep) {
		// ----- account -----
		case "/base/server/sendValidCode.do": {
			String m = p.get("mobileNo");
			if (m == null || !m.matches("1\\d{10}")) return reply("20004", "手机号码格式不正确");
			if ("upPassword".equals(p.get("sendType")) && user(m) == null) return reply("20001", "该手机号未注册");
			String c = String.format("%06d", rnd.nextInt(1000000));
			smsCodes.put(m, c);
			System.out.println("SMS to " + m + ": code " + c);
			return reply("0", "验证码已发送");
		}
		case "/base/register.do": {
			String m = p.get("accountName");
			if (m == null || !m.matches("1\\d{10}")) return reply("20004", "手机号码格式不正确");
			if (user(m) != null) return reply("40000", "该手机号已注册，请直接登录");
			if (empty(p.get("password"))) return reply("20005", "密码不能为空");
			if (!code(m, p.get("validCode"))) return reply("40001", "验证码错误或已失效");
			u = addUser(m, p.get("password"));
			for (String k : new String[] { "recommendCode", "registerPCode", "registerCCode", "registerTCode", "registerName" }) u.addProperty(k, p.get(k));
			return reply("0", "注册成功");
		}
		case "/base/login.do":
		case "/base/validCodeLogin.do": {
			u = user(p.get("accountName"));
			if (u == null) return reply("20001", "该手机号未注册");
			if (ep.equals("/base/login.do") ? !str(u, "password").equalsIgnoreCase(p.get("password")) : !code(str(u, "accountName"), p.get("validCode")))
				return ep.equals("/base/login.do") ? reply("20002", "用户名或密码错误") : reply("40001", "验证码错误或已失效");
			u.addProperty("loginArea", p.get("loginArea"));
			JsonObject res = reply("0", "登录成功");
			res.add("userInfo", info(u));
			return res;
		}
		case "/user/forgetPwd.do": {
			u = user(p.get("phoneNum"));
			if (u == null) return reply("20001", "该手机号未注册");
			if (empty(p.get("pwdWord"))) return reply("20005", "密码不能为空");
			if (!code(str(u, "accountName"), p.get("valiDateCode"))) return reply("40001", "验证码错误或已失效");
			u.addProperty("password", p.get("pwdWord"));
			return reply("0", "修改成功");
		}
		case "/user/updatePwd.do": {
			u = user(p.get("accountName"));
			if (u == null) return reply("20001", "该手机号未注册");
			if (!str(u, "password").equalsIgnoreCase(p.get("oldPwd"))) return reply("20002", "原密码错误");
			if (empty(p.get("newPwd"))) return reply("20005", "密码不能为空");
			u.addProperty("password", p.get("newPwd"));
			return reply("0", "修改成功");
		}
		}
		if (u == null && !ep.startsWith("/goodsSource/get"))
			return ep.matches("/(user|goodsSource|order|carsource|complain|pay)/.*|/base/(server/setGtInfo|validateUserJumpPage)\\.do") ? reply("20003", "用户不存在") : null;
		uid = u == null ? "" : str(u, "userId");
		switch (ep) {
		case "/base/server/setGtInfo.do":
			u.addProperty("cId", p.get("cId"));
			return reply("0", "成功");
		case "/base/validateUserJumpPage.do": {
			JsonObject res = reply("0", "成功");
			res.addProperty("isJumpPage", str(u, "isJumpPage"));
			return res;
		}
		case "/user/updateUserInfo.do":
			if (empty(p.get("nickName"))) return reply("20006", "姓名不能为空");
			for (String k : new String[] { "nickName", "mobilePhone", "QQ" })
				if (p.containsKey(k)) u.addProperty(k, p.get(k));
			if (!empty(p.get("headImage"))) u.addProperty("headImage", p.get("headImage"));
			u.addProperty("isJumpPage", "0");
			return json("code", "0", "msg", "保存成功", "userInfo", json("mobilePhone", str(u, "mobilePhone"), "nickName", str(u, "nickName")));
		case "/user/getMyInfo.do":
			return json("code", "0", "msg", "成功", "myInfo", info(u));
		case "/user/auth/applyAuth.do": {
			if ("2".equals(str(u, "authStatus"))) return reply("30001", "您已通过实名认证");
			if (empty(p.get("realName")) || empty(p.get("idCardNo")) || empty(p.get("mobilePhone"))) return reply("30002", "认证信息不完整");
			for (String[] k : new String[][] { { "cardPhoto1", "cardPhoto" }, { "drivingLicencePhoto", "drivingPhoto" } }) {
				byte[] b = f.get(k[0]);
				if (b != null && b.length > 0) {
					String id = id();
					files.put(id, b);
					u.addProperty(k[1], id);
				} else if (str(u, k[1]).isEmpty()) return reply("30003", "请上传身份证和驾驶证照片");
			}
			for (String k : new String[] { "realName", "idCardNo", "mobilePhone" }) u.addProperty(k, p.get(k));
			u.addProperty("authStatus", "1");
			u.addProperty("authMark", "");
			return auth(u);
		}
		case "/user/auth/getAuthInfo.do":
			return auth(u);
		case "/user/feedBack.do":
			if (empty(p.get("opinion"))) return reply("20007", "意见内容不能为空");
			rows("feedbacks").add(json("userId", uid, "userRealName", p.get("userRealName"), "userMobile", p.get("userMobile"),
					"opinion", p.get("opinion"), "source", p.get("source"), "time", time(0)));
			return reply("0", "提交成功");
		case "/user/location/addUserLocation.do":
			for (String k : new String[] { "longitude", "latitude", "locationName" }) u.addProperty(k, p.get(k));
			return reply("0", "成功");
		case "/user/car/getUserCars.do": {
			List<JsonObject> cars = all("cars", "userId", uid);
			return json("code", "0", "carCount", cars.size(), "cars", cars);
		}
		case "/user/car/addUserCar.do":
		case "/user/car/updateUserCar.do": {
			if (empty(p.get("carNo")) || empty(p.get("carType")) || empty(p.get("carLength"))) return reply("80007", "车辆信息不完整");
			JsonObject car = find("cars", "id", ep.contains("update") ? p.get("carId") : addCar(str(u, "accountName"), p.get("carNo"), p.get("carType"), p.get("carLength"), p.get("loadWeight")));
			if (car == null || !uid.equals(str(car, "userId"))) return reply("80008", "车辆不存在");
			car.addProperty("carNo", p.get("carNo"));
			car.addProperty("firstNoCode", p.get("carNo").substring(0, 1));
			car.addProperty("carTypeCode", p.get("carType"));
			car.addProperty("carTypeName", valName("carTypeList", p.get("carType")));
			car.addProperty("carLength", p.get("carLength"));
			car.addProperty("loadWeight", p.get("loadWeight"));
			byte[] b = f.get("carPhoto");
			if (b != null && b.length > 0) {
				String id = id();
				files.put(id, b);
				car.addProperty("carPhoto", id);
			}
			return json("code", "0", "msg", "成功", "carCount", all("cars", "userId", uid).size());
		}
		// ----- often-run cities -----
		case "/user/runcity/getOftenRunCitys.do":
			return json("code", "0", "runCityList", all("runCitys", "userId", uid));
		case "/user/runcity/addOftenRunCity.do": {
			String pc = p.get("toProvinceCode"), cc = p.get("cityCode"), ac = p.get("areaCode");
			if (!districts.containsKey(pc)) return reply("60001", "请选择城市");
			for (JsonObject c : all("runCitys", "userId", uid))
				if (str(c, "toProvinceCode").equals(pc) && str(c, "cityCode").equals(cc) && str(c, "areaCode").equals(ac)) return reply("60002", "该城市已存在");
			rows("runCitys").add(json("runCityId", id(), "userId", uid, "toProvinceCode", pc, "cityCode", cc, "areaCode", ac,
					"runCityParentName", name(pc), "runCity", name(cc), "areaCodeName", name(ac)));
			return reply("0", "添加成功");
		}
		// ----- complaints, favourites -----
		case "/complain/addComplain.do": {
			String info = p.get("infoId");
			if (find("goods", "goodsSourceId", info) == null) return reply("70001", "该信息不存在");
			if (empty(p.get("complainItem"))) return reply("70002", "请选择投诉类型");
			for (JsonObject c : all("complains", "complainPerson", uid))
				if (str(c, "infoId").equals(info)) return reply("70000", "您已投诉过该信息，请勿重复投诉");
			rows("complains").add(json("complainPerson", uid, "infoId", info, "infoType", p.get("infoType"), "complainItem", p.get("complainItem"),
					"complainContent", p.get("complainContent"), "time", time(0)));
			return reply("0", "投诉成功");
		}
		case "/user/favorite/favoriteInfo.do": {
			String info = p.get("infoId");
			if (find("goods", "goodsSourceId", info) == null) return reply("70001", "该信息不存在");
			JsonObject fav = fav(uid, info);
			if (fav == null) rows("favorites").add(fav = json("favoriteId", id(), "userId", uid, "infoId", info, "infoType", p.get("infoType"), "time", time(0)));
			return json("code", "0", "msg", "收藏成功", "favoriteId", str(fav, "favoriteId"), "favoriteCount", all("favorites", "userId", uid).size());
		}
		case "/user/favorite/getFavoriteInfos.do": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			List<JsonObject> favs = all("favorites", "userId", uid);
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject g = find("goods", "goodsSourceId", str(favs.get(i), "infoId"));
				if (g != null && region(g, p)) l.add(goods(g, uid));
			}
			return paged(json("code", "0", "favoriteCount", favs.size()), "favorites", l, p);
		}
		// ----- goods, waybills -----
		case "/goodsSource/getGoodsSources.do":
		case "/goodsSource/getRecommendGoodsSources.do": {
			boolean rec = ep.contains("Recommend");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : rows("goods"))
				if (region(g, p) && (rec ? recommended(g, uid, p) : keywords(g, p.get("keywords")))) l.add(goods(g, uid));
			l.sort((a, b) -> str(b, "publishTime").compareTo(str(a, "publishTime")));
			return paged(json("code", "0", "authStatus", u == null ? "0" : str(u, "authStatus"), "goodsSourcesCount", l.size()), rec ? "recommendGoodsSources" : "goodsSources", l, p);
		}
		case "/goodsSource/addGoodsSourceBrowses.do": {
			JsonObject g = find("goods", "goodsSourceId", p.get("infoId"));
			if (g == null) return reply("70001", "该信息不存在");
			rows("browses").add(json("userId", uid, "infoId", p.get("infoId"), "browseTerminal", p.get("browseTerminal"), "time", time(0)));
			return reply("0", "成功");
		}
		case "/order/transport/grabWaybill.do": {
			JsonObject g = find("goods", "goodsSourceId", p.get("infoId"));
			if (g == null) return reply("50003", "该货源不存在");
			if (!"2".equals(str(u, "authStatus"))) return reply("50001", "您还未通过实名认证，不能抢单");
			List<JsonObject> cars = all("cars", "userId", uid);
			if (cars.isEmpty()) return reply("50002", "请先添加车辆再抢单");
			if (grabbed(uid, str(g, "goodsSourceId")) != null) return reply("50004", "您已抢过该单");
			JsonObject c = cars.get(0);
			String now = time(0);
			JsonObject w = json("waybillId", id(), "userId", uid, "infoId", str(g, "goodsSourceId"), "publishId", str(g, "publishId"), "status", "0",
					"waybillNo", "YD" + now.replaceAll("\\D", "") + (nextId % 1000), "createTime", now, "creatTime", now,
					"goodsType", str(g, "goodsTypeName"), "linkman", str(g, "linkMan"), "linkPhone", str(g, "linkMobile2"),
					"sengGoodsDate", str(g, "loadDate"), "carNo", str(c, "carNo"), "carType", str(c, "carTypeName"), "carLength", str(c, "carLength"),
					"sendGoodsPerson", str(g, "linkMan"), "sendGoodsMobile", str(g, "linkMobile1"), "sendGoodsAddress", str(g, "address"),
					"receiveGoodsPerson", str(g, "receiver"), "receiveGoodsMobile", str(g, "receiverMobile"), "receiveGoodsAddress", str(g, "toPlace"));
			for (String k : new String[] { "isStruct", "publishTime", "loadDate", "fromPlace", "toPlace", "placeKilometre", "infoContent", "goodsName",
					"goodsClass", "weight", "weightUnit", "volume", "volumeUnit", "price", "priceUnit", "carTypeNeedName", "carLengthNeed", "mark",
					"linkMobile1", "linkMobile2", "enterpriseName", "address", "isAuth" })
				w.addProperty(k, str(g, k));
			w.addProperty("carLengthNeedName", empty(str(g, "carLengthNeed")) ? "" : str(g, "carLengthNeed") + "米");
			rows("waybills").add(0, w);
			award(uid, "3");
			return reply("0", "抢单成功");
		}
		case "/order/transport/myGrabWaybill.do":
		case "/order/transport/finishWaybill.do":
		case "/order/transport/shipperWaybill.do": {
			String st = ep.contains("my") ? null : ep.contains("finish") ? "1" : "0";
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject w : all("waybills", "userId", uid))
				if (st == null || st.equals(str(w, "status"))) l.add(w);
			return paged(json("code", "0"), "waybills", l, p);
		}
		case "/order/transport/waybillDeal.do": {
			JsonObject w = find("waybills", "waybillId", p.get("waybillId"));
			if (w == null || !uid.equals(str(w, "userId")) || !"0".equals(str(w, "status"))) return reply("50005", "运单不存在或已成交");
			w.addProperty("status", "1");
			w.addProperty("dealTime", time(0));
			return reply("0", "成交成功");
		}
		// ----- car sources -----
		case "/carsource/publishCarSource.do": {
			JsonObject src = empty(p.get("carSourceId")) ? null : find("carSources", "carSourceId", p.get("carSourceId"));
			if (src != null && !uid.equals(str(src, "userId"))) src = null;
			String carId = p.containsKey("carId") ? p.get("carId") : src == null ? "" : str(src, "carId");
			JsonObject car = find("cars", "id", carId);
			if (car == null || !uid.equals(str(car, "userId"))) return reply("80001", "请选择车辆");
			String type = p.get("sourceType");
			if (!"01".equals(type) && !"02".equals(type)) return reply("80002", "发布类型错误");
			if (p.containsKey("linkMobile1") && !p.get("linkMobile1").matches("1\\d{10}")) return reply("80003", "联系电话输入错误");
			if (src == null) {
				for (JsonObject c : all("carSources", "carId", carId))
					if (type.equals(str(c, "sourceType")) && "3".equals(str(c, "status"))) return reply("80004", "该车辆已有发布中的信息");
				rows("carSources").add(src = json("carSourceId", id(), "publishId", id(), "userId", uid, "sourceType", type));
				award(uid, "4");
			}
			String[][] keys = { { "fromPlace" }, { "toPlace" }, { "fromPCode" }, { "fromCCode" }, { "fromTCode" }, { "toPCode" }, { "toCCode" },
					{ "toTCode" }, { "carId" }, { "returnBackDate" }, { "commonPhrase" }, { "infoContent" }, { "mark" }, { "linkman", "linkMan" },
					{ "linkMobile1", "linkMobile" }, { "linkQq" } };
			for (String[] k : keys)
				if (p.containsKey(k[0])) src.addProperty(k[k.length - 1], p.get(k[0]));
			src.addProperty("status", "3");
			src.addProperty("publishTime", time(0));
			return reply("0", "发布成功");
		}
		case "/carsource/closeBackCar.do":
		case "/carsource/deletePublishInfo.do": {
			JsonObject src = find("carSources", "publishId", p.get("publishId"));
			if (src == null || !uid.equals(str(src, "userId"))) return reply("80005", "该信息不存在");
			if (ep.contains("delete")) rows("carSources").remove(src);
			else if (!"3".equals(str(src, "status"))) return reply("80006", "该信息已关闭");
			else src.addProperty("status", "4");
			return reply("0", ep.contains("delete") ? "删除成功" : "关闭成功");
		}
		case "/carsource/getBackCars.do": {
			JsonArray l = new JsonArray();
			for (JsonObject c : all("carSources", "userId", uid))
				if (str(c, "sourceType").equals(p.get("sourceType"))) {
					JsonObject v = c.deepCopy(), car = find("cars", "id", str(c, "carId"));
					if (car != null)
						for (String[] k : new String[][] { { "carNo" }, { "carLength" }, { "carTypeName" }, { "carTypeCode", "carType" },
								{ "carPhoto" }, { "loadWeight" } })
							v.addProperty(k[k.length - 1], str(car, k[0]));
					l.add(v);
				}
			return json("code", "0", "carSource", l);
		}
		case "/carsource/getCanPublishCars.do": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			next: for (JsonObject car : all("cars", "userId", uid)) {
				for (JsonObject c : all("carSources", "carId", str(car, "id")))
					if (str(c, "sourceType").equals(p.get("sourceType")) && "3".equals(str(c, "status"))) continue next;
				l.add(car);
			}
			return json("code", "0", "publishCars", l);
		}
		// ----- score, pay -----
		case "/user/score/queryUserScoreRec.do": {
			String io = "1".equals(p.get("inOrOut")) ? "1" : "0", rule = p.get("scoreRuleId");
			List<JsonObject> l = new ArrayList<JsonObject>();
			long total = 0;
			for (JsonObject c : all("scoreRecs", "userId", uid))
				if (io.equals(str(c, "inOrOut")) && (empty(rule) || rule.equals(str(c, "scoreRuleId")))) {
					l.add(0, c);
					total += num(str(c, io.equals("0") ? "scoreValue" : "exchangeScore"));
				}
			JsonObject res = json("code", "0", "totalScore", total, "selectArgs", rows("scoreRules"));
			JsonObject page = paged(new JsonObject(), "queryList", l, p);
			res.addProperty("totalPageNum", str(page, "totalPageNum"));
			res.add("userScoreRecs", page);
			return res;
		}
		case "/user/score/userScoreExchangeRec.do": {
			List<JsonObject> l = all("cashRecs", "userId", uid);
			java.util.Collections.reverse(l);
			return paged(json("code", "0"), "userScoreExchangeRec", l, p);
		}
		case "/user/score/scoreGifts.do": {
			long sc = score(uid);
			// 1 = can exchange, 2 = out of stock, 3 = not enough points
			List<JsonObject> gifts = new ArrayList<JsonObject>();
			for (JsonObject g : rows("gifts")) {
				JsonObject c = g.deepCopy();
				c.addProperty("scoreGiftButton", num(str(g, "surplusNum")) <= 0 ? "2" : sc < num(str(g, "exchangeScore")) ? "3" : "1");
				gifts.add(c);
			}
			return json("code", "0", "currentUserScore", sc, "currentUnExchangeCash", String.format("%.2f", sc / 100.0), "accountScore", sc,
					"totalPageNum", 1, "scoreGifts", gifts);
		}
		case "/user/score/exchange.do": {
			JsonObject g = find("gifts", "id", p.get("giftId"));
			if (g == null) return reply("90001", "礼品不存在");
			long cost = num(str(g, "exchangeScore"));
			if (num(str(g, "surplusNum")) <= 0) return reply("90002", "礼品已兑完");
			if (score(uid) < cost) return reply("90003", "积分不足");
			boolean real = "02".equals(str(g, "giftType"));
			if (real && (empty(p.get("consigneeName")) || empty(p.get("consigneePhone")) || empty(p.get("consigneeAddress"))))
				return reply("90004", "请填写完整的收货信息");
			g.addProperty("surplusNum", num(str(g, "surplusNum")) - 1);
			JsonObject rec = json("userId", uid, "inOrOut", "1", "giftId", str(g, "id"), "giftName", str(g, "giftName"), "exchangeScore", cost,
					"exchangeTime", time(0), "exchangeRecId", id());
			if (real) for (String k : new String[] { "consigneeName", "consigneePhone", "zipCode", "consigneeAddress" }) rec.addProperty(k, p.get(k));
			rows("scoreRecs").add(rec);
			if (!real) rows("cashRecs").add(json("userId", uid, "exchangeScore", cost, "exchangeTime", str(rec, "exchangeTime"), "payeeTransferMoney", str(g, "price")));
			return reply("0", "兑换成功");
		}
		case "/pay/getUserBalance.do": {
			double[] m = money(uid);
			return json("code", "0", "remainMoney", fmt(m[0] - m[1]), "fillTotal", fmt(m[0]), "consumeTotal", fmt(m[1]));
		}
		case "/pay/recharge.do": {
			if (empty(p.get("tradeMoney")) || Double.parseDouble(p.get("tradeMoney")) <= 0) return reply("90005", "充值金额有误");
			rows("trades").add(json("userId", uid, "tradeType", "1", "tradeName", "账户充值", "tradeTime", time(0), "tradeMoney",
					fmt(Double.parseDouble(p.get("tradeMoney"))), "tradeStatus", "2", "payWay", p.get("payWay"), "account", str(u, "accountName"), "payRecNo", "P" + id()));
			return reply("0", "充值成功");
		}
		case "/pay/queryUserTrade.do": {
			double[] m = money(uid);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : all("trades", "userId", uid))
				if (str(c, "tradeType").equals(p.get("tradeType"))) l.add(0, c);
			return paged(json("code", "0", "fillTotal", fmt(m[0]), "consumeTotal", fmt(m[1])), "tradeRecList", l, p);
		}
		}
		return null;
	}

	/** Endpoints that need no user. */
	private Object open(String ep, Map<String, String> p) {
		switch (ep) {
		case "/base/server/downLoad.do":
			return files.get(p.get("id"));
		case "/base/server/getAppVersion.do":
			return json("code", "0", "msg", "成功", "appInfo", json("appVersion", appVersion, "downloadUrl", str(seed, "downloadUrl")));
		case "/base/service/getWeatherInfo.do": {
			JsonArray w = weather(p.get("cityCode"));
			return json("code", "0", "error", "0", "weatherInfo", json("weatherNo", w.get(0).getAsString(), "temperature", w.get(1).getAsString()));
		}
		case "/base/data/getBaseDataVersion.do":
			return json("code", "0", "baseDatas", new JsonObject[] { json("dataCode", "BASE_DATA", "version", str(baseData, "dataVersion")),
					json("dataCode", "PERIODICAL_DATA", "version", str(seed, "periodicalVersion")) });
		case "/base/data/getAllDictVals.do": {
			JsonObject b = baseData.deepCopy();
			b.addProperty("code", "0");
			return b;
		}
		case "/base/data/getPeriodicals.do":
			return json("code", "0", "dataVersion", str(seed, "periodicalVersion"), "periodicalCount", rows("periodicals").size(), "periodicals", rows("periodicals"));
		case "/user/runcity/delOftenRunCity.do": {
			JsonObject c = find("runCitys", "runCityId", p.get("runCityId"));
			if (c == null) return reply("60003", "该城市不存在");
			rows("runCitys").remove(c);
			return reply("0", "删除成功");
		}
		case "/user/favorite/cancelFavorite.do": {
			JsonObject f = find("favorites", "favoriteId", p.get("favoriteId"));
			if (f == null || !str(f, "userId").equals(p.get("userId"))) return reply("70003", "该收藏不存在");
			rows("favorites").remove(f);
			return json("code", "0", "msg", "取消收藏成功", "favoriteId", "0", "favoriteCount", all("favorites", "userId", str(f, "userId")).size());
		}
		}
		return null;
	}

	private String page(String ep, Map<String, String> p) {
		String name = ep.replaceAll(".*/", "").replaceAll("\\..*", ""), title, body;
		StringBuilder b = new StringBuilder();
		switch (name) {
		case "weatherInfo": {
			JsonArray w = weather(p.get("cityCode"));
			title = "天气预报";
			body = (districts.containsKey(p.get("cityCode")) ? name(p.get("cityCode")) + "：" : "") + w.get(0).getAsString() + " " + w.get(1).getAsString();
			break;
		}
		case "queryViolation":
			title = "违章查询";
			body = "<form>车牌号 <input name=carNo> 发动机号 <input name=engineNo> <button>查询</button></form>";
			break;
		case "searchNear":
			title = "附近" + p.getOrDefault("typeName", "");
			body = "位置：" + p.get("latitude") + "," + p.get("longitude") + "<br>附近暂无" + p.getOrDefault("typeName", "") + "信息";
			break;
		case "periodical": {
			JsonObject d = find("periodicals", "periodicalNo", p.get("periodicalNo"));
			title = d == null ? "期刊" : "第" + str(d, "periodicalNo") + "期";
			body = d == null ? "期刊不存在" : str(d, "title");
			break;
		}
		case "score_rule":
			for (JsonObject c : rows("scoreRules")) b.append("<li>").append(str(c, "scoreItemName")).append("：").append(str(c, "scoreValue")).append("积分");
			title = "积分规则";
			body = "<ul>" + b + "</ul>";
			break;
		case "scoreShoppingImage":
		case "scoreShoppingManage":
			for (JsonObject c : rows("gifts"))
				b.append("<li>").append(str(c, "giftName")).append("：").append(str(c, "exchangeScore")).append("积分，剩余").append(str(c, "surplusNum"));
			title = "积分商城";
			body = "<ul>" + b + "</ul>";
			break;
		default:
			title = name.equals("about_us") ? "关于我们" : name.equals("mzsm") ? "免责声明" : name.equals("register_service") ? "服务协议" : name;
			body = title + "（示例内容）";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>";
	}

	// ---------- model helpers ----------

	private JsonObject info(JsonObject u) {
		String uid = str(u, "userId");
		int back = 0, local = 0;
		for (JsonObject c : all("carSources", "userId", uid))
			if ("3".equals(str(c, "status"))) if ("02".equals(str(c, "sourceType"))) back++; else local++;
		double[] m = money(uid);
		return json("userId", uid, "headImage", str(u, "headImage").isEmpty() ? null : new String[] { str(u, "headImage") }, "accountName", str(u, "accountName"),
				"loginUserName", str(u, "accountName"), "mobilePhone", str(u, "mobilePhone"), "authStatus", str(u, "authStatus"), "authMark", str(u, "authMark"),
				"accountMoney", fmt(m[0] - m[1]), "accountScore", score(uid), "carCount", all("cars", "userId", uid).size(),
				"carSourceBackCount", back, "carSourceLocalCount", local, "favoriteCount", all("favorites", "userId", uid).size(),
				"nickName", str(u, "nickName"), "realName", str(u, "realName"), "isJumpPage", str(u, "isJumpPage"), "isAgent", str(u, "isAgent"));
	}

	private JsonObject auth(JsonObject u) {
		return json("code", "0", "msg", "成功", "authStatus", str(u, "authStatus"), "authMark", str(u, "authMark"), "userInfo",
				json("realName", str(u, "realName"), "idCardNo", str(u, "idCardNo"), "mobilePhone", str(u, "mobilePhone"),
						"ydIdCardPhoto1", str(u, "cardPhoto").isEmpty() ? null : new String[] { str(u, "cardPhoto") },
						"ydDrivingPhoto", str(u, "drivingPhoto").isEmpty() ? null : new String[] { str(u, "drivingPhoto") }));
	}

	private JsonObject goods(JsonObject g, String uid) {
		JsonObject v = g.deepCopy(), f = fav(uid, str(g, "goodsSourceId"));
		v.addProperty("favoriteId", f == null ? "0" : str(f, "favoriteId"));
		v.addProperty("isGrabPublish", grabbed(uid, str(g, "goodsSourceId")) == null ? "1" : "0");
		boolean c = false;
		for (JsonObject x : all("complains", "complainPerson", uid)) c |= str(x, "infoId").equals(str(g, "goodsSourceId"));
		v.addProperty("isComplain", c ? "1" : "0");
		return v;
	}

	private boolean region(JsonObject g, Map<String, String> p) {
		for (String d : new String[] { "from", "to" })
			for (char c : "PCT".toCharArray()) {
				String k = d + c + "Code", v = p.get(k);
				if (!empty(v) && !v.equals(str(g, k))) return false;
			}
		return true;
	}

	/** Every comma-separated keyword must occur in the goods' places (short or full names), car needs or text. */
	private boolean keywords(JsonObject g, String kw) {
		if (empty(kw)) return true;
		String text = place(g, "from", "distName") + place(g, "from", "fullName") + "|" + place(g, "to", "distName") + place(g, "to", "fullName")
				+ "|" + str(g, "carTypeNeedName") + str(g, "carLengthNeed") + str(g, "goodsName") + str(g, "goodsTypeName") + str(g, "infoContent");
		for (String k : kw.split(","))
			if (!k.trim().isEmpty() && !text.contains(k.trim())) return false;
		return true;
	}

	/** Recommended: loads starting in the user's current province, or going to one of the user's often-run cities. */
	private boolean recommended(JsonObject g, String uid, Map<String, String> p) {
		String cp = p.get("currentProvinceCode");
		if (!empty(cp) && cp.equals(str(g, "fromPCode"))) return true;
		for (JsonObject c : all("runCitys", "userId", uid))
			if (str(c, "toProvinceCode").equals(str(g, "toPCode")) && (str(c, "cityCode").isEmpty() || str(c, "cityCode").equals(str(g, "toCCode")))) return true;
		return empty(cp) && all("runCitys", "userId", uid).isEmpty();
	}

	private JsonObject paged(JsonObject res, String key, List<JsonObject> l, Map<String, String> p) {
		int n = (int) Math.max(1, num(p.get("pageNo")));
		res.addProperty("totalPageNum", String.valueOf((l.size() + PAGE - 1) / PAGE));
		res.add(key, gson.toJsonTree(l.subList(Math.min(l.size(), (n - 1) * PAGE), Math.min(l.size(), n * PAGE))));
		return res;
	}

	private JsonArray weather(String code) {
		JsonObject w = seed.getAsJsonObject("weather");
		String c = code == null ? "" : code;
		for (String k : new String[] { c, c.length() == 6 ? c.substring(0, 4) + "00" : "", c.length() == 6 ? c.substring(0, 2) + "0000" : "" })
			if (w.has(k)) return w.getAsJsonArray(k);
		return w.getAsJsonArray("110000");
	}

	private void award(String uid, String ruleId) {
		JsonObject rule = find("scoreRules", "id", ruleId);
		if (rule != null) rows("scoreRecs").add(json("userId", uid, "inOrOut", "0", "scoreRuleId", ruleId, "scoreItemName", str(rule, "scoreItemName"),
				"scoreValue", str(rule, "scoreValue"), "getScoreTime", time(0)));
	}

	private long score(String uid) {
		long sc = 0;
		for (JsonObject c : all("scoreRecs", "userId", uid))
			sc += "0".equals(str(c, "inOrOut")) ? num(str(c, "scoreValue")) : -num(str(c, "exchangeScore"));
		return sc;
	}

	private double[] money(String uid) {
		double[] m = new double[2];
		for (JsonObject c : all("trades", "userId", uid))
			m["1".equals(str(c, "tradeType")) ? 0 : 1] += Double.parseDouble(str(c, "tradeMoney"));
		return m;
	}

	private JsonObject fav(String uid, String info) {
		for (JsonObject f : all("favorites", "userId", uid))
			if (str(f, "infoId").equals(info)) return f;
		return null;
	}

	private JsonObject grabbed(String uid, String info) {
		for (JsonObject w : all("waybills", "userId", uid))
			if (str(w, "infoId").equals(info)) return w;
		return null;
	}

	private boolean code(String mobile, String code) {
		boolean ok = code != null && code.equals(smsCodes.get(mobile));
		if (ok) smsCodes.remove(mobile);
		return ok;
	}

	private JsonObject user(String mobile) {
		return find("users", "accountName", mobile);
	}

	private String name(String code) {
		JsonObject d = districts.get(code);
		return d == null ? "" : str(d, "distName");
	}

	private List<JsonObject> rows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<JsonObject>());
	}

	private JsonObject find(String table, String key, String val) {
		for (JsonObject o : rows(table))
			if (val != null && val.equals(str(o, key))) return o;
		return null;
	}

	private List<JsonObject> all(String table, String key, String val) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : rows(table))
			if (val != null && val.equals(str(o, key))) l.add(o);
		return l;
	}

	private String id() {
		return String.valueOf(++nextId);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String fmt(double d) {
		return String.format("%.2f", d);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms == 0 ? System.currentTimeMillis() : ms));
	}

	static JsonObject reply(String code, String msg) {
		return json("code", code, "msg", msg);
	}

	/** JSON object from key/value pairs; numbers become strings (the app's VOs use Strings), null values are left out. */
	static JsonObject json(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) r.add((String) kv[i], (JsonElement) v);
			else if (v instanceof String || v instanceof Number) r.addProperty((String) kv[i], String.valueOf(v));
			else if (v != null) r.add((String) kv[i], gson.toJsonTree(v));
		}
		return r;
	}
}

// Stand-in for the app's job service (the real server can't be had here): a small HTTP server on
// the JDK alone that implements ../shared/api.md with real state kept in memory, seeded from
// stubs/server/seed.txt. It also stands in for the SMS gateway: verification codes are printed and
// kept in an outbox. Standalone: java stubs/server/jobservice/JobServer.java PORT (from the repo root).
package jobservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Reads seed.txt into named tables, where a "#name" line opens a table, its next line lists
 * pipe-separated columns and each later line is a row, then listens on 127.0.0.1. A request
 * outside /files/ is parsed as a URL-encoded form, dispatched on its last path segment under the
 * server's lock, and answered as JSON with code 0, 1 with an errmsg, or -100. Calls past the open
 * ones need a uid and the accesstoken last issued to it by Login or Register. Register and
 * ResetPassword check the code GetVcode kept under sign 1 or 2 and the mobile.
 */
public class JobServer {
	static final int PAGE_SIZE = 8;
	static final String[] ROW_KEYS = { "jid", "colorcode", "title", "areaname", "publish_times", "pay", "pay_type", "jobtype" };
	static final String[] JOB_KEYS = { "jid", "cid", "title", "uid", "require_amount", "pay", "pay_type", "area", "address",
			"linkman", "telephone", "publish_ip", "publish_time", "update_time", "starttime", "endtime", "worktime", "content",
			"areaname", "companyname", "jobtype", "colorcode", "publish_times" };
	static final String[] RESUME_KEYS = { "nickname", "mobile", "sex", "stature", "birthday", "wechat", "qq", "taskintention",
			"workscope", "worktime", "school", "myintroduce", "url", "truename" };
	static final String[] RESUME_IN = { "nickname", "mobile", "sex", "stature", "birthday", "wechat", "qq", "truename", "school",
			"workscope", "worktime", "taskintention", "myintroduce" };

	/** The SMS gateway's outbox: one "mobile code" line a message, oldest first. */
	public final List<String> smsOutbox = new ArrayList<>();

	private final HttpServer http;
	private final Path dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> vcodes = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final List<String> suggestions = new ArrayList<>();
	private final Random random = new Random();

	public JobServer(int port, Path dir) throws IOException {
		this.dir = dir;
		String table = null;
		String[] columns = null;
		for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty()) {
				continue;
			} else if (line.startsWith("#")) {
				table = line.substring(1);
				columns = null;
				tables.put(table, new ArrayList<>());
			} else if (columns == null) {
				columns = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], values[i]);
				}
				tables.get(table).add(row);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		JobServer server = new JobServer(Integer.parseInt(args[0]), Paths.get("stubs", "server"));
		System.out.println("Job service stand-in on http://" + server.host() + "/Appapi/");
	}

	public String host() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The newest code the SMS gateway sent to this number, or null. */
	public synchronized String lastCode(String mobile) {
		for (int i = smsOutbox.size() - 1; i >= 0; i--) {
			String[] sms = smsOutbox.get(i).split(" ");
			if (sms[0].equals(mobile)) {
				return sms[1];
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/files/")) {
			String name = path.substring("/files/".length());
			body = avatars.containsKey(name) ? avatars.get(name)
					: name.contains("..") || !Files.isRegularFile(dir.resolve("files").resolve(name)) ? null
							: Files.readAllBytes(dir.resolve("files").resolve(name));
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		} else {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			Object reply;
			synchronized (this) {
				reply = call(path.substring(path.lastIndexOf('/') + 1), form);
			}
			body = json(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object call(String method, Map<String, String> f) {
		switch (method) {
		case "GetVcode":
			return getVcode(f.get("mobile"), f.get("sign"));
		case "Register":
			return register(f);
		case "Login":
			return login(f.get("username"), f.get("password"));
		case "ResetPassword":
			return resetPassword(f);
		case "JobList":
			return jobList(f);
		case "JobInfo":
			return jobInfo(f.get("uid"), f.get("jid"));
		case "Enroll":
			return enroll(f.get("jid"));
		case "GetAccount":
			List<Object> results = new ArrayList<>();
			for (Map<String, String> m : tables.get("paymode")) {
				results.add(m);
			}
			return map("code", 0, "errmsg", "", "results", results);
		case "Version":
			return version(f.get("versionnum"));
		case "Log":
			if (!f.getOrDefault("accesstoken", "").isEmpty() && !tokens.containsValue(f.get("accesstoken"))) {
				return map("code", -100);
			}
			List<Object> log = new ArrayList<>();
			for (Map<String, String> row : tables.get("log")) {
				Map<String, Object> entry = new LinkedHashMap<>(row);
				entry.put("url", address(row.get("url")));
				log.add(entry);
			}
			return ok("", log);
		default:
			Map<String, String> user = find("user", "uid", f.get("uid"));
			if (user == null || f.get("accesstoken") == null || !f.get("accesstoken").equals(tokens.get(user.get("uid")))) {
				return map("code", -100);
			}
			return userCall(method, user, f);
		}
	}

	private Object userCall(String method, Map<String, String> user, Map<String, String> f) {
		String uid = user.get("uid");
		switch (method) {
		case "Logout":
			tokens.remove(uid);
			return ok("退出成功", "");
		case "UpdatePassword":
			if (!user.get("password").equals(f.get("old"))) {
				return fail("原密码不正确");
			}
			if (!f.get("password").equals(f.get("repassword"))) {
				return fail("两次输入的密码不一致");
			}
			user.put("password", f.get("password"));
			return ok("修改成功", "");
		case "UserCenter":
			return ok("", map("nickname", user.get("nickname"), "url", address(user.get("url")), "allmsgnum",
					count("message", uid, "messagestatus", "0"), "workingnum", count("enroll", uid, "enrollstatus", "3"),
					"confirmednum", count("enroll", uid, "enrollstatus", "2"), "truename", user.get("truename"), "allworknum",
					count("enroll", uid, null, null), "waitevaluationnum", count("enroll", uid, "enrollstatus", "6"),
					"usermoney", user.get("usermoney"), "totalmoney", user.get("totalmoney"), "monthmoney",
					user.get("monthmoney")));
		case "GetResume":
			Map<String, Object> resume = new LinkedHashMap<>();
			for (String key : RESUME_KEYS) {
				resume.put(key, key.equals("url") ? address(user.get("url")) : user.get(key));
			}
			return ok("", List.of(resume));
		case "SetResume":
			for (String key : RESUME_IN) {
				user.put(key, f.getOrDefault(key, ""));
			}
			String file = f.getOrDefault("file", "");
			if (file.isEmpty()) {
				return ok("保存成功", "");
			}
			String name = "avatar-" + uid + "-" + (avatars.size() + 1) + ".jpg";
			avatars.put(name, Base64.getMimeDecoder().decode(file));
			user.put("url", "files/" + name);
			return ok("保存成功", address(user.get("url")));
		case "AddEnroll":
			return addEnroll(user, f.get("jid"), f.get("enrollstatus"));
		case "Favorite":
			List<Object> favourites = new ArrayList<>();
			for (Map<String, String> fav : rows("favorite", uid)) {
				favourites.add(taskRow(uid, fav.get("jid")));
			}
			return ok("", favourites.isEmpty() ? "" : favourites);
		case "AddFavorite":
		case "DelFavorite":
			return favourite(uid, f.get("jid"), method.equals("AddFavorite"));
		case "MyTask":
		case "MyMessage":
			List<Object> tasks = new ArrayList<>();
			for (Map<String, String> row : rows(method.equals("MyTask") ? "enroll" : "message", uid)) {
				Map<String, Object> task = taskRow(uid, row.get("jid"));
				if (method.equals("MyMessage")) {
					task.put("messagestatus", row.get("messagestatus"));
				}
				tasks.add(task);
			}
			return ok("", tasks.isEmpty() ? "" : tasks);
		case "UpdateMStatus":
			Map<String, String> msg = row("message", uid, f.get("jid"));
			if (msg != null) {
				msg.put("messagestatus", f.get("messagestatus"));
			}
			return ok("", "");
		case "SetAccount":
			if (blank(f.get("collecttype")) || blank(f.get("banknumber")) || blank(f.get("truename"))) {
				return fail("请填写完整的提现账户信息");
			}
			user.put("collecttype", f.get("collecttype"));
			user.put("banknumber", f.get("banknumber"));
			user.put("accountname", f.get("truename"));
			return ok("设置成功", map("usermoney", user.get("usermoney"), "truename", user.get("accountname"), "banknumber",
					user.get("banknumber"), "collecttype", user.get("collecttype")));
		case "GetExtraction":
			return ok("", map("usermoney", user.get("usermoney"), "truename", user.get("accountname"), "collecttype",
					user.get("collecttype"), "banknumber", user.get("banknumber")));
		case "Extraction":
			if (blank(user.get("banknumber"))) {
				return fail("请先设置提现账户");
			}
			double amount = Double.parseDouble(f.get("extractionmoney"));
			double balance = Double.parseDouble(user.get("usermoney"));
			if (amount > balance) {
				return fail("余额不足");
			}
			user.put("usermoney", String.format("%.2f", balance - amount));
			return ok("提现申请成功，请等待到账", map("usermoney", user.get("usermoney")));
		case "Suggest":
			if (blank(f.get("message"))) {
				return fail("反馈内容不能为空");
			}
			suggestions.add(uid + ": " + f.get("message"));
			return ok("反馈成功", "");
		default:
			return fail("未知接口");
		}
	}

	private Object getVcode(String mobile, String sign) {
		boolean registered = find("user", "mobile", mobile) != null;
		if ("1".equals(sign) && registered) {
			return fail("该手机号已注册");
		}
		if ("2".equals(sign) && !registered) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		vcodes.put(sign + ":" + mobile, code);
		smsOutbox.add(mobile + " " + code);
		System.out.println("SMS to " + mobile + ": 您的验证码是" + code);
		return ok("验证码已发送", "");
	}

	/** The refusal for a wrong verification code or a repeat that differs, or null. */
	private Object checkCode(String sign, String mobile, Map<String, String> f) {
		if (blank(f.get("vcode")) || !f.get("vcode").equals(vcodes.get(sign + ":" + mobile))) {
			return fail("验证码错误");
		}
		if (!f.get("password").equals(f.get("repassword"))) {
			return fail("两次输入的密码不一致");
		}
		return null;
	}

	private Object register(Map<String, String> f) {
		String mobile = f.get("username");
		Object refusal = checkCode("1", mobile, f);
		if (refusal != null) {
			return refusal;
		}
		if (find("user", "mobile", mobile) != null) {
			return fail("该手机号已注册");
		}
		vcodes.remove("1:" + mobile);
		Map<String, String> user = new LinkedHashMap<>();
		for (String column : tables.get("user").get(0).keySet()) {
			user.put(column, "");
		}
		int uid = 0;
		for (Map<String, String> u : tables.get("user")) {
			uid = Math.max(uid, Integer.parseInt(u.get("uid")));
		}
		user.putAll(Map.of("uid", String.valueOf(uid + 1), "mobile", mobile, "password", f.get("password"), "nickname",
				"用户" + mobile.substring(mobile.length() - 4), "status", "1", "usermoney", "0.00", "totalmoney", "0.00",
				"monthmoney", "0.00"));
		tables.get("user").add(user);
		return ok("注册成功", map("uid", user.get("uid"), "accesstoken", newToken(user.get("uid"))));
	}

	private Object login(String mobile, String password) {
		Map<String, String> user = find("user", "mobile", mobile);
		if (user == null || !user.get("password").equals(password)) {
			return fail("手机号或密码错误");
		}
		return ok("登录成功", map("accesstoken", newToken(user.get("uid")), "uid", user.get("uid"), "username", mobile,
				"status", user.get("status"), "email", user.get("email"), "nickname", user.get("nickname"), "mobile", mobile));
	}

	private Object resetPassword(Map<String, String> f) {
		String mobile = f.get("mobile");
		Object refusal = checkCode("2", mobile, f);
		if (refusal != null) {
			return refusal;
		}
		vcodes.remove("2:" + mobile);
		find("user", "mobile", mobile).put("password", f.get("password"));
		return ok("密码重置成功", "");
	}

	private Object jobList(Map<String, String> f) {
		List<Map<String, String>> jobs = new ArrayList<>(tables.get("job"));
		if (!blank(f.get("longitude")) && !blank(f.get("dimension"))) {
			double lon = Double.parseDouble(f.get("longitude"));
			double lat = Double.parseDouble(f.get("dimension"));
			double east = Math.cos(Math.toRadians(lat));
			jobs.sort(Comparator.comparingDouble(j -> Math.pow((Double.parseDouble(j.get("longitude")) - lon) * east, 2)
					+ Math.pow(Double.parseDouble(j.get("latitude")) - lat, 2)));
		}
		int page = Integer.parseInt(f.get("page"));
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(jobs.size(), page * PAGE_SIZE); i++) {
			list.add(pick(jobs.get(i), ROW_KEYS));
		}
		return ok("", list);
	}

	private Object jobInfo(String uid, String jid) {
		Map<String, String> job = find("job", "jid", jid);
		if (job == null) {
			return fail("该任务不存在");
		}
		Map<String, Object> info = pick(job, JOB_KEYS);
		info.put("fstatus", isFavourite(uid, jid) ? "1" : "0");
		return ok("", List.of(info));
	}

	private Object enroll(String jid) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> e : tables.get("enroll")) {
			if (e.get("jid").equals(jid)) {
				list.add(map("uid", e.get("uid"), "nickname", find("user", "uid", e.get("uid")).get("nickname"),
						"enrollstatus", e.get("enrollstatus")));
			}
		}
		return ok("", list.isEmpty() ? "" : list);
	}

	/** The steps this app takes: the status submitted, and the one it must come from. */
	private Object addEnroll(Map<String, String> user, String jid, String status) {
		Map<String, String> job = find("job", "jid", jid);
		Map<String, String> enrolment = row("enroll", user.get("uid"), jid);
		String from = enrolment == null ? "0" : enrolment.get("enrollstatus");
		Map<String, String> allowed = Map.of("0", "0", "3", "2", "8", "2", "4", "3", "6", "5", "9", "6");
		if (job == null || !from.equals(allowed.get(status))) {
			return fail("当前状态不能进行此操作");
		}
		if (enrolment == null) {
			enrolment = new LinkedHashMap<>(Map.of("uid", user.get("uid"), "jid", jid));
			tables.get("enroll").add(enrolment);
			tables.get("log").add(0, new LinkedHashMap<>(Map.of("url", blank(user.get("url")) ? "files/placeholder.png" : user.get("url"), "areaname",
					job.get("areaname"), "jid", jid, "title", job.get("title"), "createtime",
					new SimpleDateFormat("MM-dd HH:mm").format(new Date()))));
		}
		enrolment.put("enrollstatus", status.equals("0") ? "1" : status);
		Map<String, String> message = row("message", user.get("uid"), jid);
		if (message == null) {
			message = new LinkedHashMap<>(Map.of("uid", user.get("uid"), "jid", jid));
			tables.get("message").add(message);
		}
		message.put("messagestatus", "0");
		return ok(status.equals("0") ? "报名成功" : "操作成功", "");
	}

	private Object favourite(String uid, String jid, boolean add) {
		if (find("job", "jid", jid) == null) {
			return fail("该任务不存在");
		}
		if (add == isFavourite(uid, jid)) {
			return fail(add ? "已经收藏过了" : "没有收藏该任务");
		}
		if (add) {
			tables.get("favorite").add(new LinkedHashMap<>(Map.of("uid", uid, "jid", jid)));
		} else {
			tables.get("favorite").removeIf(m -> m.get("uid").equals(uid) && m.get("jid").equals(jid));
		}
		return ok(add ? "收藏成功" : "取消收藏成功", "");
	}

	private Object version(String installed) {
		Map<String, String> newest = tables.get("version").get(0);
		String[] a = newest.get("versionnum").split("\\.");
		String[] b = (installed == null ? "" : installed).split("\\.");
		int cmp = 0;
		for (int i = 0; i < Math.max(a.length, b.length) && cmp == 0; i++) {
			cmp = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0);
		}
		if (cmp <= 0) {
			return fail("已是最新版本");
		}
		return ok("", map("versionnum", newest.get("versionnum"), "url", address(newest.get("url")), "content",
				newest.get("content")));
	}

	private Map<String, Object> taskRow(String uid, String jid) {
		Map<String, String> job = find("job", "jid", jid);
		Map<String, Object> row = pick(job, ROW_KEYS);
		row.put("btitle", row.remove("title"));
		Map<String, String> enrolment = row("enroll", uid, jid);
		row.put("enrollstatus", enrolment == null ? "0" : enrolment.get("enrollstatus"));
		return row;
	}

	private String newToken(String uid) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		tokens.put(uid, token);
		return token;
	}

	private boolean isFavourite(String uid, String jid) {
		return row("favorite", uid, jid) != null;
	}

	/** The user's row for the job in a table, or null. */
	private Map<String, String> row(String table, String uid, String jid) {
		for (Map<String, String> row : rows(table, uid)) {
			if (row.get("jid").equals(jid)) {
				return row;
			}
		}
		return null;
	}

	private String address(String path) {
		return blank(path) ? "" : host() + "/" + path;
	}

	private int count(String table, String uid, String key, String value) {
		int n = 0;
		for (Map<String, String> row : rows(table, uid)) {
			n += key == null || row.get(key).equals(value) ? 1 : 0;
		}
		return n;
	}

	private List<Map<String, String>> rows(String table, String uid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> row : tables.get(table)) {
			if (row.get("uid").equals(uid)) {
				list.add(row);
			}
		}
		return list;
	}

	private Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : tables.get(table)) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> pick(Map<String, String> row, String[] keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String key : keys) {
			m.put(key, row.get(key));
		}
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, Object> ok(String errmsg, Object result) {
		return map("code", 0, "errmsg", errmsg, "result", result);
	}

	private static Map<String, Object> fail(String errmsg) {
		return map("code", 1, "errmsg", errmsg, "result", "");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}
}

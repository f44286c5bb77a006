/*
 * Backend replacement, part 1: accounts (nce4user), gold coins (nce4coin), orders (nce4bill), messages (nce4notice),
 * the update check (nce4update), the home pages (nce4index), the discussion group (nce4topic) and votes (nce4vote).
 * State lives in memory for the run. Payment is never made here: orders stay unpaid unless nothing is left to pay.
 */
package stubs.server;

import static stubs.server.NceServer.*;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Users {
	public static class User {
		int id, coins, win, loss, streak, maxWin, talkScore;
		String mobile = "", passwd = "", username, avatar, gender = "0", b_year = "2000", b_month = "1", b_day = "1",
				openid = "", push_id = "", snumber;
		final TreeSet<String> days = new TreeSet<>(); // 签到的日子 yyyy-MM-dd
		final TreeSet<String> readDays = new TreeSet<>(); // 晨读发过录音的日子
		final Set<String> owned = new HashSet<>(); // "类型:id" 0 课程 2 班级 3 直播
		final Set<String> rewards = new HashSet<>(); // 领过的奖励 "type:id"
		final List<Map<String, Object>> coinLog = new ArrayList<>();
		final List<Map<String, Object>> messages = new ArrayList<>();
		int officialRead;
	}

	static final List<User> users = new ArrayList<>();
	static final Map<String, User> auths = new HashMap<>();
	static final Map<String, Set<String>> codes = new HashMap<>(); // 手机号 -> 发出的验证码
	static final Set<String> verified = new HashSet<>(); // 验证过的手机号
	static final List<Map<String, Object>> orders = new ArrayList<>();
	static final Map<String, Integer> votes = new HashMap<>();
	static final Map<String, List<Map<String, Object>>> topicComments = new HashMap<>();
	static final Map<String, Integer> topicViews = new HashMap<>();
	static final SecureRandom rnd = new SecureRandom();
	/** 金币换钱: 10 金币抵 1 元 */
	static final int COIN_RATE = 10;

	static void on(String path, H h) {
		routes.put(path, h);
	}

	static User byId(Object id) {
		for (User u : users) {
			if (s(u.id).equals(s(id))) {
				return u;
			}
		}
		return null;
	}

	static User byMobile(String mobile) {
		for (User u : users) {
			if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	static User create(String username, String avatar) {
		User u = new User();
		u.id = users.size() + 1;
		u.snumber = String.valueOf(100000 + u.id);
		u.username = username;
		for (User x : users) {
			if (x.username.equals(username)) {
				u.username = username + u.id;
			}
		}
		u.avatar = avatar.startsWith("http") ? avatar : MEDIA + "media/avatar.png";
		users.add(u);
		return u;
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** 到今天(或昨天)为止连续的天数 */
	static int streak(TreeSet<String> days) {
		int n = 0;
		for (int off = days.contains(day(0)) ? 0 : -1; days.contains(day(off)); off--) {
			n++;
		}
		return n;
	}

	static Map<String, Object> profile(User u, String auth) {
		return m("id", u.id, "auth_code", auth, "username", u.username, "star", Reads.level(u), "score", u.coins, "avatar", u.avatar,
				"snumber", u.snumber, "gender", u.gender, "b_year", u.b_year, "b_month", u.b_month, "b_day", u.b_day, "need_bind",
				u.mobile.isEmpty() ? "1" : "0", "checkinfo",
				m("checked", u.days.contains(day(0)) ? 1 : 0, "daycount", streak(u.days)));
	}

	static Map<String, Object> login(User u) {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		StringBuilder auth = new StringBuilder();
		for (byte x : b) {
			auth.append(String.format("%02x", x));
		}
		auths.put(auth.toString(), u);
		return profile(u, auth.toString());
	}

	static void coin(User u, int num, String title) {
		u.coins += num;
		u.coinLog.add(0, m("id", next(), "title", title, "coin", (num > 0 ? "+" : "") + num, "created", now()));
	}

	static void message(User u, String type, String content) {
		u.messages.add(0, m("type", type, "time", now(), "content", content, "read", false));
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static double price(Object o) {
		try {
			return Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	static Map<String, Object> order(User u, String type, String itemId, String title, double price, String origin) {
		int id = next();
		Map<String, Object> o = m("id", id, "bill_id", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "created", now(),
				"price", money(price), "pay_type", "0", "need_confirm", "0", "status", 0, "coin", 0, "coin_price", "0",
				"origin_price", origin, "title", title, "goods",
				List.of(m("title", title, "price", money(price), "item_type", type, "item_id", itemId)), "user_id", u.id, "type", type,
				"item_id", itemId);
		orders.add(0, o);
		return o;
	}

	static Map<String, Object> myOrder(User u, String key, String value) {
		for (Map<String, Object> o : orders) {
			if (s(o.get(key)).equals(value) && s(o.get("user_id")).equals(s(u.id))) {
				return o;
			}
		}
		throw fail("订单不存在");
	}

	/** 按 bill_id, 没有时按 id */
	static Map<String, Object> myOrder(User u, Req r) {
		String key = r.q.containsKey("bill_id") ? "bill_id" : "id";
		return myOrder(u, key, r.p(key));
	}

	/**
	 * Builds the WeChat Pay app-payment fields without contacting WeChat. The prepay_id is made
	 * from the bill_id, and the sign is an uppercase MD5 of the prepay id, nonce and timestamp
	 * alone. WeChat Pay instead issues prepay_id from its unified-order API and expects the sign
	 * to cover the sorted request parameters plus the merchant key.
	 */
	static Map<String, Object> weixin(Map<String, Object> o) throws Exception {
		String nonce = Long.toHexString(rnd.nextLong());
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String prepay = "prepay" + o.get("bill_id");
		return m("bill_id", o.get("bill_id"), "appid", "wx-stand-in", "partnerid", "stand-in", "prepay_id", prepay, "nonce_str", nonce,
				"timestamp", ts, "sign", md5(prepay + nonce + ts).toUpperCase(), "item_type", o.get("type"));
	}

	static int cmpVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? n(x[i]) : 0) - (i < y.length ? n(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static void init() {
		// ---------- nce4user ----------
		on("nce4user/login", r -> {
			String name = r.p("uname");
			for (User u : users) {
				if (!name.isEmpty() && (name.equals(u.mobile) || name.equals(u.username))) {
					if (!u.passwd.equals(r.p("passwd")) || u.passwd.isEmpty()) {
						throw fail("密码错误");
					}
					u.push_id = r.p("push_id");
					return login(u);
				}
			}
			throw fail("用户不存在");
		});
		on("nce4user/sendcode", r -> {
			String mobile = r.p("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw fail("请输入正确的手机号");
			}
			String code = String.format("%04d", rnd.nextInt(10000));
			codes.computeIfAbsent(mobile, k -> new HashSet<>()).add(code);
			System.out.println("[nce-server] 短信 " + mobile + " 验证码 " + code);
			return "验证码已发送: " + code;
		});
		on("nce4user/checkcode", r -> {
			String mobile = r.p("mobile");
			if (!codes.getOrDefault(mobile, Set.of()).contains(r.p("code"))) {
				throw fail("验证码错误");
			}
			codes.remove(mobile);
			verified.add(mobile);
			return "验证成功";
		});
		on("nce4user/getbymobile", r -> {
			if (byMobile(r.p("mobile")) == null) {
				throw new Fail(404, "该手机号尚未注册");
			}
			return "该手机号已注册";
		});
		on("nce4user/reg", r -> {
			String mobile = r.p("mobile");
			if (byMobile(mobile) != null) {
				throw fail("该手机号已注册");
			}
			if (!verified.contains(mobile)) {
				throw fail("请先验证手机号");
			}
			if (r.p("passwd").isEmpty()) {
				throw fail("密码不能为空");
			}
			User u = create("学员" + mobile.substring(mobile.length() - 4), "");
			u.mobile = mobile;
			u.passwd = r.p("passwd");
			u.push_id = r.p("push_id");
			verified.remove(mobile);
			return login(u);
		});
		on("nce4user/qqlogin", r -> {
			String openid = r.p("openid");
			if (openid.isEmpty()) {
				throw fail("QQ登录失败");
			}
			User u = null;
			for (User x : users) {
				if (openid.equals(x.openid)) {
					u = x;
				}
			}
			if (u == null) {
				u = create(r.p("nickname").isEmpty() ? "QQ用户" : r.p("nickname"), r.p("avatar"));
				u.openid = openid;
			}
			u.push_id = r.p("push_id");
			return login(u);
		});
		on("nce4user/bind", r -> {
			User u = r.userOpt();
			for (int i = users.size() - 1; u == null && i >= 0; i--) { // 没带 auth 时: 同一设备上还没绑定的 QQ 账号
				User x = users.get(i);
				if (x.mobile.isEmpty() && !x.openid.isEmpty() && x.push_id.equals(r.p("push_id"))) {
					u = x;
				}
			}
			if (u == null) {
				throw new Fail(401, "请先登录");
			}
			String mobile = r.p("mobile");
			if (byMobile(mobile) != null) {
				throw fail("该手机号已被绑定");
			}
			if (!verified.contains(mobile)) {
				throw fail("请先验证手机号");
			}
			if (r.p("passwd").isEmpty()) {
				throw fail("密码不能为空");
			}
			u.mobile = mobile;
			u.passwd = r.p("passwd");
			verified.remove(mobile);
			return "绑定成功";
		});
		on("nce4user/reset", r -> {
			User u = byMobile(r.p("mobile"));
			if (u == null) {
				throw fail("该手机号尚未注册");
			}
			if (!verified.contains(u.mobile)) {
				throw fail("请先验证手机号");
			}
			if (r.p("passwd").isEmpty()) {
				throw fail("密码不能为空");
			}
			u.passwd = r.p("passwd");
			verified.remove(u.mobile);
			return "密码已重置";
		});
		on("nce4user/getbyauth", r -> profile(r.user(), r.p("auth")));
		on("nce4user/info", r -> m("score", r.user().coins, "username", r.user().username));
		on("nce4user/passwd", r -> {
			User u = r.user();
			if (!u.passwd.equals(r.p("old_password"))) {
				throw fail("原密码错误");
			}
			if (r.p("password").isEmpty()) {
				throw fail("新密码不能为空");
			}
			u.passwd = r.p("password");
			return "密码修改成功";
		});
		on("nce4user/username", r -> {
			User u = r.user();
			String name = r.p("username");
			if (name.isEmpty()) {
				throw fail("昵称不能为空");
			}
			for (User x : users) {
				if (x != u && name.equals(x.username)) {
					throw fail("该昵称已被使用");
				}
			}
			u.username = name;
			return m("username", name);
		});
		on("nce4user/gender", r -> {
			User u = r.user();
			if (!r.p("gender").matches("[12]")) {
				throw fail("性别只能是1或2");
			}
			u.gender = r.p("gender");
			return m("gender", u.gender);
		});
		on("nce4user/birthday", r -> {
			User u = r.user();
			int y = r.i("year", 0), mo = r.i("month", 0), d = r.i("day", 0);
			if (y < 1900 || mo < 1 || mo > 12 || d < 1 || d > 31) {
				throw fail("日期不正确");
			}
			u.b_year = s(y);
			u.b_month = s(mo);
			u.b_day = s(d);
			return m("b_year", u.b_year, "b_month", u.b_month, "b_day", u.b_day);
		});
		on("nce4user/avatar", r -> {
			User u = r.user();
			u.avatar = store(r.file("avatar"), "png");
			return m("avatar", u.avatar);
		});
		on("nce4user/checkin", r -> {
			User u = r.user();
			if (!u.days.add(day(0))) {
				throw fail("今天已经签到过了");
			}
			int gain = 5;
			coin(u, gain, "签到");
			return "签到成功，获得" + gain + "金币，已连续签到" + streak(u.days) + "天";
		});
		on("nce4user/calendar", r -> {
			User u = r.user();
			String prefix = String.format("%04d-%02d-", r.i("year", 0), r.i("month", 0));
			List<Integer> days = new ArrayList<>();
			for (String d : u.days) {
				if (d.startsWith(prefix)) {
					days.add(Integer.parseInt(d.substring(8)));
				}
			}
			return m("daycount", streak(u.days), "checked", u.days.contains(day(0)) ? "1" : "0", "days", days);
		});
		on("nce4user/agreement", r -> s(D.get("agreement")));

		// ---------- nce4coin ----------
		on("nce4coin/coins", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			boolean first = orders.stream().noneMatch(o -> "coin".equals(o.get("type")) && s(o.get("user_id")).equals(s(u.id)));
			for (Map<String, Object> c : rows("coins")) {
				Map<String, Object> p = pick(c, "coin_id", "num", "price", "discount");
				p.put("first", first && "1".equals(s(c.get("first"))) ? "1" : "0");
				out.add(p);
			}
			return out;
		});
		on("nce4coin/buy", r -> {
			User u = r.user();
			Map<String, Object> c = find(rows("coins"), "coin_id", r.p("coin_id"), "金币套餐");
			String method = r.p("pay_method");
			if (!method.equals("alipay") && !method.equals("weixin")) {
				throw fail("不支持的支付方式");
			}
			String title = "充值" + s(c.get("num")) + "金币";
			Map<String, Object> o = order(u, "coin", s(c.get("coin_id")), title, price(c.get("price")), s(c.get("price")));
			o.put("channel", r.p("channel"));
			if (method.equals("weixin")) {
				return weixin(o);
			}
			return m("bill_id", o.get("bill_id"), "price", o.get("price"), "type", "coin", "id", c.get("coin_id"), "item_id",
					c.get("coin_id"), "desc", title);
		});
		on("nce4coin/list", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> e : u.coinLog) {
				if (r.i("type", 0) == 0 || s(e.get("title")).startsWith("充值")) { // 0 全部记录, 1 充值记录
					l.add(e);
				}
			}
			return m("coin", u.coins, "list", page(l, r));
		});

		// ---------- nce4bill ----------
		on("nce4bill/buy", r -> {
			User u = r.user();
			Map<String, Object> it = Courses.item(r.p("type"), r.p("id"));
			double price = price(it.get("price"));
			double off = Math.min(price, u.coins / (double) COIN_RATE);
			return m("price", money(price), "sprice", money(off), "title", it.get("title"), "image", it.get("image"), "score", u.coins,
					"origin_price", s(it.get("origin_price")).isEmpty() ? "0" : it.get("origin_price"));
		});
		on("nce4bill/getorder", r -> {
			User u = r.user();
			String type = r.p("type"), id = r.p("id");
			Map<String, Object> it = Courses.item(type, id);
			if (Courses.owns(u, type, id)) {
				throw fail("您已经拥有这门课程");
			}
			double price = price(it.get("price"));
			int coins = r.i("use_coin", 0) == 1 ? Math.min(u.coins, (int) Math.ceil(price * COIN_RATE)) : 0;
			double pay = Math.max(0, price - coins / (double) COIN_RATE);
			Map<String, Object> o = order(u, type, id, s(it.get("title")), pay, s(it.get("origin_price")).isEmpty() ? money(price)
					: s(it.get("origin_price")));
			o.put("pay_type", r.i("payment", 0) == 1 ? "1" : "0");
			o.put("need_confirm", o.get("pay_type")); // 银行汇款: 等用户填写汇款信息
			o.put("coin", coins);
			o.put("coin_price", coins > 0 ? money(coins / (double) COIN_RATE) : "0");
			o.put("channel", r.p("channel"));
			if (coins > 0) {
				coin(u, -coins, "抵扣订单" + o.get("bill_id"));
			}
			if (pay == 0) { // 没有要付的钱: 订单直接完成
				o.put("status", 1);
				Courses.grant(u, type, id);
			}
			message(u, "1", "订单" + o.get("bill_id") + "（" + it.get("title") + "）已" + (pay == 0 ? "完成" : "创建，等待支付"));
			return m("bill_id", o.get("bill_id"), "price", o.get("price"), "type", type, "id", id, "desc", it.get("title"));
		});
		on("nce4bill/my", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : orders) {
				if (s(o.get("user_id")).equals(s(u.id))) {
					l.add(pick(o, "id", "bill_id", "created", "price", "pay_type", "need_confirm", "status", "coin", "title"));
				}
			}
			return page(l, r);
		});
		on("nce4bill/info", r -> pick(myOrder(r.user(), "id", r.p("id")), "id", "bill_id", "status", "pay_type", "coin", "coin_price",
				"price", "created", "need_confirm", "origin_price", "goods", "title"));
		on("nce4bill/fill", r -> {
			Map<String, Object> o = myOrder(r.user(), "bill_id", r.p("bill_id"));
			if (n(o.get("status")) != 0) {
				throw fail("该订单不能再提交汇款信息");
			}
			if (r.p("name").isEmpty() || r.p("user").isEmpty() || r.p("account").isEmpty()) {
				throw fail("请填写完整的汇款信息");
			}
			o.put("pay_type", "1");
			o.put("need_confirm", "0"); // 已填写, 等工作人员确认
			o.put("remit", m("name", r.p("name"), "user", r.p("user"), "account", r.p("account"), "price", r.p("price")));
			return "提交成功，等待确认";
		});
		on("nce4bill/bank", r -> D.get("bank"));
		on("nce4bill/checkorder", r -> {
			Map<String, Object> o = myOrder(r.user(), "bill_id", r.p("bill_id"));
			if (n(o.get("status")) != 1) {
				throw fail("订单尚未支付");
			}
			return m("type", o.get("type"), "id", o.get("item_id"));
		});
		on("nce4bill/weixinpay", r -> {
			for (Map<String, Object> o : orders) {
				if (s(o.get("bill_id")).equals(r.p("bill_id")) && n(o.get("status")) == 0) {
					return weixin(o);
				}
			}
			throw fail("订单不存在或已处理");
		});
		on("nce4bill/cancel", r -> {
			User u = r.user();
			Map<String, Object> o = myOrder(u, r);
			if (n(o.get("status")) != 0) {
				throw fail("该订单不能取消");
			}
			o.put("status", 2);
			if (n(o.get("coin")) > 0) {
				coin(u, n(o.get("coin")), "取消订单" + o.get("bill_id") + "退回");
			}
			return "订单已取消";
		});
		on("nce4bill/del", r -> {
			Map<String, Object> o = myOrder(r.user(), r);
			if (n(o.get("status")) == 0) {
				throw fail("请先取消订单");
			}
			orders.remove(o);
			return "订单已删除";
		});

		// ---------- nce4notice ----------
		on("nce4notice/index", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			List<Map<String, Object>> official = rows("notices");
			Map<String, Object> types = obj(D.get("notice_types"));
			if (!official.isEmpty()) {
				out.add(m("title", types.getOrDefault("0", "官方通知"), "last", official.get(0).get("content"), "time",
						official.get(0).get("time"), "type", "0", "unread", Math.max(0, official.size() - u.officialRead)));
			}
			for (String t : new TreeSet<>(types.keySet())) {
				List<Map<String, Object>> l = where(u.messages, "type", t);
				if (!t.equals("0") && !l.isEmpty()) {
					out.add(m("title", types.get(t), "last", l.get(0).get("content"), "time", l.get(0).get("time"), "type", t, "unread",
							l.stream().filter(x -> !(Boolean) x.get("read")).count()));
				}
			}
			return out;
		});
		on("nce4notice/list", r -> {
			User u = r.user();
			String t = r.p("type");
			List<Map<String, Object>> l = t.equals("0") ? rows("notices") : where(u.messages, "type", t);
			if (t.equals("0")) {
				u.officialRead = l.size();
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> x : page(l, r)) {
				x.computeIfPresent("read", (k, v) -> true);
				out.add(pick(x, "time", "content"));
			}
			return out;
		});
		on("nce4notice/del", r -> {
			User u = r.user();
			if (r.p("type").equals("0")) {
				throw fail("官方通知不能删除");
			}
			if (!u.messages.removeIf(x -> s(x.get("type")).equals(r.p("type")))) {
				throw fail("没有可删除的消息");
			}
			return "删除成功";
		});

		// ---------- nce4update ----------
		on("nce4update/index", r -> {
			Map<String, Object> v = obj(D.get("version"));
			boolean newer = !r.p("ver").isEmpty() && cmpVersion(s(v.get("name")), r.p("ver")) > 0;
			boolean forced = newer && cmpVersion(s(v.get("min")), r.p("ver")) > 0;
			return m("status", forced ? 2 : newer ? 1 : 0, "apk", newer ? v.get("apk") : "", "ver", v.get("name"));
		});

		// ---------- nce4index ----------
		on("nce4index/home", r -> {
			Map<String, Object> act = findOr(rows("acts"), "act_id", s(D.get("home_act")));
			List<Map<String, Object>> casts = new ArrayList<>();
			List<Map<String, Object>> talks = new ArrayList<>();
			for (Map<String, Object> t : Reads.byDay(rows("talks"))) {
				Map<String, Object> c = Reads.castRow(t);
				c.put("cast_id", t.get("talk_id"));
				talks.add(c);
			}
			casts.add(m("cate_id", "0", "cast", newest(page(talks, 1, 4))));
			for (Map<String, Object> cate : rows("cast_cates")) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> c : Reads.byDay(where(rows("casts"), "cate_id", s(cate.get("cate_id"))))) {
					l.add(Reads.castRow(c));
				}
				casts.add(m("cate_id", cate.get("cate_id"), "cast", newest(page(l, 1, 4))));
			}
			Map<String, Object> out = m("rotate", rows("rotate"), "act",
					act == null ? m("act_id", "0", "image", "") : pick(act, "act_id", "image"), "casts", casts);
			User u = r.userOpt();
			Map<String, Object> clazz = u == null ? findOr(rows("clazz"), "clazz_id", s(D.get("home_clazz"))) : Courses.myClazz(u);
			if (clazz != null) {
				out.put("clazz", pick(clazz, "clazz_id", "title"));
			}
			return out;
		});
		on("nce4index/clazz", r -> {
			Map<String, Object> c = Courses.myClazz(r.user());
			return c == null ? m("clazz_id", "0", "title", "") : c;
		});
		on("nce4index/listandroid3", r -> {
			List<Map<String, Object>> talk = new ArrayList<>();
			for (Map<String, Object> x : rows("talk_banner")) {
				Map<String, Object> t = pick(x, "slogan", "img");
				t.put("people", Reads.readers());
				t.put("comment", Reads.comments.size());
				talk.add(t);
			}
			Map<String, Object> courses = m();
			obj(D.get("index_courses")).forEach((k, ids) -> {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Object id : (List<?>) ids) {
					Map<String, Object> c = find(rows("courses"), "course_id", s(id), "课程");
					l.add(m("id", c.get("course_id"), "img", c.get("image"), "is_free", price(c.get("price")) == 0 ? "1" : "0"));
				}
				courses.put(k, l);
			});
			return m("rotate", rotate(), "talk", talk, "courses", courses);
		});
		on("nce4index/listandroid2", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("courses")) {
				l.add(m("title", c.get("title"), "img", c.get("image"), "list_type", c.get("is_live"), "list_id", c.get("course_id"),
						"course_id", c.get("course_id"), "type", c.get("type")));
			}
			return l;
		});
		on("nce4index/rotate", r -> rotate());

		// ---------- nce4topic ----------
		on("nce4topic/list", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : rows("topics")) {
				Map<String, Object> x = pick(t, "id", "user_id", "username", "avatar", "title", "content", "created");
				x.put("content", plain(t.get("content")));
				x.put("reply", topicComments.getOrDefault(s(t.get("id")), List.of()).size());
				x.put("views", n(t.get("views")) + topicViews.getOrDefault(s(t.get("id")), 0));
				l.add(x);
			}
			return page(l, r);
		});
		on("nce4topic/info", r -> {
			Map<String, Object> t = find(rows("topics"), "id", r.p("tid"), "话题");
			topicViews.merge(r.p("tid"), 1, Integer::sum);
			List<Map<String, Object>> cs = new ArrayList<>();
			for (Map<String, Object> c : page(topicComments.getOrDefault(r.p("tid"), List.of()), r)) {
				User w = byId(c.get("user_id"));
				cs.add(m("cid", c.get("cid"), "user_id", w.id, "username", w.username, "avatar", w.avatar, "content", c.get("content"),
						"pcount", 0, "created", c.get("created")));
			}
			return m("content", t.get("content"), "title", t.get("title"), "comments", cs);
		});
		on("nce4topic/comment", r -> {
			User u = r.user();
			find(rows("topics"), "id", r.p("tid"), "话题");
			if (r.p("content").isEmpty()) {
				throw fail("评论内容不能为空");
			}
			topicComments.computeIfAbsent(r.p("tid"), k -> new ArrayList<>())
					.add(m("cid", next(), "user_id", u.id, "content", r.p("content"), "created", now()));
			return "评论成功";
		});

		// ---------- nce4vote ----------
		on("nce4vote/vote", r -> {
			Map<String, Object> v = find(rows("votes"), "vote_id", r.p("vote_id"), "投票");
			List<Map<String, Object>> opts = new ArrayList<>();
			for (Map<String, Object> o : list(v.get("options"))) {
				Map<String, Object> x = pick(o, "option_id", "title");
				x.put("count", votes.getOrDefault(s(o.get("option_id")), 0));
				opts.add(x);
			}
			return m("vote_id", v.get("vote_id"), "title", v.get("title"), "options", opts);
		});
		on("nce4vote/submit", r -> {
			for (Map<String, Object> v : rows("votes")) {
				if (findOr(list(v.get("options")), "option_id", r.p("option_id")) != null) {
					votes.merge(r.p("option_id"), 1, Integer::sum);
					return "投票成功";
				}
			}
			throw fail("投票选项不存在");
		});
	}

	static List<Map<String, Object>> rotate() {
		List<Map<String, Object>> rot = new ArrayList<>();
		for (Map<String, Object> x : rows("rotate")) {
			rot.add(pick(x, "img", "title", "url"));
		}
		return rot;
	}

	/** 每组最新的一条标作新的 */
	static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		for (int i = 0; i < l.size(); i++) {
			l.get(i).put("is_new", i == 0 ? "1" : "0");
		}
		return l;
	}

}

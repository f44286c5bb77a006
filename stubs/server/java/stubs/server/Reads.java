/*
 * Backend replacement, part 2: morning read (nce4talk), video programmes (nce4cast), the reading contest (nce4act),
 * fun English (nce4recite), word PK (nce4pk) and the share pages under /wap/. Talks, casts, acts, texts and words come
 * from the data folder; recordings, comments, replies, praises, reviews, rewards and matches are kept in memory.
 */
package stubs.server;

import static stubs.server.NceServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubs.server.Users.User;

public class Reads {
	/** 晨读、节目和活动的录音与文字, 最新的在前 */
	static final List<Map<String, Object>> comments = new ArrayList<>();
	static final Map<String, Integer> plays = new HashMap<>();
	static final Set<String> shared = new HashSet<>();
	static final List<Map<String, Object>> matches = new ArrayList<>();

	static void on(String path, H h) {
		routes.put(path, h);
	}

	static int level(User u) {
		int lv = 0;
		for (Object t : (List<?>) D.getOrDefault("levels", List.of(0L))) {
			if (u.talkScore >= n(t)) {
				lv++;
			}
		}
		return Math.max(1, lv);
	}

	static List<Map<String, Object>> byDay(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<>(l);
		out.sort(Comparator.comparing((Map<String, Object> m) -> s(m.get("day"))).reversed());
		return out;
	}

	static Map<String, Object> today() {
		List<Map<String, Object>> l = byDay(rows("talks"));
		if (l.isEmpty()) {
			throw fail("还没有晨读内容");
		}
		return l.get(0);
	}

	static int readers() {
		int n = 0;
		for (User u : Users.users) {
			n += u.readDays.isEmpty() ? 0 : 1;
		}
		return n;
	}

	static List<Map<String, Object>> of(String kind, Object target) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : comments) {
			if (kind.equals(c.get("kind")) && (target == null || s(c.get("target")).equals(s(target)))) {
				l.add(c);
			}
		}
		return l;
	}

	static String cateTitle(Map<String, Object> t, String cates) {
		Map<String, Object> c = findOr(rows(cates), "cate_id", s(t.get("cate_id")));
		return c == null ? "" : s(c.get("title"));
	}

	/** 晨读或节目的一行 (首页、列表、推荐) */
	static Map<String, Object> castRow(Map<String, Object> t) {
		boolean talk = t.containsKey("talk_id");
		String key = talk ? "talk:" + t.get("talk_id") : "cast:" + t.get("cast_id");
		Map<String, Object> m = pick(t, talk ? "talk_id" : "cast_id", "title", "album_title", "teacher_name", "teacher_avatar", "image",
				"day");
		m.put("play_count", n(t.get("play_count")) + plays.getOrDefault(key, 0));
		m.put("comment_count", of(talk ? "talk" : "cast", t.get(talk ? "talk_id" : "cast_id")).size());
		m.put("cate_title", cateTitle(t, talk ? "talk_cates" : "cast_cates"));
		m.put("cate_name", m.get("cate_title"));
		return m;
	}

	static Map<String, Object> advice(Map<String, Object> a) {
		User w = Users.byId(a.get("user_id"));
		Map<String, Object> m = pick(a, "is_teacher", "username", "avatar", "created", "mp3", "mp3_time", "text", "at");
		if (s(m.get("at")).isEmpty()) { // 只有回复别人的才带 at
			m.remove("at");
		}
		if (w != null) {
			m.put("username", w.username);
			m.put("avatar", w.avatar);
		}
		m.put("user_id", s(a.get("user_id")));
		return m;
	}

	/** 评论行: id 和 comment_id 都给, 发布时间同时作 created 和 time, 赞过同时作 praise 和 praised */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(Map<String, Object> c, User me) {
		Map<String, Object> m = advice(c);
		m.remove("is_teacher");
		Set<String> praisers = (Set<String>) c.get("praisers");
		String praised = me != null && praisers.contains(s(me.id)) ? "1" : "0";
		List<Map<String, Object>> adv = new ArrayList<>();
		boolean teacher = false;
		for (Map<String, Object> a : list(c.get("advice"))) {
			adv.add(advice(a));
			teacher |= "1".equals(s(a.get("is_teacher")));
		}
		m.put("id", c.get("id"));
		m.put("comment_id", c.get("id"));
		m.put("mp3_time", n(c.get("mp3_time")));
		m.put("text", s(c.get("text")).isEmpty() ? null : c.get("text")); // 只有录音的行: text 为 null
		m.put("time", c.get("created"));
		m.put("pcount", n(c.get("pcount")) + praisers.size());
		m.put("score", n(c.get("score")));
		m.put("praise", praised);
		m.put("praised", praised);
		User w = Users.byId(c.get("user_id"));
		m.put("level", w != null ? level(w) : n(c.get("level")));
		m.put("reward_id", n(c.get("reward_id")));
		m.put("advice", adv);
		m.put("have_comment", teacher || n(c.get("review")) > 0 ? "1" : "0");
		m.put("status", n(c.get("review")));
		return m;
	}

	static List<Map<String, Object>> rowsOf(List<Map<String, Object>> l, User me) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : l) {
			out.add(row(c, me));
		}
		return out;
	}

	static Map<String, Object> comment(String id) {
		return find(comments, "id", id, "评论");
	}

	/** 录音(任何一种上传)或文字; parent_id 有值时是对那条的回复 */
	static Object commit(Req r, String kind, String idKey, String parentKey) {
		User u = r.user();
		String target = r.p(idKey);
		Map<String, Object> item = kind.equals("talk") ? find(rows("talks"), "talk_id", target, "晨读")
				: kind.equals("cast") ? find(rows("casts"), "cast_id", target, "节目") : find(rows("acts"), "act_id", target, "活动");
		String mp3 = r.files.isEmpty() ? "" : store(r.file("mp3"), "mp3");
		String text = r.p(r.q.containsKey("content") ? "content" : "text");
		if (mp3.isEmpty() && text.isEmpty()) {
			throw fail("请先录音或输入文字");
		}
		Map<String, Object> c = m("user_id", u.id, "username", u.username, "avatar", u.avatar, "created", now(), "mp3", mp3, "mp3_time",
				r.i("mp3_time", 0), "text", text);
		String parent = r.p(parentKey);
		if (!parent.isEmpty()) {
			Map<String, Object> p = comment(parent);
			User at = Users.byId(r.p("reply_id").isEmpty() || parentKey.equals("reply_id") ? p.get("user_id") : r.p("reply_id"));
			c.put("is_teacher", "0");
			c.put("at", at == null ? s(p.get("username")) : at.username);
			list(p.get("advice")).add(c);
			if (at != null && at != u) {
				Users.message(at, "3", u.username + " 回复了你：" + (text.isEmpty() ? "[语音]" : text));
			}
			return m("comment", advice(c));
		}
		int id = next();
		c.putAll(m("id", id, "kind", kind, "target", target, "score", r.i("score", 0), "praisers", new HashSet<String>(), "advice",
				new ArrayList<Map<String, Object>>(), "review", 0, "reward_id", 0));
		comments.add(0, c);
		if (!mp3.isEmpty() && kind.equals("talk")) {
			if (u.readDays.add(Users.day(0))) {
				u.talkScore += 10;
			}
			u.talkScore += 2;
		}
		return m("daycount", Users.streak(u.readDays), "total", u.readDays.size(), "id", id, "shared", 0, "ispass", 1, "title",
				item.get("title"));
	}

	static Object praise(Req r, String idKey) {
		User u = r.user();
		@SuppressWarnings("unchecked")
		Set<String> p = (Set<String>) comment(r.p(idKey)).get("praisers");
		if (!p.add(s(u.id))) {
			throw fail("已经赞过了");
		}
		return "点赞成功";
	}

	static int pageSize(Req r) {
		return r.q.containsKey("p") && r.q.containsKey("page") ? r.i("page", 10) : 10;
	}

	/** 我的录音行, 带上它所属的晨读或节目 */
	static List<Map<String, Object>> mine(User u, String kind, List<Map<String, Object>> l, Req r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : page(l, r)) {
			Map<String, Object> m = row(c, u);
			if (kind.equals("talk")) {
				Map<String, Object> t = find(rows("talks"), "talk_id", s(c.get("target")), "晨读");
				m.put("cate", List.of(m("teacher_name", t.get("teacher_name"), "cate_title", cateTitle(t, "talk_cates"), "talk_title",
						t.get("title"), "teacher_avatar", t.get("teacher_avatar"), "talk_id", t.get("talk_id"))));
			} else {
				Map<String, Object> t = find(rows("casts"), "cast_id", s(c.get("target")), "节目");
				m.put("cate", List.of(pick(t, "teacher_name", "cast_id", "album_title", "title", "teacher_avatar")));
			}
			out.add(m);
		}
		return out;
	}

	static List<Map<String, Object>> mineOf(User u, String kind) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : of(kind, null)) {
			if (s(c.get("user_id")).equals(s(u.id))) {
				l.add(c);
			}
		}
		return l;
	}

	static Map<String, Object> topic(Map<String, Object> t, String kind, String id) {
		plays.merge(kind + ":" + id, 1, Integer::sum);
		Map<String, Object> m = castRow(t);
		String sm = s(t.get("summary_mp3"));
		m.putAll(pick(t, "mp3", "lrc", "video", "style", "summary", "summary_mp3", "summary_mp3_time", "content", "bgimg", "created"));
		for (String k : new String[] { "summary", "summary_mp3", "mp3", "video" }) {
			if (s(m.get(k)).isEmpty()) {
				m.put(k, "null");
			}
		}
		m.put("summary_mp3_size", sm.isEmpty() ? 0 : size(sm));
		m.put("summary_mp3_time", n(t.get("summary_mp3_time")));
		m.put("style", Math.max(1, n(t.get("style"))));
		m.put("pcount", m.get("play_count"));
		m.put("ccount", m.get("comment_count"));
		List<Map<String, Object>> words = new ArrayList<>();
		for (Map<String, Object> w : list(t.get("words"))) {
			words.add(pick(w, "word", "mp3"));
		}
		m.put("words", words);
		m.put("have_word", words.isEmpty() ? "0" : "1");
		return m;
	}

	static List<Map<String, Object>> words(Map<String, Object> t) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> w : list(t.get("words"))) {
			out.add(pick(w, "word", "chinese", "example", "trans", "mp3"));
		}
		return out;
	}

	static int longest(Set<String> days) {
		int best = 0;
		for (String d : days) {
			int n = 1;
			java.time.LocalDate x = java.time.LocalDate.parse(d);
			while (days.contains(x.minusDays(n).toString())) {
				n++;
			}
			best = Math.max(best, n);
		}
		return best;
	}

	static int reviewCost() {
		return n(obj(D.get("review")).getOrDefault("coin", 10));
	}

	static int freeReviews(User u) {
		int used = 0;
		for (Map<String, Object> c : mineOf(u, "talk")) {
			used += Users.day(0).equals(c.get("review_day")) && Boolean.TRUE.equals(c.get("review_free")) ? 1 : 0;
		}
		return Math.max(0, n(obj(D.get("review")).getOrDefault("free", 1)) - used);
	}

	static void init() {
		for (Map<String, Object> c : rows("comments")) { // 数据里带的示例录音
			Map<String, Object> x = new HashMap<>(c);
			x.putAll(m("id", next(), "praisers", new HashSet<String>(), "review", n(c.get("review"))));
			x.putIfAbsent("advice", new ArrayList<>());
			x.putIfAbsent("user_id", "");
			if (c.containsKey("mobile")) { // 带账号的示例学员: 老师点评过的录音
				User u = Users.byMobile(s(c.get("mobile")));
				if (u == null) {
					u = Users.create(s(c.get("username")), s(c.get("avatar")));
					u.mobile = s(c.get("mobile"));
					u.passwd = s(c.get("passwd"));
				}
				x.put("user_id", u.id);
			}
			comments.add(x);
		}
		// ---------- nce4talk ----------
		on("nce4talk/index", r -> {
			User u = r.user();
			List<Map<String, Object>> mine = mineOf(u, "talk");
			return m("total", u.readDays.size(), "day", Users.streak(u.readDays), "up_day", longest(u.readDays), "last_talk",
					mine.isEmpty() ? "" : mine.get(0).get("target"), "today_talk", today().get("talk_id"), "level", level(u));
		});
		on("nce4talk/home", r -> {
			User u = r.userOpt();
			Map<String, Object> t = castRow(today());
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : byDay(rows("talks"))) {
				l.add(castRow(x));
			}
			t.putAll(m("days", u == null ? 0 : Users.streak(u.readDays), "level", u == null ? 1 : level(u), "list", page(l, r)));
			return t;
		});
		on("nce4talk/level", r -> {
			User u = r.user();
			List<?> lv = (List<?>) D.getOrDefault("levels", List.of(0L));
			int l = level(u);
			return m("score", u.talkScore, "level", l, "base", n(lv.get(l - 1)), "next", n(lv.get(Math.min(l, lv.size() - 1))));
		});
		on("nce4talk/cate", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			int plays = 0;
			for (Map<String, Object> c : rows("talk_cates")) {
				Map<String, Object> x = pick(c, "cate_id", "title", "img", "intro");
				x.put("vote_id", "0");
				x.put("image", c.get("img"));
				x.put("count", where(rows("talks"), "cate_id", s(c.get("cate_id"))).size());
				l.add(x);
			}
			for (Map<String, Object> v : rows("votes")) {
				l.add(m("cate_id", "0", "vote_id", v.get("vote_id"), "title", v.get("title"), "image", v.get("image"), "img",
						v.get("image"), "intro", "", "count", 0));
			}
			for (Map<String, Object> t : rows("talks")) {
				plays += n(castRow(t).get("play_count"));
			}
			return m("comment_count", of("talk", null).size(), "play_count", plays, "list", l);
		});
		on("nce4talk/cate1", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("talk_cates")) {
				l.add(pick(c, "cate_id", "title"));
			}
			return l;
		});
		on("nce4talk/catelist", r -> {
			Map<String, Object> c = find(rows("talk_cates"), "cate_id", r.p("cate_id"), "分类");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : byDay(where(rows("talks"), "cate_id", r.p("cate_id")))) {
				l.add(pick(castRow(t), "talk_id", "title", "play_count", "comment_count", "day"));
			}
			Map<String, Object> m = pick(c, "title", "intro", "img", "teacher_name", "avatar");
			m.put("list", page(l, r.i("page", 1), 10));
			return m;
		});
		on("nce4talk/catelist1", r -> {
			Map<String, Object> c = find(rows("talk_cates"), "cate_id", r.p("cate_id"), "分类");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : byDay(where(rows("talks"), "cate_id", r.p("cate_id")))) {
				l.add(castRow(t));
			}
			return m("title", c.get("title"), "intro", c.get("intro"), "image", c.get("img"), "list", page(l, r));
		});
		on("nce4talk/topic4", r -> {
			Map<String, Object> t = r.p("talk_id").isEmpty() ? today() : find(rows("talks"), "talk_id", r.p("talk_id"), "晨读");
			return topic(t, "talk", s(t.get("talk_id")));
		});
		on("nce4talk/comments2", r -> {
			User u = r.userOpt();
			find(rows("talks"), "talk_id", r.p("talk_id"), "晨读");
			return rowsOf(page(filter(of("talk", r.p("talk_id")), r.i("reply", 0), u), r.i("p", 1), pageSize(r)), u);
		});
		on("nce4talk/ccount", r -> m("count", filter(of("talk", r.p("talk_id")), r.i("reply", 0), r.userOpt()).size()));
		on("nce4talk/recommend", r -> {
			Map<String, Object> t = find(rows("talks"), "talk_id", r.p("talk_id"), "晨读");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : byDay(rows("talks"))) {
				if (x != t && s(x.get("cate_id")).equals(s(t.get("cate_id")))) {
					l.add(castRow(x));
				}
			}
			return page(l, 1, 5);
		});
		on("nce4talk/praise", r -> praise(r, "id"));
		on("nce4talk/commit1", r -> commit(r, "talk", "talk_id", "parent_id"));
		on("nce4talk/score", r -> {
			Map<String, Object> c = comment(r.p("id"));
			c.put("score", r.i("score", 0));
			return "评分已保存";
		});
		on("nce4talk/share", r -> {
			User u = r.user();
			int coin = 0;
			if (r.i("succ", 0) == 1 && shared.add(u.id + ":" + r.p("talk_id"))) {
				coin = 2;
				Users.coin(u, coin, "分享晨读");
			}
			return m("coin", coin);
		});
		on("nce4talk/sharetype", r -> {
			for (Map<String, Object> c : mineOf(r.user(), "talk")) {
				if (s(c.get("created")).startsWith(Users.day(0))) {
					return s(c.get("id"));
				}
			}
			return "0";
		});
		on("nce4talk/my1", r -> {
			User u = r.user();
			return mine(u, "talk", mineOf(u, "talk"), r);
		});
		on("nce4talk/myreview", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : mineOf(u, "talk")) {
				if (n(c.get("review")) == r.i("status", 1)) {
					l.add(c);
				}
			}
			List<Map<String, Object>> out = mine(u, "talk", l, r);
			for (Map<String, Object> m : out) {
				Object at = comment(s(m.get("id"))).get("review_at");
				if (at != null && r.i("status", 1) == 1) {
					m.put("left_hour", Math.max(1, 24 - (int) ((System.currentTimeMillis() - (Long) at) / 3600000)));
				}
			}
			return out;
		});
		on("nce4talk/mycomments", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : mineOf(u, "talk")) {
				if (s(c.get("target")).equals(r.p("talk_id")) && !s(c.get("mp3")).isEmpty()) {
					out.add(pick(row(c, u), "comment_id", "username", "avatar", "created", "mp3", "mp3_time", "score", "level",
							"reward_id", "have_comment"));
				}
			}
			return out;
		});
		on("nce4talk/coincount", r -> {
			User u = r.user();
			int num = Math.max(0, r.i("count", 0) - freeReviews(u)) * reviewCost();
			// free "1": 这次免费, num 是划掉的原价; "0": 要付 num 金币
			return m("num", num == 0 ? r.i("count", 0) * reviewCost() : num, "free", num == 0 ? "1" : "0", "enough", u.coins >= num ? "1" : "0");
		});
		on("nce4talk/callreview", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (String id : r.p("comment_ids").split(",")) {
				Map<String, Object> c = comment(id.trim());
				if (!s(c.get("user_id")).equals(s(u.id)) || n(c.get("review")) != 0) {
					throw fail("这条录音不能申请点评");
				}
				l.add(c);
			}
			if (l.isEmpty()) {
				throw fail("请选择录音");
			}
			int free = freeReviews(u), cost = Math.max(0, l.size() - free) * reviewCost();
			if (u.coins < cost) {
				throw fail("金币不足");
			}
			if (cost > 0) {
				Users.coin(u, -cost, "申请老师点评");
			}
			for (int i = 0; i < l.size(); i++) {
				l.get(i).putAll(m("review", 1, "review_at", System.currentTimeMillis(), "review_day", Users.day(0), "review_free", i < free));
			}
			return "已申请老师点评";
		});
		on("nce4talk/rank", r -> {
			User me = r.userOpt();
			List<User> l = ranked(r.i("type", 0));
			List<Map<String, Object>> out = new ArrayList<>();
			for (User u : page(l, 1, 20)) {
				out.add(m("username", u.username, "count", days(u, r.i("type", 0)), "snumber", u.snumber, "avatar", u.avatar, "user_id", u.id));
			}
			return m("myrank", me == null ? "0" : s(l.indexOf(me) + 1), "rank", out);
		});
		on("nce4talk/rank1", r -> {
			User me = r.userOpt();
			int type = r.i("type", 0);
			List<User> l = ranked(type);
			List<Map<String, Object>> out = new ArrayList<>();
			int from = (Math.max(1, r.i("p", 1)) - 1) * 10;
			for (User u : page(l, r)) {
				out.add(m("order", ++from, "user_id", u.id, "username", u.username, "snumber", u.snumber, "avatar", u.avatar, "daycount",
						days(u, type)));
			}
			Object my = me == null || !l.contains(me) ? List.of() : m("order", l.indexOf(me) + 1, "username", me.username, "snumber",
					me.snumber, "daycount", days(me, type), "avatar", me.avatar);
			return m("rank", out, "myrank", my);
		});
		on("nce4talk/reward", r -> {
			User u = r.user();
			String type = s(r.i("type", 0));
			Map<String, Object> out = m();
			int i = 0;
			for (Map<String, Object> x : list(obj(D.get("rewards")).get(type))) {
				int st = u.rewards.contains(type + ":" + x.get("id")) ? 2 : days(u, n(type)) >= n(x.get("day")) ? 1 : 0;
				out.put(s(++i), m("id", x.get("id"), "day", n(x.get("day")), "coin", x.get("coin"), "status", st));
			}
			return out;
		});
		on("nce4talk/receive", r -> {
			User u = r.user();
			String type = s(r.i("type", 0));
			Map<String, Object> x = find(list(obj(D.get("rewards")).get(type)), "id", r.p("reward_id"), "奖励");
			if (u.rewards.contains(type + ":" + x.get("id"))) {
				throw fail("已经领取过了");
			}
			if (days(u, n(type)) < n(x.get("day"))) {
				throw fail("还差" + (n(x.get("day")) - days(u, n(type))) + "天才能领取");
			}
			u.rewards.add(type + ":" + x.get("id"));
			Users.coin(u, n(x.get("coin")), "晨读奖励");
			return "领取成功，获得" + n(x.get("coin")) + "金币";
		});
		on("nce4talk/words", r -> words(find(rows("talks"), "talk_id", r.p("talk_id"), "晨读")));

		// ---------- nce4cast ----------
		on("nce4cast/list", r -> {
			Map<String, Object> c = find(rows("cast_cates"), "cate_id", r.p("cate_id"), "分类");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : byDay(where(rows("casts"), "cate_id", r.p("cate_id")))) {
				l.add(castRow(t));
			}
			return m("cate", pick(c, "image", "title", "intro"), "list", page(l, r.i("page", 1), 10));
		});
		on("nce4cast/topic", r -> topic(find(rows("casts"), "cast_id", r.p("cast_id"), "节目"), "cast", r.p("cast_id")));
		on("nce4cast/comments", r -> {
			User u = r.userOpt();
			find(rows("casts"), "cast_id", r.p("cast_id"), "节目");
			return rowsOf(page(filter(of("cast", r.p("cast_id")), r.i("my", 0) == 1 ? 2 : 0, u), r.i("p", 1), pageSize(r)), u);
		});
		on("nce4cast/recommend", r -> {
			Map<String, Object> t = find(rows("casts"), "cast_id", r.p("cast_id"), "节目");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : byDay(where(rows("casts"), "cate_id", s(t.get("cate_id"))))) {
				if (x != t) {
					l.add(castRow(x));
				}
			}
			return page(l, 1, 5);
		});
		on("nce4cast/commit", r -> commit(r, "cast", "cast_id", "parent_id"));
		on("nce4cast/praise", r -> praise(r, "id"));
		on("nce4cast/cates", r -> { // 节目分类在前, 晨读 ("0") 最后: 调用方按 影视达人 0、跟J读书 1、晨读 2 打开
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("cast_cates")) {
				l.add(pick(c, "cate_id", "title"));
			}
			l.add(m("cate_id", "0", "title", "晨读"));
			return l;
		});
		on("nce4cast/my", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : mineOf(u, "cast")) {
				Map<String, Object> t = findOr(rows("casts"), "cast_id", s(c.get("target")));
				if (t != null && s(t.get("cate_id")).equals(r.p("cate_id"))) {
					l.add(c);
				}
			}
			return mine(u, "cast", l, r);
		});
		on("nce4cast/words", r -> words(find(rows("casts"), "cast_id", r.p("cast_id"), "节目")));

		// ---------- nce4act ----------
		on("nce4act/index", r -> {
			Map<String, Object> a = find(rows("acts"), "act_id", r.p("act_id"), "活动");
			Map<String, Object> m = pick(a, "act_id", "video", "content", "desc", "title", "image", "share");
			m.put("count", of("act", a.get("act_id")).size());
			return m;
		});
		on("nce4act/comments", r -> {
			User u = r.userOpt();
			find(rows("acts"), "act_id", r.p("act_id"), "活动");
			List<Map<String, Object>> l = of("act", r.p("act_id"));
			int order = r.i("order", 0);
			if (order <= 1) { // 0、1 按热门, 2 按最新, 3 我的
				l.sort(Comparator.comparing((Map<String, Object> c) -> ((Set<?>) c.get("praisers")).size() + n(c.get("pcount"))).reversed());
			}
			return rowsOf(page(filter(l, order == 3 ? 2 : 0, u), r), u);
		});
		on("nce4act/praise", r -> praise(r, "comment_id"));
		on("nce4act/commit", r -> commit(r, "act", "act_id", "reply_id"));

		// ---------- nce4recite ----------
		on("nce4recite/list", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : where(rows("recites"), "course_id", r.p("course_id"))) {
				l.add(pick(x, "recite_id", "title", "image"));
			}
			return page(l, r);
		});
		on("nce4recite/content", r -> {
			Map<String, Object> x = find(rows("recites"), "recite_id", r.p("recite_id"), "课文");
			List<?> mp3 = (List<?>) x.get("mp3");
			return m("recite_id", x.get("recite_id"), "title", x.get("title"), "mp3", mp3.get(Math.min(r.i("type", 0), mp3.size() - 1)),
					"lrc", x.get("lrc"));
		});
		on("nce4recite/word", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> w : list(find(rows("recites"), "recite_id", r.p("recite_id"), "课文").get("words"))) {
				out.add(pick(w, "word", "symbol", "chn", "exp", "exp_chn", "pron"));
			}
			return page(out, r);
		});

		// ---------- nce4pk ----------
		on("nce4pk/index", r -> {
			User u = r.user();
			return m("p", u.win + u.loss == 0 ? 0 : u.win * 100 / (u.win + u.loss), "win", u.win, "max_win", u.maxWin, "loss", u.loss);
		});
		on("nce4pk/find", r -> pkFind(r));
		on("nce4pk/answer", r -> {
			User u = r.user();
			Map<String, Object> mt = match(u, r.p("log_id"));
			if (mt.containsKey("is_win")) {
				throw fail("这场PK已经提交过了");
			}
			Map<String, Object> answers = obj(parse(r.p("data").isEmpty() ? "{}" : r.p("data")));
			int mine = 0, his = 0;
			for (Map<String, Object> w : list(mt.get("words"))) {
				String right = s(answers.get(s(w.get("word_id"))));
				w.put("me", "1".equals(right) ? "1" : "0");
				mine += "1".equals(right) ? 1 : 0;
				his += "1".equals(w.get("oponent_right")) ? 1 : 0;
			}
			int duration = r.i("duration", 0);
			boolean win = mine > his || mine == his && duration > 0 && duration < n(mt.get("oponent_duration"));
			int coin = win ? 5 : 0;
			u.win += win ? 1 : 0;
			u.loss += win ? 0 : 1;
			u.streak = win ? u.streak + 1 : 0;
			u.maxWin = Math.max(u.maxWin, u.streak);
			if (coin > 0) {
				Users.coin(u, coin, "单词PK胜利");
			}
			mt.putAll(m("is_win", win ? "1" : "0", "duration", duration, "coin", coin, "time", now(), "right", mine));
			Map<String, Object> share = m("title", "单词PK", "content", u.username + "在单词PK中答对" + mine + "题" + (win ? "，赢了！" : ""),
					"url", "http://www.app.example/wap/pk?log_id=" + mt.get("log_id"), "image", MEDIA + "media/cover.png");
			return m("is_win", mt.get("is_win"), "log_id", mt.get("log_id"), "win", u.win, "loss", u.loss, "coin", coin, "share", share);
		});
		on("nce4pk/detail", r -> {
			User u = r.user();
			Map<String, Object> mt = match(u, r.p("log_id"));
			if (!mt.containsKey("is_win")) {
				throw fail("这场PK还没有结束");
			}
			List<Map<String, Object>> log = new ArrayList<>();
			for (Map<String, Object> w : list(mt.get("words"))) {
				Map<String, Object> right = findOr(list(w.get("answers")), "right", "1");
				log.add(m("word_id", w.get("word_id"), "word", right == null ? "" : right.get("answer"), "content", w.get("content"),
						"me", w.get("me"), "oponent", w.get("oponent_right")));
			}
			return m("is_win", mt.get("is_win"), "username", mt.get("username"), "avatar", mt.get("avatar"), "duration", mt.get("duration"),
					"oponent_duration", mt.get("oponent_duration"), "log", log, "win", u.win, "loss", u.loss, "pk_log_id", mt.get("log_id"));
		});
		on("nce4pk/log", r -> {
			User u = r.user();
			List<Map<String, Object>> log = new ArrayList<>();
			for (Map<String, Object> mt : matches) {
				if (mt.get("user_id").equals(u.id) && mt.containsKey("is_win") && log.size() < 15) { // 最近15次
					log.add(m("username", mt.get("username"), "time", mt.get("time"), "is_win", mt.get("is_win"), "log_id",
							mt.get("log_id"), "pk_log_id", mt.get("log_id"), "avatar", mt.get("avatar"), "coin", mt.get("coin")));
				}
			}
			return m("win", u.win, "loss", u.loss, "log", log);
		});
		on("nce4pk/rank", r -> {
			User me = r.userOpt();
			int type = r.i("type", 0);
			List<User> l = new ArrayList<>();
			for (User u : Users.users) {
				if (wins(u, type) > 0) {
					l.add(u);
				}
			}
			l.sort(Comparator.comparing((User u) -> wins(u, type)).reversed());
			List<Map<String, Object>> out = new ArrayList<>();
			int from = (Math.max(1, r.i("p", 1)) - 1) * 10;
			for (User u : page(l, r)) {
				out.add(m("rank", ++from, "user_id", u.id, "username", u.username, "snumber", "#" + u.snumber, "win", wins(u, type), "avatar",
						u.avatar)); // 学号带 "#", 和 "#"+自己的学号比较
			}
			Map<String, Object> m = m("rank", out);
			if (me != null) {
				m.put("me", m("rank", l.indexOf(me) + 1, "username", me.username, "snumber", "#" + me.snumber, "avatar", me.avatar, "win",
						wins(me, type), "total_win", me.win, "total_loss", me.loss));
			}
			return m;
		});
	}

	/** 0 全部, 1 有老师点评的, 2 我的 */
	static List<Map<String, Object>> filter(List<Map<String, Object>> l, int reply, User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : l) {
			boolean teacher = list(c.get("advice")).stream().anyMatch(a -> "1".equals(s(a.get("is_teacher"))));
			if (reply == 0 || reply == 1 && teacher || reply == 2 && u != null && s(c.get("user_id")).equals(s(u.id))) {
				out.add(c);
			}
		}
		return out;
	}

	/** 0 连续天数, 1 累计天数 */
	static int days(User u, int type) {
		return type == 0 ? Users.streak(u.readDays) : u.readDays.size();
	}

	static List<User> ranked(int type) {
		List<User> l = new ArrayList<>();
		for (User u : Users.users) {
			if (days(u, type) > 0) {
				l.add(u);
			}
		}
		l.sort(Comparator.comparing((User u) -> days(u, type)).reversed());
		return l;
	}

	/** 0 今天, 1 本周, 2 全部 */
	static int wins(User u, int type) {
		String since = Users.day(type == 0 ? 0 : type == 1 ? -6 : -100000);
		int n = 0;
		for (Map<String, Object> mt : matches) {
			n += mt.get("user_id").equals(u.id) && "1".equals(mt.get("is_win")) && s(mt.get("time")).compareTo(since) >= 0 ? 1 : 0;
		}
		return n;
	}

	static Map<String, Object> match(User u, String id) {
		Map<String, Object> mt = find(matches, "log_id", id, "PK记录");
		if (!mt.get("user_id").equals(u.id)) {
			throw fail("PK记录不存在");
		}
		return mt;
	}

	/** 配对: 指定的用户、复仇的对手, 或别的学员, 都没有时用数据里的陪练 */
	static Object pkFind(Req r) {
		User u = r.user();
		Random rnd = new Random();
		Map<String, Object> op = null;
		if (!r.p("pk_user_id").isEmpty()) {
			User o = Users.byId(r.p("pk_user_id"));
			op = o == null ? null : m("username", o.username, "avatar", o.avatar, "id", o.id);
		} else if (!r.p("log_id").isEmpty()) {
			op = obj(match(u, r.p("log_id")).get("op"));
		} else {
			List<Map<String, Object>> all = new ArrayList<>();
			for (User o : Users.users) {
				if (o != u) {
					all.add(m("username", o.username, "avatar", o.avatar, "id", o.id));
				}
			}
			all.addAll(rows("pk_bots"));
			op = all.isEmpty() ? null : all.get(rnd.nextInt(all.size()));
		}
		List<Map<String, Object>> pool = new ArrayList<>(rows("pk_words"));
		if (op == null || pool.isEmpty()) {
			throw fail("匹配失败");
		}
		java.util.Collections.shuffle(pool, rnd);
		List<Map<String, Object>> words = new ArrayList<>();
		for (Map<String, Object> w : page(pool, 1, 5)) {
			Map<String, Object> x = pick(w, "word_id", "content", "image", "pron");
			List<Object> answers = new ArrayList<>(list(w.get("answers")));
			java.util.Collections.shuffle(answers, rnd); // 选项每场打乱
			x.put("answers", answers);
			x.put("oponent_right", rnd.nextInt(100) < 60 ? "1" : "0");
			words.add(x);
		}
		User o = Users.byId(op.get("id"));
		Map<String, Object> mt = m("log_id", next(), "user_id", u.id, "op", op, "username", op.get("username"), "avatar", op.get("avatar"),
				"words", words, "oponent_duration", 3000 + rnd.nextInt(7000) * words.size());
		matches.add(0, mt);
		return m("username", op.get("username"), "avatar", op.get("avatar"), "win", o == null ? n(op.get("win")) : o.win, "loss",
				o == null ? n(op.get("loss")) : o.loss, "log_id", mt.get("log_id"), "words", words);
	}

	/** /wap/ 下的分享页和静态页 */
	static String wapPage(String name, Req r) {
		String title, body;
		if (name.equals("talk")) {
			Map<String, Object> t = findOr(rows("talks"), "talk_id", r.p("talk_id"));
			title = t == null ? null : s(t.get("title"));
			body = t == null ? "" : s(t.get("summary"));
		} else if (name.equals("talk1")) {
			Map<String, Object> c = findOr(comments, "id", r.p("cid"));
			title = c == null ? null : s(advice(c).get("username")) + "的晨读";
			body = c == null ? "" : s(c.get("text")) + (s(c.get("mp3")).isEmpty() ? "" : "<p><audio src=\"" + c.get("mp3") + "\"></audio></p>");
		} else if (name.equals("topic")) {
			Map<String, Object> t = findOr(rows("topics"), "id", r.p("tid"));
			title = t == null ? null : s(t.get("title"));
			body = t == null ? "" : s(t.get("content"));
		} else if (name.equals("cast") || name.equals("pk")) {
			Map<String, Object> t = name.equals("pk") ? findOr(matches, "log_id", r.p("log_id")) : findOr(rows("casts"), "cast_id", r.p("cast_id"));
			title = t == null ? null : name.equals("pk") ? "单词PK" : s(t.get("title"));
			body = t == null ? "" : name.equals("pk") ? "对手：" + t.get("username") : s(t.get("summary"));
		} else {
			body = (String) obj(D.get("pages")).get(name);
			title = body == null ? null : name;
		}
		return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}
}

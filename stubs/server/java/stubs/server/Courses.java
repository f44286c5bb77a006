/*
 * Backend replacement, part 3: video courses (nce4course), live lessons (nce4live), class courses (nce4clazz) and
 * speaking practice (nce4oral, nce4dialogue). Courses, classes, sections, units, words and media come from the data
 * folder; what a user owns (from orders, free courses or a trial), finished units, word practice, reviews, questions,
 * discussions, praises and uploads are kept in memory.
 */
package stubs.server;

import static stubs.server.NceServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.Users.User;

public class Courses {
	/**
	 * Finished units, one entry per user, clazz and unit as built by uk. Because add returns false
	 * for a repeat, finish pays coins only the first time a unit is finished.
	 */
	static final Set<String> done = new HashSet<>(); // 学完的小节 "用户:班级:su"
	/**
	 * Word-practice state per unit under the same uk key. progress creates it on first use with
	 * rights, tries, times and coin, and wtindex, wordtest, wtredo and wtresult all read and
	 * change it.
	 */
	static final Map<String, Map<String, Object>> practice = new HashMap<>(); // 单词练习 "用户:班级:su"
	/**
	 * Coins earned inside one clazz, keyed by user id and clazz id. Both finish and a fully
	 * mastered word test add to it with merge, so a missing key starts from zero.
	 */
	static final Map<String, Integer> clazzCoin = new HashMap<>(); // 班级里得到的金币 "用户:班级"
	/**
	 * review inserts at index 0, so the list stays newest first. The kind ("clazz", "unit" or
	 * "live") and the target id let one list serve the course, live and clazz comment routes.
	 */
	static final List<Map<String, Object>> reviews = new ArrayList<>(); // 课程评价、班级评价、视频评论
	/**
	 * Clazz questions. Each holds qid, clazz_id, user_id and its own comments list of follow-ups.
	 * New questions go to the front.
	 */
	static final List<Map<String, Object>> questions = new ArrayList<>();
	/**
	 * Discussion posts. init fills it with the data's activities, which carry an activity flag,
	 * and nce4clazz/commit adds student topics at the front. Comments nest two levels: topic
	 * comments, then replies to them.
	 */
	static final List<Map<String, Object>> topics = new ArrayList<>();
	/**
	 * Entries join the user id and the post id. A second praise of the same topic or comment fails
	 * because add returns false.
	 */
	static final Set<String> praised = new HashSet<>();
	/**
	 * Uploaded recordings from nce4oral/upload. They are only appended and never read here.
	 */
	static final List<Map<String, Object>> orals = new ArrayList<>();

	/**
	 * Stores h under path in the shared routes table that init fills.
	 */
	static void on(String path, H h) {
		routes.put(path, h);
	}

	static Map<String, Object> course(String id) {
		return find(rows("courses"), "course_id", id, "课程");
	}

	static Map<String, Object> clazz(String id) {
		return find(rows("clazz"), "clazz_id", id, "班级");
	}

	/** 订单的商品: 类型 2 是班级, 0 和 3 是课程(3 为直播课) */
	static Map<String, Object> item(String type, String id) {
		// The whole type string must be one of 0, 2 or 3. Any other value, such as "1" or "23",
		// fails before any lookup.
		if (!type.matches("[023]")) {
			throw fail("商品类型不正确");
		}
		return type.equals("2") ? clazz(id) : course(id);
	}

	static String key(String type, String id) {
		// Types 0 and 3 both give the prefix "0". key("3", "7") and key("0", "7") are therefore
		// both "0:7", so a live course and a video course share one ownership entry.
		return (type.equals("2") ? "2" : "0") + ":" + id;
	}

	static boolean owns(User u, String type, String id) {
		// Every item priced 0 counts as owned, even with u null. Any other item needs a non-null
		// user whose owned set holds its key. A bad type fails inside item.
		return Users.price(item(type, id).get("price")) == 0 || u != null && u.owned.contains(key(type, id));
	}

	static void grant(User u, String type, String id) {
		// Needs a non-null user. Adding a key that is already held changes nothing, since owned is
		// used as a set of contains checks.
		u.owned.add(key(type, id));
	}

	static boolean trial(User u, String id) {
		// Trial access is stored in the same owned set with the prefix "2t:". That prefix never
		// equals a key() value, so owns and buyers ignore trials.
		return u.owned.contains("2t:" + id);
	}

	static boolean over(Map<String, Object> c) {
		// A clazz counts as ended when is_over is "1" or when its end day sorts before today. The
		// comparison is on strings, so end must use the same form as Users.day(0). An empty end
		// sorts first and so counts as over.
		return "1".equals(s(c.get("is_over"))) || s(c.get("end")).compareTo(Users.day(0)) < 0;
	}

	/** 我正在上的班级 */
	static Map<String, Object> myClazz(User u) {
		// Goes in data order and returns the first clazz the user bought or trials that has not
		// ended. Returns null when there is none.
		for (Map<String, Object> c : rows("clazz")) {
			String id = s(c.get("clazz_id"));
			if ((u.owned.contains("2:" + id) || trial(u, id)) && !over(c)) {
				return m("clazz_id", id, "title", c.get("title"));
			}
		}
		return null;
	}

	static Map<String, Object> courseRow(Map<String, Object> c, User u) {
		// Copies the listed fields, then overrides id, desc, count, created and canbuy below.
		Map<String, Object> m = pick(c, "course_id", "is_live", "title", "price", "image", "teacher_name", "teacher_avatar", "desc",
				"type", "origin_price", "schedule", "info", "date");
		m.put("id", c.get("course_id"));
		m.put("desc", plain(c.get("desc")));
		m.put("unit_count", list(c.get("units")).size());
		// Combines live buyers (users holding the key) with the data's own count, which serves as
		// a base. Example: 3 buyers and a data count of 100 give 100 + 3 = 103.
		m.put("count", buyers("0", s(c.get("course_id"))) + n(c.get("count")));
		m.put("created", c.get("date"));
		m.put("canbuy", owns(u, "0", s(c.get("course_id"))) ? "0" : "1");
		// Replaces a schedule that is missing or not a List with an empty list, so the row always
		// carries a list.
		if (!(c.get("schedule") instanceof List)) {
			m.put("schedule", new ArrayList<>());
		}
		return m;
	}

	/** 班级在课程列表里的一行 (CourseLesson 和猜你喜欢): course_id 就是 clazz_id, 点开是班级详情 */
	static Map<String, Object> clazzRow(Map<String, Object> c, User u) {
		// Gives a clazz the shape of a course row so the same list code and sorting apply to both.
		// date takes begin_time, count holds only buyers of type 2, and the teacher fields come
		// from the first teacher or are empty strings.
		Map<String, Object> m = pick(c, "title", "price", "image", "origin_price");
		List<Map<String, Object>> t = list(c.get("teachers"));
		m.putAll(m("course_id", c.get("clazz_id"), "id", c.get("clazz_id"), "is_live", "0", "type", "0", "desc", c.get("intro"),
				"date", c.get("begin_time"), "created", c.get("begin_time"), "count", buyers("2", s(c.get("clazz_id"))),
				"teacher_name", t.isEmpty() ? "" : t.get(0).get("teacher_name"), "teacher_avatar",
				t.isEmpty() ? "" : t.get(0).get("teacher_avatar")));
		return m;
	}

	/** 视频课程有效期两年: 从付过款的订单算起还剩的天数 */
	static long daysLeft(User u, String id) {
		// With no matching order, from stays today and the result is 730. Each paid order (status
		// 1) for this user and course overwrites from, so the last such order in Users.orders
		// wins. Example: bought 30 days ago gives 730 − 30 = 700. The result turns negative after
		// two years.
		String from = Users.day(0);
		for (Map<String, Object> o : Users.orders) {
			if (s(o.get("user_id")).equals(s(u.id)) && "0".equals(s(o.get("type"))) && s(o.get("item_id")).equals(id) && n(o.get("status")) == 1) {
				from = s(o.get("created")).substring(0, 10);
			}
		}
		// LocalDate.parse needs the yyyy-MM-dd form, so both Users.day(0) and the first ten
		// characters of created must be in that form.
		return 730 - (java.time.LocalDate.now().toEpochDay() - java.time.LocalDate.parse(from).toEpochDay());
	}

	/**
	 * Counts only users whose owned set holds key(type, id). Trial entries ("2t:") are not
	 * counted, and types 0 and 3 count together.
	 */
	static int buyers(String type, String id) {
		int n = 0;
		for (User u : Users.users) {
			n += u.owned.contains(key(type, id)) ? 1 : 0;
		}
		return n;
	}

	/** 课程列表的筛选: price 0 全部 1 免费 2 收费; order 0 最新 1 价格 2 人气 */
	static List<Map<String, Object>> courseList(List<Map<String, Object>> l, Req r) {
		// l may mix course and clazz rows. A row that has clazz_id goes through clazzRow, and any
		// other row through courseRow.
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : l) {
			double p = Users.price(c.get("price"));
			int pf = r.i("price", 0);
			if (pf == 0 || pf == 1 && p == 0 || pf == 2 && p > 0) {
				out.add(c.containsKey("clazz_id") ? clazzRow(c, r.userOpt()) : courseRow(c, r.userOpt()));
			}
		}
		int order = r.i("order", 0);
		// order 1 sorts by price ascending. order 2 sorts by count descending. Any other order
		// sorts by the date string descending, so newest first if dates are in sortable form. page
		// then cuts the sorted list.
		out.sort(order == 1 ? Comparator.comparing((Map<String, Object> m) -> Users.price(m.get("price")))
				: order == 2 ? Comparator.comparing((Map<String, Object> m) -> n(m.get("count"))).reversed()
						: Comparator.comparing((Map<String, Object> m) -> s(m.get("date"))).reversed());
		return page(out, r);
	}

	// ---------- 班级 ----------

	static boolean full(User u, Map<String, Object> c) {
		// Full access means the clazz is free or was bought. A trial does not count here.
		return owns(u, "2", s(c.get("clazz_id")));
	}

	static boolean open(User u, Map<String, Object> c, Map<String, Object> section) {
		// A section opens either with full access, or with a trial when the section is marked try
		// "1".
		return full(u, c) || trial(u, s(c.get("clazz_id"))) && "1".equals(s(section.get("try")));
	}

	/** 买了班级或开通了试听 */
	static boolean joined(User u, Map<String, Object> c) {
		// Membership for the clazz pages, where buying and trialling are treated alike.
		return full(u, c) || trial(u, s(c.get("clazz_id")));
	}

	/** 班级还剩的天数 */
	static long left(Map<String, Object> c) {
		// Gives whole days until end, never below 0. end must parse as an ISO date or
		// LocalDate.parse throws.
		return Math.max(0, java.time.LocalDate.parse(s(c.get("end"))).toEpochDay() - java.time.LocalDate.now().toEpochDay());
	}

	static String commented(User u, Map<String, Object> c) {
		// Gives "1" if u has any clazz review for this clazz. reviewsOf builds the full view rows
		// just to test user_id.
		return reviewsOf("clazz", s(c.get("clazz_id"))).stream().anyMatch(x -> x.get("user_id").equals(u.id)) ? "1" : "0";
	}

	/**
	 * Guard for clazz routes that need a logged-in member. It returns the clazz row so callers can
	 * use it directly.
	 */
	static Map<String, Object> mine(Req r) {
		Map<String, Object> c = clazz(r.p("clazz_id"));
		if (!joined(r.user(), c)) {
			throw fail("请先购买课程");
		}
		return c;
	}

	/** {班级, 章节, 小节}; 没有开通的小节回错误 */
	static List<Map<String, Object>> unit(Req r) {
		Map<String, Object> c = clazz(r.p("clazz_id"));
		for (Map<String, Object> sec : list(c.get("sections"))) {
			// An empty section_id searches every section. Otherwise only the matching section is
			// searched. The first unit with the given su_id wins.
			if (r.p("section_id").isEmpty() || s(sec.get("section_id")).equals(r.p("section_id"))) {
				Map<String, Object> su = findOr(list(sec.get("units")), "su_id", r.p("su_id"));
				if (su != null) {
					// Locking is checked only after the unit is found, so a locked unit gives
					// "请先购买课程" while a missing one gives "小节不存在".
					if (!open(r.user(), c, sec)) {
						throw fail("请先购买课程");
					}
					// Callers rely on the order: index 0 is the clazz, 1 the section, 2 the unit.
					return List.of(c, sec, su);
				}
			}
		}
		throw fail("小节不存在");
	}

	static String uk(User u, Object clazz, Object su) {
		// Key shared by done and practice. Example: user 5, clazz 12, unit 3 give "5:12:3".
		return u.id + ":" + clazz + ":" + su;
	}

	static void finish(User u, Map<String, Object> c, Map<String, Object> su) {
		if (done.add(uk(u, c.get("clazz_id"), su.get("su_id")))) {
			// The reward is the clazz's unit_coin, or 1 when unset. It goes both to this clazz's
			// tally and to the user's coin account through Users.coin.
			int coin = n(c.getOrDefault("unit_coin", 1));
			clazzCoin.merge(u.id + ":" + c.get("clazz_id"), coin, Integer::sum);
			Users.coin(u, coin, "完成小节：" + su.get("title"));
		}
	}

	static int percent(User u, Map<String, Object> c) {
		int all = 0, fin = 0;
		for (Map<String, Object> sec : list(c.get("sections"))) {
			for (Map<String, Object> su : list(sec.get("units"))) {
				all++;
				fin += done.contains(uk(u, c.get("clazz_id"), su.get("su_id"))) ? 1 : 0;
			}
		}
		// Integer division rounds down. Example: 2 of 3 units give 200 / 3 = 66. A clazz with no
		// units gives 0 rather than dividing by zero.
		return all == 0 ? 0 : fin * 100 / all;
	}

	static int units(Map<String, Object> c) {
		int n = 0;
		for (Map<String, Object> sec : list(c.get("sections"))) {
			n += list(sec.get("units")).size();
		}
		return n;
	}

	static List<Map<String, Object>> reviewsOf(String kind, String id) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : reviews) {
			if (x.get("kind").equals(kind) && s(x.get("target")).equals(id)) {
				// Author name and avatar come from the current account, so this expects every
				// stored user_id to resolve to a user.
				User w = Users.byId(x.get("user_id"));
				l.add(m("id", x.get("id"), "user_id", w.id, "username", w.username, "avatar", w.avatar, "content", x.get("content"),
						"created", x.get("created")));
			}
		}
		return l;
	}

	static Object review(Req r, String kind, String id) {
		User u = r.user();
		String content = r.p("content");
		// content must have 1 to 100 chars as counted by String.length (UTF-16 units).
		if (content.isEmpty() || content.length() > 100) {
			throw fail("评论内容需在1到100字之间");
		}
		reviews.add(0, m("id", next(), "kind", kind, "target", id, "user_id", u.id, "content", content, "created", now()));
		return "评论成功";
	}

	static Map<String, Object> post(Map<String, Object> p, User me) {
		// Posts from data activities may have no account. In that case their own username and
		// avatar fields are used.
		User w = Users.byId(p.get("user_id"));
		Map<String, Object> m = pick(p, "title", "content", "created");
		m.putAll(m("username", w == null ? p.get("username") : w.username, "avatar", w == null ? p.get("avatar") : w.avatar, "pcount",
				n(p.get("pcount")), "rcount", list(p.get("comments")).size(), "praised",
				me != null && praised.contains(me.id + ":" + p.get("id")) ? "1" : "0"));
		return m;
	}

	/** 班级讨论: 数据里的班级活动和学员发的话题 */
	static List<Map<String, Object>> topicsOf(String clazzId) {
		// Returns the stored maps themselves, not copies, so routes that change them (praise,
		// addcomment) change the shared topics.
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> t : topics) {
			if (s(t.get("clazz_id")).equals(clazzId)) {
				l.add(t);
			}
		}
		return l;
	}

	static Map<String, Object> wordOf(Object id) {
		return find(rows("words"), "id", s(id), "单词");
	}

	static Map<String, Object> progress(User u, List<Map<String, Object>> x) {
		// x is the unit() list. The key uses clazz_id from index 0 and su_id from index 2.
		String k = uk(u, x.get(0).get("clazz_id"), x.get(2).get("su_id"));
		// rights counts consecutive right answers per word id and tries counts answers. times is
		// the number of completed runs, and coin is what the run paid, which stays 0 until paid
		// once.
		return practice.computeIfAbsent(k, kk -> m("rights", new LinkedHashMap<String, Integer>(), "tries",
				new HashMap<String, Integer>(), "times", 0, "coin", 0));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Integer> rights(Map<String, Object> pr) {
		// The cast holds because progress is the only place that creates this map.
		return (Map<String, Integer>) pr.get("rights");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Integer> tries(Map<String, Object> pr) {
		return (Map<String, Integer>) pr.get("tries");
	}

	static void init() {
		// Each data activity is copied, so the data rows stay untouched. It then gets a fresh id,
		// its clazz id, the activity flag and an empty comments list. Calling init again would add
		// the activities a second time.
		for (Map<String, Object> c : rows("clazz")) { // 数据里的班级活动
			for (Map<String, Object> t : list(c.get("activities"))) {
				Map<String, Object> x = new HashMap<>(t);
				x.putAll(m("id", next(), "clazz_id", s(c.get("clazz_id")), "activity", true, "comments", new ArrayList<>()));
				topics.add(x);
			}
		}
		// ---------- nce4course ----------
		on("nce4course/info", r -> {
			Map<String, Object> c = course(r.p("id"));
			Map<String, Object> m = pick(c, "title", "info", "image", "price", "is_live", "date", "desc");
			m.put("desc", plain(c.get("desc")));
			m.put("id", c.get("course_id"));
			m.put("course_id", c.get("course_id"));
			// Ownership is checked with the raw id parameter, while the row itself was found
			// through course().
			m.put("canbuy", owns(r.userOpt(), "0", r.p("id")) ? "0" : "1");
			return m;
		});
		on("nce4course/cate", r -> rows("course_cates"));
		on("nce4course/list4", r -> {
			int type = r.i("type", 0), cate = r.i("cate", 0);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("courses")) {
				int live = n(c.get("is_live"));
				// type 4 keeps only free courses and type 1 only non-live ones. cate 1 keeps live,
				// cate 2 non-live, and cate 0 all. Example: type 4 with cate 1 gives free live
				// courses.
				if ((type != 4 || Users.price(c.get("price")) == 0) && (type != 1 || live == 0)
						&& (cate == 0 || cate == 1 && live == 1 || cate == 2 && live == 0)) {
					l.add(c);
				}
			}
			return courseList(l, r);
		});
		// A cate of "0" is passed to where as an empty string.
		on("nce4course/list5", r -> courseList(where(rows("clazz"), "cate_id", r.p("cate").equals("0") ? "" : r.p("cate")), r));
		on("nce4course/list", r -> courseList(rows("courses"), r));
		on("nce4course/packinfo", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			// Each pack id is looked up through course, so one unknown id fails the whole request.
			for (Object id : (List<?>) course(r.p("course_id")).getOrDefault("pack", List.of())) {
				l.add(courseRow(course(s(id)), r.userOpt()));
			}
			return l;
		});
		// Shared by my1 and my. Owned video courses appear with days left. Joined clazzes that
		// have not ended appear with type "1", count set to the unit count, and progress as
		// percent. Free courses appear only if their key was granted, since owned is checked
		// directly.
		H my = r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("courses")) {
				if (u.owned.contains(key("0", s(c.get("course_id"))))) {
					Map<String, Object> m = courseRow(c, u);
					m.put("type", "0");
					m.put("days", daysLeft(u, s(c.get("course_id"))));
					l.add(m);
				}
			}
			for (Map<String, Object> c : rows("clazz")) {
				String id = s(c.get("clazz_id"));
				if ((u.owned.contains("2:" + id) || trial(u, id)) && !over(c)) {
					l.add(m("id", id, "course_id", id, "title", c.get("title"), "image", c.get("image"), "info", c.get("intro"), "type",
							"1", "count", units(c), "price", c.get("price"), "percent", percent(u, c)));
				}
			}
			return l;
		};
		on("nce4course/my1", my);
		on("nce4course/my", my);
		on("nce4course/myover1", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : rows("clazz")) {
				String id = s(c.get("clazz_id"));
				// Lists joined clazzes that have ended.
				if ((u.owned.contains("2:" + id) || trial(u, id)) && over(c)) {
					List<Map<String, Object>> qq = new ArrayList<>();
					if (!s(c.get("qq_code")).isEmpty()) {
						qq.add(m("key", c.get("qq_code")));
					}
					long left = left(c);
					// 0 到期的班级 (只有结课信息), 1 已结课但还在有效期内 (可以进入班级)
					l.add(m("type", left > 0 ? "1" : "0", "time", c.get("time"), "left", left, "title", c.get("title"), "image", c.get("image"), "info",
							c.get("intro"), "qq", qq, "course_id", id, "percent", percent(u, c)));
				}
			}
			return l;
		});
		on("nce4course/slist", r -> {
			User u = r.userOpt();
			Map<String, Object> c = course(r.p("course_id"));
			boolean own = owns(u, "0", r.p("course_id"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : list(c.get("units"))) {
				Map<String, Object> m = pick(x, "id", "title", "is_dialogue", "is_text");
				// A unit is unlocked when the course is owned or the unit is marked free.
				m.put("lock", own || "1".equals(s(x.get("free"))) ? "0" : "1");
				l.add(m);
			}
			return l;
		});
		on("nce4course/isopen", r -> owns(r.userOpt(), "0", r.p("id")) ? "1" : "0");
		on("nce4course/isopen1", r -> {
			Map<String, Object> c = course(r.p("id"));
			boolean own = owns(r.userOpt(), "0", r.p("id"));
			// The qq group entry is sent only to owners and only when the course has one.
			return m("isopen", own ? "1" : "0", "qq", own && !s(c.get("qq")).isEmpty() ? List.of(m("key", c.get("qq"))) : List.of());
		});
		on("nce4course/sinfo", r -> {
			// The unit id is taken from sid if present, else unit_id, else id.
			String id = r.p(r.q.containsKey("sid") ? "sid" : r.q.containsKey("unit_id") ? "unit_id" : "id");
			for (Map<String, Object> c : rows("courses")) {
				// Searches the units of every course. The first course holding that unit id is
				// used, and its ownership and the unit's free flag decide access.
				Map<String, Object> x = findOr(list(c.get("units")), "id", id);
				if (x != null) {
					if (!owns(r.userOpt(), "0", s(c.get("course_id"))) && !"1".equals(s(x.get("free")))) {
						throw fail("请先购买课程");
					}
					Map<String, Object> m = m("vid1", x.get("id"), "video1", x.get("video"), "section_id", x.get("id"));
					// Optional fields are copied only when the unit has them, so absent keys stay
					// out of the reply.
					for (String k : new String[] { "video2", "vid2", "dialogue_id_1", "dialogue_id_2", "recite1", "recite2" }) {
						if (x.containsKey(k)) {
							m.put(k, x.get(k));
						}
					}
					return m;
				}
			}
			throw fail("课时不存在");
		});
		on("nce4course/getcomment", r -> {
			// Unit comments use kind "unit", keyed the same way as nce4course/comment.
			List<Map<String, Object>> l = reviewsOf("unit", r.p(r.q.containsKey("sid") ? "sid" : "id"));
			return page(l, r);
		});
		on("nce4course/comment", r -> review(r, "unit", r.p(r.q.containsKey("sid") ? "sid" : "id")));

		// ---------- nce4live ----------
		on("nce4live/my1", r -> {
			User u = r.user();
			int type = r.i("type", 0);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : where(rows("courses"), "is_live", "1")) {
				// type: 0 全部, 2 在线直播 (课程 type "1"), 1 精品回放
				if (u.owned.contains(key("3", s(c.get("course_id")))) && (type == 0 || type == 2 && "1".equals(s(c.get("type")))
						|| type == 1 && !"1".equals(s(c.get("type"))))) {
					Map<String, Object> m = pick(c, "type", "title", "video", "link");
					m.put("count", courseRow(c, u).get("count"));
					m.putAll(m("id", c.get("course_id"), "course_id", c.get("course_id"), "live_id", c.get("course_id"), "img",
							c.get("image"), "created", c.get("date"), "schedule", c.get("schedule") == null ? List.of() : c.get("schedule")));
					l.add(m);
				}
			}
			return page(l, r);
		});
		on("nce4live/info1", r -> {
			Map<String, Object> c = course(r.p("id"));
			// Only owners get the video address.
			boolean own = owns(r.userOpt(), "3", r.p("id"));
			List<Map<String, Object>> rec = new ArrayList<>();
			for (Object id : (List<?>) c.getOrDefault("recommend", List.of())) {
				Map<String, Object> x = course(s(id));
				rec.add(m("course_id", x.get("course_id"), "img", x.get("image"), "title", x.get("title"), "desc", plain(x.get("desc")),
						"type", x.get("is_live"), "count", courseRow(x, null).get("count")));
			}
			Map<String, Object> m = pick(c, "title", "type", "schedule", "intro", "desc", "teacher_avatar", "teacher_name",
					"teacher_intro", "link", "date");
			// price is cast to int, which truncates: 9.9 becomes 9.
			m.putAll(m("id", c.get("course_id"), "video", own ? s(c.get("video")) : "", "bought", own ? "1" : "0", "price",
					(int) Users.price(c.get("price")), "img", c.get("image"), "image", c.get("image"), "teacher", c.get("teacher_name"),
					"created", c.get("date"), "recommend", rec));
			return m;
		});
		on("nce4live/getcomment", r -> page(reviewsOf("live", r.p("id")), r));
		// The id is normalised through course(), so an unknown course fails before any review is
		// stored.
		on("nce4live/comment", r -> review(r, "live", s(course(r.p("id")).get("course_id"))));

		// ---------- nce4clazz ----------
		on("nce4clazz/info", r -> {
			User u = r.userOpt();
			Map<String, Object> c = clazz(r.p("clazz_id"));
			Map<String, Object> info = pick(c, "clazz_id", "title", "time", "days", "intro", "price", "origin_price", "image", "info_url",
					"elements", "is_try");
			// have_buy is "1" for a trial as well as for a purchase.
			info.putAll(m("unit_count", units(c), "have_buy", u != null && joined(u, c) ? "1" : "0", "is_over",
					over(c) ? "1" : "0"));
			List<Map<String, Object>> rec = new ArrayList<>();
			for (Object id : (List<?>) c.getOrDefault("recommend", List.of())) {
				rec.add(clazzRow(clazz(s(id)), u));
			}
			// comment carries only the first three clazz reviews, through page with page 1 and
			// size 3.
			return m("info", info, "teachers", c.getOrDefault("teachers", List.of()), "comment",
					page(reviewsOf("clazz", r.p("clazz_id")), 1, 3), "recommend", rec);
		});
		on("nce4clazz/open", r -> {
			User u = r.user();
			Map<String, Object> c = clazz(r.p("clazz_id"));
			// A user who already bought the clazz or holds a trial gets "已开通" without any change.
			if (joined(u, c)) {
				return "已开通";
			}
			if (!"1".equals(s(c.get("is_try")))) {
				throw fail("请先购买课程");
			}
			u.owned.add("2t:" + r.p("clazz_id")); // 试听: 只开放标着 try 的章节
			return "开通成功";
		});
		on("nce4clazz/index", r -> {
			Map<String, Object> c = mine(r);
			User u = r.user();
			String next = "";
			for (Map<String, Object> sec : list(c.get("sections"))) {
				for (Map<String, Object> su : list(sec.get("units"))) {
					// next is the title of the first unfinished unit in section order. It stays
					// empty when every unit is done.
					if (next.isEmpty() && !done.contains(uk(u, c.get("clazz_id"), su.get("su_id")))) {
						next = s(su.get("title"));
					}
				}
			}
			List<Map<String, Object>> notice = new ArrayList<>();
			for (Map<String, Object> x : list(c.get("notice"))) {
				notice.add(pick(x, "title", "notice_id"));
			}
			Map<String, Object> m = pick(c, "wx", "qq", "qq_code", "time", "begin_time", "type");
			// is_begin compares begin_time with today as strings, so it expects the same form as
			// Users.day(0).
			m.putAll(m("username", u.username, "avatar", u.avatar, "next", next, "left", left(c), "coin",
					clazzCoin.getOrDefault(u.id + ":" + c.get("clazz_id"), 0), "percent", percent(u, c), "is_begin",
					s(c.get("begin_time")).compareTo(Users.day(0)) <= 0 ? "1" : "0", "commented",
					commented(u, c), "notice",
					notice));
			return m;
		});
		on("nce4clazz/over", r -> {
			Map<String, Object> c = mine(r);
			User u = r.user();
			return m("time", c.get("time"), "coin", clazzCoin.getOrDefault(u.id + ":" + c.get("clazz_id"), 0), "p", percent(u, c),
					"commented", commented(u, c));
		});
		on("nce4clazz/sections", r -> {
			Map<String, Object> c = mine(r);
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> sec : list(c.get("sections"))) {
				List<Map<String, Object>> us = new ArrayList<>();
				// A section counts as finished only when all its units are. A section with no
				// units counts as finished, since all starts true.
				boolean all = true;
				for (Map<String, Object> su : list(sec.get("units"))) {
					boolean f = done.contains(uk(u, c.get("clazz_id"), su.get("su_id")));
					all &= f;
					Map<String, Object> m = pick(su, "title", "dtitle", "item_type", "item_id", "su_id");
					m.put("is_finish", f ? "1" : "0");
					// The lock depends only on the section, so every unit of a section shares it.
					m.put("lock", open(u, c, sec) ? "0" : "1");
					us.add(m);
				}
				out.add(m("section_id", sec.get("section_id"), "title", sec.get("title"), "is_finish", all ? "1" : "0", "units", us));
			}
			return out;
		});
		on("nce4clazz/getvideo1", r -> {
			List<Map<String, Object>> x = unit(r);
			if (s(x.get(2).get("video")).isEmpty()) {
				throw fail("这一节没有视频");
			}
			return m("file", x.get(2).get("video"), "title", x.get(2).get("title"));
		});
		on("nce4clazz/finishv", r -> {
			// unit() already enforces access. Watching finishes the unit, and the new percent is
			// returned.
			List<Map<String, Object>> x = unit(r);
			finish(r.user(), x.get(0), x.get(2));
			return m("percent", percent(r.user(), x.get(0)));
		});
		on("nce4clazz/tryhead", r -> {
			Map<String, Object> c = clazz(r.p("clazz_id"));
			User u = r.userOpt();
			return m("title", c.get("title"), "have_buy", u != null && joined(u, c) ? "1" : "0", "begin_time",
					c.get("begin_time"));
		});
		on("nce4clazz/trysection", r -> {
			User u = r.userOpt();
			Map<String, Object> c = clazz(r.p("clazz_id"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> sec : list(c.get("sections"))) {
				boolean free = "1".equals(s(sec.get("try")));
				// try=1 leaves out sections not marked try.
				if (r.i("try", 0) == 1 && !free) {
					continue;
				}
				List<Map<String, Object>> us = new ArrayList<>();
				for (Map<String, Object> su : list(sec.get("units"))) {
					if (!s(su.get("video")).isEmpty()) {
						// Only units with a video are listed. A video in a non-try section is
						// shown only with full access, and u may be null here because owns accepts
						// null.
						boolean ok = free || full(u, c);
						us.add(m("title", su.get("title"), "is_free", ok ? "1" : "0", "video", ok ? su.get("video") : ""));
					}
				}
				out.add(m("title", sec.get("title"), "units", us));
			}
			return out;
		});
		on("nce4clazz/detail", r -> obj(clazz(r.p("clazz_id")).get("detail")));
		on("nce4clazz/comments", r -> page(reviewsOf("clazz", s(clazz(r.p("clazz_id")).get("clazz_id"))), r));
		on("nce4clazz/comment", r -> review(r, "clazz", s(mine(r).get("clazz_id"))));
		on("nce4clazz/q", r -> {
			User u = r.user();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> q : questions) {
				// my=0 lists every question of the clazz and my=1 only the caller's own. Both need
				// a logged-in user.
				if (s(q.get("clazz_id")).equals(r.p("clazz_id")) && (r.i("my", 0) == 0 || q.get("user_id").equals(u.id))) {
					User w = Users.byId(q.get("user_id"));
					l.add(m("qid", q.get("qid"), "id", q.get("qid"), "username", w.username, "avatar", w.avatar, "content", q.get("content"),
							"created", q.get("created"), "count", list(q.get("comments")).size(), "have_reply", reply(q)));
				}
			}
			return page(l, r);
		});
		on("nce4clazz/qinfo", r -> {
			Map<String, Object> q = find(questions, "qid", r.p("qid"), "问题");
			User w = Users.byId(q.get("user_id"));
			List<Map<String, Object>> cs = new ArrayList<>();
			for (Map<String, Object> x : page(list(q.get("comments")), r)) {
				User a = Users.byId(x.get("user_id"));
				// Follow-up authors fall back to the data's own username and avatar when the
				// account is unknown.
				cs.add(m("username", a == null ? x.get("username") : a.username, "avatar", a == null ? x.get("avatar") : a.avatar,
						"content", x.get("content"), "created", x.get("created")));
			}
			return m("avatar", w.avatar, "username", w.username, "content", q.get("content"), "created", q.get("created"), "have_reply",
					reply(q), "comments", cs);
		});
		on("nce4clazz/ask", r -> {
			User u = r.user();
			// Membership is checked before the content, so a non-member gets "请先购买课程" even with
			// empty content.
			mine(r);
			if (r.p("content").isEmpty()) {
				throw fail("请输入问题");
			}
			if (r.i("parent_id", 0) == 0) {
				questions.add(0, m("qid", next(), "clazz_id", r.p("clazz_id"), "user_id", u.id, "content", r.p("content"), "created",
						now(), "comments", new ArrayList<>()));
				return "提问成功，请等待助教回答";
			}
			Map<String, Object> q = find(questions, "qid", r.p("parent_id"), "问题");
			// Follow-ups are appended at the end, oldest first, unlike questions, which go to the
			// front.
			list(q.get("comments")).add(m("user_id", u.id, "content", r.p("content"), "created", now()));
			return "追问成功";
		});
		on("nce4clazz/topic", r -> {
			User u = r.user();
			int type = r.i("type", 0);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : topicsOf(r.p("clazz_id"))) {
				// type 0 lists all topics, 1 the caller's own, and 2 only activities from the
				// data.
				if (type == 0 || type == 1 && u.id == n(t.get("user_id")) || type == 2 && t.containsKey("activity")) {
					Map<String, Object> m = post(t, u);
					m.put("topic_id", t.get("id"));
					m.put("content", plain(t.get("content")));
					m.put("is_activity", t.containsKey("activity") ? "1" : "0");
					l.add(m);
				}
			}
			return page(l, r);
		});
		on("nce4clazz/tinfo", r -> {
			User u = r.user();
			Map<String, Object> t = find(topicsOf(r.p("clazz_id")), "id", r.p("topic_id"), "话题");
			List<Map<String, Object>> cs = new ArrayList<>();
			// Only the topic's direct comments are paged. Each carries all of its replies.
			for (Map<String, Object> c : page(list(t.get("comments")), r)) {
				Map<String, Object> m = post(c, u);
				m.put("comment_id", c.get("id"));
				List<Map<String, Object>> rep = new ArrayList<>();
				for (Map<String, Object> x : list(c.get("comments"))) {
					User w = Users.byId(x.get("user_id"));
					rep.add(m("username", w.username, "avatar", w.avatar, "text", x.get("content"), "created", x.get("created")));
				}
				m.put("reply", rep);
				cs.add(m);
			}
			Map<String, Object> m = post(t, u);
			m.put("comments", cs);
			return m;
		});
		on("nce4clazz/praise", r -> {
			User u = r.user();
			// post(String, String) finds either a topic or a direct comment. The pcount change
			// below therefore lands on the shared stored map.
			Map<String, Object> p = post(r.p("clazz_id"), r.p("id"));
			if (!praised.add(u.id + ":" + p.get("id"))) {
				throw fail("已经赞过了");
			}
			p.put("pcount", n(p.get("pcount")) + 1);
			return "点赞成功";
		});
		on("nce4clazz/addcomment", r -> {
			User u = r.user();
			if (r.p("content").isEmpty()) {
				throw fail("请输入内容");
			}
			// With comment_id the new entry replies to that comment, otherwise it goes under the
			// topic itself. The new entry has its own comments list so it can take replies.
			Map<String, Object> p = post(r.p("clazz_id"), r.p(r.p("comment_id").isEmpty() ? "topic_id" : "comment_id"));
			list(p.get("comments")).add(m("id", next(), "user_id", u.id, "content", r.p("content"), "created", now(), "comments",
					new ArrayList<>()));
			return "发布成功";
		});
		on("nce4clazz/commit", r -> {
			User u = r.user();
			mine(r);
			if (r.p("title").isEmpty() || r.p("content").isEmpty()) {
				throw fail("请输入标题和内容");
			}
			// New topics go to the front, ahead of the activities that init added.
			topics.add(0, m("id", next(), "clazz_id", r.p("clazz_id"), "user_id", u.id, "title", r.p("title"), "content", r.p("content"),
					"created", now(), "comments", new ArrayList<>()));
			return "发布成功";
		});
		on("nce4clazz/outline", r -> {
			List<Map<String, Object>> x = unit(r);
			Map<String, Object> su = x.get(2);
			// Units with item_type 4 count as finished as soon as their outline is opened.
			if (n(su.get("item_type")) == 4) {
				finish(r.user(), x.get(0), su);
			}
			return pick(su, "mp3", "content", "lrc", "title");
		});
		on("nce4clazz/notice", r -> {
			// Searches the notices of every clazz, with no membership check. The first notice_id
			// match is returned.
			for (Map<String, Object> c : rows("clazz")) {
				Map<String, Object> x = findOr(list(c.get("notice")), "notice_id", r.p("notice_id"));
				if (x != null) {
					return pick(x, "title", "content");
				}
			}
			throw fail("通知不存在");
		});
		on("nce4clazz/live", r -> {
			List<Map<String, Object>> x = unit(r);
			Map<String, Object> live = obj(x.get(2).get("live"));
			// A recorded lesson finishes the unit and returns just the video. Otherwise the live
			// details are returned.
			if (!s(live.get("video")).isEmpty()) {
				finish(r.user(), x.get(0), x.get(2));
				return m("video", live.get("video"), "title", live.get("title"));
			}
			Map<String, Object> m = pick(live, "title", "time", "teacher_name", "teacher_avatar", "content", "live_domain", "live_number",
					"live_join_pwd");
			// Sends the wx field if the clazz has that key, otherwise qq.
			m.putAll(pick(x.get(0), x.get(0).containsKey("wx") ? "wx" : "qq"));
			m.put("qq_key", x.get(0).get("qq_code"));
			String now = now();
			String end = s(live.get("end"));
			// status is 0 before the start time, 1 while running or when no end is set, and 2
			// after the end. All comparisons are on strings in now()'s form.
			m.put("status", now.compareTo(s(live.get("time"))) < 0 ? 0 : end.isEmpty() || now.compareTo(end) < 0 ? 1 : 2);
			return m;
		});
		on("nce4clazz/wtindex", r -> {
			List<Map<String, Object>> su = unit(r);
			Map<String, Object> pr = progress(r.user(), su);
			List<Map<String, Object>> words = new ArrayList<>();
			int fin = 0;
			for (Object id : (List<?>) su.get(2).getOrDefault("words", List.of())) {
				Map<String, Object> w = wordOf(id);
				int right = rights(pr).getOrDefault(s(id), 0);
				// A word counts as mastered after two consecutive right answers. total and finish
				// cover all words, while only the words list is paged.
				fin += right >= 2 ? 1 : 0;
				Map<String, Object> m = pick(w, "id", "word", "chn", "symbol", "pron", "img", "exp", "exp_chn", "level");
				m.putAll(m("wt_id", id, "answer", right, "answer_count", tries(pr).getOrDefault(s(id), 0),
						"right_answer", right, "mp3", w.get("pron"), "finish", right >= 2 ? "1" : "0"));
				words.add(m);
			}
			return m("total", words.size(), "finish", fin, "times", pr.get("times"), "words", page(words, r));
		});
		on("nce4clazz/wtredo", r -> {
			Map<String, Object> pr = progress(r.user(), unit(r));
			// Clears answers and attempts but keeps times and coin, so a redone run does not pay
			// coins again.
			rights(pr).clear();
			tries(pr).clear();
			return "可以重新练习了";
		});
		on("nce4clazz/wtresult", r -> {
			Map<String, Object> pr = progress(r.user(), unit(r));
			int fin = 0;
			for (int v : rights(pr).values()) {
				fin += v >= 2 ? 1 : 0;
			}
			return m("coin", pr.get("coin"), "total", fin);
		});
		on("nce4clazz/wordtest", r -> {
			List<Map<String, Object>> x = unit(r);
			Map<String, Object> pr = progress(r.user(), x);
			List<?> ids = (List<?>) x.get(2).getOrDefault("words", List.of());
			Map<String, Integer> tries = tries(pr);
			String last = r.p("word_id");
			// The answer is recorded only for a word of this unit. tries goes up by one. A right
			// answer extends the streak and a wrong one resets it to 0.
			if (!last.isEmpty() && ids.stream().anyMatch(i -> s(i).equals(last))) {
				tries.merge(last, 1, Integer::sum);
				rights(pr).put(last, "1".equals(r.p("right")) ? rights(pr).getOrDefault(last, 0) + 1 : 0);
			}
			List<String> left = new ArrayList<>();
			for (Object id : ids) {
				if (rights(pr).getOrDefault(s(id), 0) < 2) {
					left.add(s(id));
				}
			}
			// An empty word list also lands here. It returns null without paying coins, but still
			// counts a run and finishes the unit.
			if (left.isEmpty()) { // 全部掌握: 这一节学完
				// Pays word_coin (5 if unset) once per practice entry. It goes to the user's
				// account and to this clazz's tally.
				if (n(pr.get("coin")) == 0 && !ids.isEmpty()) {
					int coin = n(x.get(0).getOrDefault("word_coin", 5));
					pr.put("coin", coin);
					Users.coin(r.user(), coin, "完成单词练习");
					clazzCoin.merge(r.user().id + ":" + x.get(0).get("clazz_id"), coin, Integer::sum);
				}
				pr.put("times", n(pr.get("times")) + 1);
				finish(r.user(), x.get(0), x.get(2));
				return null;
			}
			// Picks the word after the last answered one among those left, wrapping to the first.
			// With left [a,b,c]: last b gives c, last c gives a, and a last that is just mastered
			// or empty gives a.
			String id = left.get(left.indexOf(last) + 1 < left.size() && left.contains(last) ? left.indexOf(last) + 1 : 0);
			Map<String, Object> w = wordOf(id);
			List<Map<String, Object>> answers = new ArrayList<>(List.of(m("answer", w.get("chn"), "right", "1")));
			List<Map<String, Object>> others = new ArrayList<>(rows("words"));
			Collections.shuffle(others);
			for (Map<String, Object> o : others) {
				// Three other words from the shuffled list become wrong answers, leaving four in
				// all. Only the same id is skipped, so a wrong answer may share its chn text.
				if (answers.size() < 4 && !s(o.get("id")).equals(id)) {
					answers.add(m("answer", o.get("chn"), "right", "0"));
				}
			}
			Collections.shuffle(answers);
			Map<String, Object> m = pick(w, "word", "symbol", "exp", "exp_chn", "chn", "pron");
			// p is the percent mastered. Example: 10 words with 4 left give 6 × 100 / 10 = 60.
			// times shows the current streak, capped at 2.
			m.putAll(m("word_id", id, "p", (ids.size() - left.size()) * 100 / ids.size(), "times",
					Math.min(2, rights(pr).getOrDefault(id, 0)), "image", "", "content", w.get("word"), "answers", answers));
			return m;
		});

		// ---------- nce4oral / nce4dialogue ----------
		on("nce4oral/download", r -> download("orals", r));
		on("nce4dialogue/download", r -> download("dialogues", r));
		on("nce4oral/upload", r -> {
			User u = r.user();
			// Stores the uploaded mp3 through store and keeps its result with the recite and
			// section ids.
			orals.add(m("user_id", u.id, "recite_id", r.p("recite_id"), "section_id", r.p("section_id"), "mp3", store(r.file("mp3"), "mp3"),
					"created", now()));
			return "上传成功";
		});
	}

	/** 音频和字幕的地址与字节数 (app 只在文件长度一致时显示) */
	static Object download(String kind, Req r) {
		// Looks up the row by id in the named data table, orals or dialogues. The sizes come from
		// size on each file name.
		Map<String, Object> x = find(rows(kind), "id", r.p("id"), "练习");
		return m("mp3", x.get("mp3"), "lrc", x.get("lrc"), "mp3size", size(s(x.get("mp3"))), "lrcsize", size(s(x.get("lrc"))));
	}

	/** 助教回答过: 留言人 (账号或数据里的名字) 是 "助教" */
	static String reply(Map<String, Object> q) {
		for (Map<String, Object> c : list(q.get("comments"))) {
			User a = Users.byId(c.get("user_id"));
			// A follow-up counts as an answer when its author's name is "助教". The name comes from
			// the account if one exists, else from the entry's own username.
			if ("助教".equals(a == null ? c.get("username") : a.username)) {
				return "1";
			}
		}
		return "0";
	}

	/** 班级讨论里的话题或评论 */
	static Map<String, Object> post(String clazzId, String id) {
		// Checks each topic of the clazz, then its direct comments. The first id match wins.
		// Second-level replies are never matched, so they cannot be praised or commented on.
		for (Map<String, Object> t : topicsOf(clazzId)) {
			if (s(t.get("id")).equals(id)) {
				return t;
			}
			Map<String, Object> c = findOr(list(t.get("comments")), "id", id);
			if (c != null) {
				return c;
			}
		}
		throw fail("内容不存在");
	}
}

/*
 * Sends requests through ReqInternet's asynchronous posts and checks the replies with
 * StringManager and JsonUtil. Each call's callback fills a two-slot box, body first and then flag.
 * await pumps the main looper until the flag arrives or 15 seconds pass. register chains sendcode,
 * checkcode and reg, taking the code from the sendcode message. Each test uses a fresh random
 * mobile so its accounts do not collide with existing ones.
 */
package core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.evvivel.nce.testhost.AppTestRunner;

/**
 * The transport rules the app relies on, through its own core.module.ReqInternet against the backend replacement
 * (started by AppTestRunner): tolerant form bodies, every key a JsonUtil reader requires, readable errors, and an
 * upload stored and served back.
 */
@RunWith(AppTestRunner.class)
public class TransportTest {
	private static final String API = "https://api.learnapp.example/";

	/** Runs a ReqInternet call and idles the main looper until its callback has run; returns the body. */
	private static String await(Object[] box) throws Exception {
		// The callback comes through the main looper, so the loop idles it on every pass. A box[0]
		// still null after the deadline fails the flag check.
		long end = System.currentTimeMillis() + 15000;
		while (box[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("transport flag", 2, box[0]);
		return (String) box[1];
	}

	private static String post(String url, String param) throws Exception {
		Object[] box = new Object[2];
		ReqInternet.doPost(url, param, (flag, u, body) -> {
			// The body is stored before the flag because await stops as soon as box[0] is set.
			box[1] = body;
			box[0] = flag;
		});
		return await(box);
	}

	private static Map<String, String> reply(String body) {
		return StringManager.getListMapByJson(body).get(0);
	}

	/** Registers a new account (sendcode, checkcode, reg) and returns the login reply. */
	private static String register(String mobile, String passwd) throws Exception {
		// The key is written with a space before "=", which the form reader must still accept as
		// mobile.
		String sent = reply(post(API + "nce4user/sendcode", "mobile =" + mobile)).get("msg");
		// The code is the last four characters of the sendcode message.
		String code = sent.substring(sent.length() - 4);
		assertEquals("200", reply(post(API + "nce4user/checkcode", "mobile=" + mobile + "&code=" + code)).get("code"));
		return post(API + "nce4user/reg", "mobile=" + mobile + "&passwd=" + passwd + "&push_id=null&channel=");
	}

	private static String mobile() {
		// nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
		// the number always has 11 digits.
		return "139" + (10000000 + new Random().nextInt(89999999));
	}

	@Test
	public void formBodiesAreReadTolerantly() throws Exception {
		String mobile = mobile();
		// the value is URL-decoded by the app and sent raw, the empty channel is dropped, push_id is the text null
		String login = register(mobile, "pw%20x");
		Map<String, String> user = JsonUtil.login(login, 1);
		assertNotNull("every login key", user);
		Map<String, String> wrong = reply(post(API + "nce4user/login", "uname=" + mobile + "&passwd=pw"));
		assertEquals("400", wrong.get("code"));
		assertEquals("密码错误", wrong.get("msg"));
		String auth = JsonUtil.login(post(API + "nce4user/login", "uname=" + mobile + "&passwd=pw x&push_id=null"), 1).get("auth_code");
		List<Map<String, String>> byAuth = JsonUtil.getByAuth(post(API + "nce4user/getbyauth", "auth=" + auth));
		// substring(7) of the 11-digit mobile is its last four digits, which the default username
		// carries.
		assertTrue(byAuth.get(0).get("username").startsWith("学员" + mobile.substring(7)));
		// the map form keeps empty values and null texts: a plain post, not a reply
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("auth", auth);
		map.put("talk_id", "1");
		map.put("reply_id", "");
		map.put("parent_id", "null");
		map.put("text", "Good morning");
		Object[] box = new Object[2];
		// The map overload keeps the empty reply_id and the "null" text of parent_id in the body.
		ReqInternet.doPost("https://api.nce-talk.example/nce4talk/commit1", map, (flag, u, body) -> {
			box[1] = body;
			box[0] = flag;
		});
		// The commit reply wraps its object in msg, so msg is parsed a second time.
		Map<String, String> commit = reply(StringManager.getListMapByJson(await(box)).get(0).get("msg"));
		assertTrue(commit.containsKey("daycount") && commit.containsKey("total") && commit.containsKey("id"));
		// The text "null" as auth is no session, so checkin answers 401.
		assertEquals("401", reply(post(API + "nce4user/checkin", "auth=null")).get("code"));
	}

	@Test
	public void repliesCarryTheKeysTheReadersRequire() throws Exception {
		assertEquals("0", JsonUtil.updateIndex(post(API + "nce4update/index", "ver=1.0"), null).get("status"));
		assertEquals("200", JsonUtil.COURSEINFO(post(API + "nce4course/info", "id=2")).get("code"));
		assertNotNull(JsonUtil.bank(post(API + "nce4bill/bank", "")).get(0).get("name"));
		Map<String, String> home = reply(reply(post(API + "nce4index/home", "platform=android")).get("msg"));
		assertTrue(home.containsKey("rotate") && home.containsKey("act") && home.containsKey("casts"));
		Map<String, String> missing = reply(post(API + "nce4course/info", "id=999"));
		assertEquals("课程不存在", missing.get("msg"));
	}

	@Test
	public void uploadIsStoredAndServedBack() throws Exception {
		String auth = JsonUtil.login(register(mobile(), "pw"), 1).get("auth_code");
		File png = File.createTempFile("avatar", ".png");
		// The PNG signature includes 0x89, above ASCII, so a body altered by a text encoding would
		// not match on the way back.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
		Files.write(png.toPath(), bytes);
		Object[] box = new Object[2];
		ReqInternet.doPost(API + "nce4user/avatar", "auth=" + auth, png, "avatar", (flag, u, body) -> {
			box[1] = body;
			box[0] = flag;
		});
		String body = await(box);
		assertTrue("ASCII reply", body.chars().allMatch(c -> c < 128));
		String url = reply(reply(body).get("msg")).get("avatar");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		// ISO-8859-1 maps each byte to exactly one char, so comparing the strings compares the
		// bytes.
		assertEquals(new String(bytes, "ISO-8859-1"), out.toString("ISO-8859-1"));
		Map<String, String> me = JsonUtil.getByAuth(post(API + "nce4user/getbyauth", "auth=" + auth)).get(0);
		// getbyauth must report the same avatar URL that the upload reply gave.
		assertEquals(url, me.get("avatar"));
	}
}

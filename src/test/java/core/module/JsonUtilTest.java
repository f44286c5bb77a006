/*
 * Checks JsonUtil.login against a fixed reply whose %s slot optionally holds need_bind. Numbers
 * come back as strings and the nested checkinfo fields sit flat in the map. With 1 as the second
 * argument, need_bind is not read, and with 2 it is required.
 */
package core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.evvivel.nce.testhost.AppTestRunner;

/** The login reply reader: every key is required; need_bind only when stats is not 1. */
@RunWith(AppTestRunner.class)
public class JsonUtilTest {
	private static final String LOGIN = "{\"code\":200,\"msg\":{\"auth_code\":\"a1\",\"username\":\"ann\",\"star\":3,"
			+ "\"score\":\"10\",\"avatar\":\"\",\"snumber\":\"s1\",%s\"checkinfo\":{\"checked\":\"1\",\"daycount\":\"4\"}}}";

	@Test
	public void loginNeedsEveryKeyAndNeedBindOnlyWhenAsked() {
		Map<String, String> m = JsonUtil.login(String.format(LOGIN, "\"need_bind\":\"0\","), 2);
		assertEquals("a1", m.get("auth_code"));
		assertEquals("3", m.get("star"));
		assertEquals("4", m.get("daycount"));
		assertEquals("0", m.get("need_bind"));
		Map<String, String> noBind = JsonUtil.login(String.format(LOGIN, ""), 1);
		assertFalse(noBind.containsKey("need_bind"));
		// With 2 and no need_bind in the reply, the whole result is null rather than a map lacking
		// that key.
		assertNull(JsonUtil.login(String.format(LOGIN, ""), 2));
	}
}

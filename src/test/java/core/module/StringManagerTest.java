package core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.evvivel.nce.testhost.AppTestRunner;

/** The reply parser every job goes through: msg is parsed a second time with getListMapByJson. */
@RunWith(AppTestRunner.class)
public class StringManagerTest {
	@Test
	public void parsesArraysObjectsAndOddInput() {
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson("[{\"a\":[1],\"b\":null},{\"c\":\"x\"}]");
		assertEquals(2, list.size());
		assertEquals("[1]", list.get(0).get("a"));
		assertEquals("null", list.get(0).get("b"));
		assertEquals("x", list.get(1).get("c"));
		// one object is wrapped as a one-element list
		assertEquals("2", StringManager.getListMapByJson("{\"a\":2}").get(0).get("a"));
		// elements that are not objects stand under the empty key
		assertEquals("1", StringManager.getListMapByJson("[1,{\"a\":2}]").get(0).get(""));
		assertTrue(StringManager.getListMapByJson(null).isEmpty());
		assertTrue(StringManager.getListMapByJson("").isEmpty());
		assertTrue(StringManager.getListMapByJson("not json").isEmpty());
	}
}

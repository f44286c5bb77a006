/*
 * Checks the static size, date and text helpers of Tools. The xhdpi qualifier fixes the display
 * density at 2, so each dp value doubles in pixels.
 */
package core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.AppTestRunner;

/** Tools' size and date helpers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ToolsTest {

	@Test
	public void sizesScaleWithDensityAndRoundToNearestPixel() {
		Context context = RuntimeEnvironment.getApplication();
		// 2.5 × 2 = 5 px and 12.5 × 2 = 25 px.
		assertEquals(5, Tools.dp2px(context, 2.5f));
		assertEquals(25, Tools.dp2px(context, 12.5f));
		// The dimension comes back already scaled, as 30 px at density 2.
		assertEquals(30, Tools.getDimen(context, R.dimen.dp_15));
	}

	@Test
	public void weekDaysRunMondayOneToSundaySeven() {
		// 2024-9-1 is a Sunday and 2025-12-1 a Monday; month and day without leading zeros are
		// accepted.
		assertEquals(7, Tools.dayForWeek("2024-9-1"));
		assertEquals(1, Tools.dayForWeek("2025-12-1"));
	}

	@Test
	public void daysInMonthFollowLeapYears() {
		assertEquals(29, Tools.getDaysInMonth(2, 2024));
		// 2100 is divisible by 100 but not by 400, so it is not a leap year.
		assertEquals(28, Tools.getDaysInMonth(2, 2100));
		assertEquals(30, Tools.getDaysInMonth(4, 2023));
		assertEquals(31, Tools.getDaysInMonth(12, 2023));
	}

	@Test
	public void currentTimeIsNowMovedByOffset() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		assertEquals(f.format(new Date(now)), Tools.getCurrentTime("yyyy-MM-dd", 0L));
		// The offset is in milliseconds and is added to now: 86400000 ms is one day, so this
		// formats the date three days ahead.
		assertEquals(f.format(new Date(now + 86400000L * 3)), Tools.getCurrentTime("yyyy-MM-dd", 86400000L * 3));
	}

	@Test
	public void emojiFoundOutsidePlainText() {
		assertFalse(Tools.containsEmoji("Hello, 你好!"));
		assertTrue(Tools.containsEmoji("ok \uD83D\uDE00"));
		assertTrue(Tools.containsEmoji("\u2600"));
	}
}

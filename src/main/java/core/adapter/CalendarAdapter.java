package core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 签到日历: one cell per entry of the month list (0 = blank cell before the 1st, otherwise the day
 * of month). Days the user checked in on get the check-in mark; today is coloured, and marked too
 * once checked ("checked" not "0").
 */
public class CalendarAdapter extends ListDataAdapter<Integer> {

	private Set<Integer> checkedDays = new HashSet<Integer>();
	private boolean isNowMonth;
	private int day_c;
	private boolean todayChecked;

	@SuppressWarnings("unchecked")
	public CalendarAdapter(Context context, ArrayList listDays, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c, List listMouthforDays, int nowMonth, int nowYear, String checked) {
		super(context, listMouthforDays, R.layout.calendar_item);
		for (Object day : listDays) {
			checkedDays.add(Integer.parseInt(String.valueOf(day).trim()));
		}
		this.isNowMonth = year_c == nowYear && month_c == nowMonth;
		this.day_c = day_c;
		this.todayChecked = !"0".equals(checked);
	}

	@Override
	protected void bindView(View convertView, Integer item, int position) {
		TextView tv = (TextView) convertView.findViewById(R.id.calendar_item_tv);
		int day = item;
		tv.setBackgroundResource(0);
		tv.setTextColor(0xff333333);
		if (day == 0) {
			tv.setText("");
			return;
		}
		tv.setText(String.valueOf(day));
		boolean isToday = isNowMonth && day == day_c;
		if (checkedDays.contains(day) || (isToday && todayChecked)) {
			// 已签到
			tv.setBackgroundResource(R.drawable.bg_round_green_22d3b6_checkin);
			tv.setTextColor(0xffffffff);
		} else if (isToday) {
			tv.setTextColor(0xff22d3b6);
		}
	}
}

package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Set<Integer> checkedDays = new HashSet<Integer>();
	private List monthDays;
	private boolean isNowMonth;
	private int day_c;
	private boolean todayChecked;

	public CalendarAdapter(Context context, ArrayList listDays, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c, List listMouthforDays, int nowMonth, int nowYear, String checked) {
		this.context = context;
		for (Object day : listDays) {
			checkedDays.add(Integer.parseInt(String.valueOf(day).trim()));
		}
		this.monthDays = listMouthforDays;
		this.isNowMonth = year_c == nowYear && month_c == nowMonth;
		this.day_c = day_c;
		this.todayChecked = !"0".equals(checked);
	}

	@Override
	public int getCount() {
		return monthDays.size();
	}

	@Override
	public Object getItem(int position) {
		return monthDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.calendar_item_tv);
		int day = (Integer) monthDays.get(position);
		tv.setBackgroundResource(0);
		tv.setTextColor(0xff333333);
		if (day == 0) {
			tv.setText("");
			return convertView;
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
		return convertView;
	}
}

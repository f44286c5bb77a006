/*
 * Shows a class's study outline as an expandable list of sections that each hold units, and opens
 * a unit's screen when it is tapped. The sections JSON is cached under the endpoint address plus
 * the request parameters. onCreate draws from the cache first, then requests fresh data, and
 * redraws and re-caches only when the returned text differs from the cached text. group and child
 * are the lists the adapter was built with, so doLoadView refills them in place. When isBegin is
 * "0", the header shows the start time and a tap on any unit only shows a toast.
 */
package activity.curriculum;

import activity.livelesson.LiveLessonByClassLessonActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.CacheUtils;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyContents extends AllActivity {

	private ExpandableListView expandableListView;
	private StudyAdapter adapter;
	private List<Map<String, String>> group;
	private List<List<Map<String, String>>> child;
	private String clazz_id;
	private TextView topTitle;
	private String isBegin;
	private String title;
	private String beginTime;
	/**
	 * Built once in onCreate and used both in the cache key and as the request body, so the cached
	 * entry always matches the request made.
	 */
	private String param;
	/**
	 * Holds the cached msg text so getInfo can skip a redraw when the server returns the same
	 * text.
	 */
	private String cacheMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("学习目录", 2, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_study_contents);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("clazz_id")) {
				this.clazz_id = extras.getString("clazz_id");
			}
			if (extras.containsKey("isBegin")) {
				this.isBegin = extras.getString("isBegin");
			}
			if (extras.containsKey("title")) {
				this.title = extras.getString("title");
			}
			if (extras.containsKey("beginTime")) {
				beginTime = extras.getString("beginTime");
			}
		}
		// Must run before the cache is drawn, since doLoadView uses the adapter; it also reads
		// isBegin and beginTime, which are set above.
		initView();
		param = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id;
		cacheMsg = CacheUtils.getString(this, "https://api.courseapp.example/nce4clazz/sections"
				+ param);
		// Drawing the cached outline before the request keeps the screen from staying empty while
		// waiting.
		if (cacheMsg != null && !TextUtils.isEmpty(cacheMsg)) {
			ArrayList<Map<String, String>> msgList = StringManager
					.getListMapByJson(cacheMsg);
			if (msgList.size() > 0) {
				doLoadView(msgList);
			}
		}
		getInfo();
	}

	private void initView() {
		expandableListView = (ExpandableListView) this
				.findViewById(R.id.expandablelistview);
		topTitle = (TextView) findViewById(R.id.top_title);
		group = new ArrayList<Map<String, String>>();
		child = new ArrayList<List<Map<String, String>>>();
		if ("0".equals(isBegin))
			topTitle.setText("课程还未开始,开始时间:" + beginTime);
		// Group rows bind "title" to top_tv and child rows bind "title" to lesson_tv; the adapter
		// keeps these same group and child list objects.
		adapter = new StudyAdapter(this, group,
				R.layout.activity_curriculum_study_contents_item,
				new String[] { "title" }, new int[] { R.id.top_tv }, child,
				R.layout.studycontent_item_adapter_item,
				new String[] { "title" }, new int[] { R.id.lesson_tv }, isBegin);
		expandableListView.setAdapter(adapter);
	}

	private void getInfo() {
		String url = "https://api.courseapp.example/nce4clazz/sections";
		ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ArrayList<Map<String, String>> listMapByJson = StringManager
							.getListMapByJson(returnObj);
					if (listMapByJson.size() > 0) {
						Map<String, String> map = listMapByJson.get(0);
						if ("200".equals(map.get("code"))) {
							// The "" prefix turns a missing msg into the text "null", so equals
							// below cannot throw.
							String msg = "" + map.get("msg");
							// Same text as the cache: the redraw is skipped, and the progress bar
							// is hidden here because the return skips the hide at the end.
							if(msg.equals(cacheMsg)){
								progressBar.setVisibility(View.GONE);
								return;
							}
							ArrayList<Map<String, String>> msgList = StringManager
									.getListMapByJson(msg);
							if (msgList.size() > 0) {
								// The cache is written only when msg parses to at least one
								// section, so an empty result never replaces it.
								CacheUtils
										.putString(
												StudyContents.this,
												"https://api.courseapp.example/nce4clazz/sections"
														+ param, msg);
								doLoadView(msgList);
							}
						} else {
							Toast.makeText(StudyContents.this, map.get("msg"),
									0).show();
						}
					}
				} else {
					Toast.makeText(StudyContents.this, returnObj.toString(), 0)
							.show();
				}
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each entry becomes a group, and its "units" string is parsed into that group's child list,
	 * so group i and child i stay aligned. For example, two sections with 3 and 5 units give two
	 * groups with child lists of 3 and 5. Every group is expanded after the adapter is notified.
	 */
	private void doLoadView(ArrayList<Map<String, String>> msgList) {
		// 替换缓存中已加载的数据
		group.clear();
		child.clear();
		for (int i = 0; i < msgList.size(); i++) {
			Map<String, String> map = msgList.get(i);
			group.add(map);
			String units = map.get("units");
			ArrayList<Map<String, String>> list = StringManager
					.getListMapByJson(units);
			child.add(list);
		}
		adapter.notifyDataSetChanged();
		for (int i = 0; i < group.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * Keeps its own references to the data lists so the overrides can read the raw maps behind
	 * each row after the superclass binds the titles.
	 */
	private class StudyAdapter extends SimpleExpandableListAdapter {

		private Context mContext;
		private List<? extends Map<String, ?>> groupData;
		private List<? extends List<? extends Map<String, ?>>> childData;
		private String isBegin;

		public StudyAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo,
				String isBegin) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			this.mContext = context;
			this.groupData = groupData;
			this.childData = childData;
			this.isBegin = isBegin;

		}

		/**
		 * After the superclass binds the title, this sets the finish icon and text colour, hides
		 * the divider on the last child, and routes taps by item_type.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);
			final List<? extends Map<String, ?>> list = childData
					.get(groupPosition);
			final Map<String, ?> map = list.get(childPosition);
			// 判断是否完成
			ImageView study_ok = (ImageView) view.findViewById(R.id.study_ok);
			TextView lesson_tv = (TextView) view.findViewById(R.id.lesson_tv);
			View child_line = (View) view.findViewById(R.id.child_line);
			final String itemType = (String) map.get("item_type");
			if (map.containsKey("is_finish")) {
				String is_finish = (String) map.get("is_finish");
				// Unfinished items of types 0, 1, 4 and 9, the ones that open a screen below, get
				// the darker grey and other types the lighter one; finished items always use the
				// darker grey.
				if ("0".equals(is_finish)) {// 未完成
					// item_type must be a numeric string here, or parseInt throws.
					switch (Integer.parseInt(itemType)) {
					case 0:
					case 1:
					case 4:
					case 9:
						lesson_tv.setTextColor(Color.parseColor("#909090"));
						break;
					default:
						lesson_tv.setTextColor(Color.parseColor("#c7c7c7"));
						break;
					}
					study_ok.setImageResource(R.drawable.study_contents_item_item_no);
				} else {
					study_ok.setImageResource(R.drawable.study_contents_item_item_yes);
					lesson_tv.setTextColor(Color.parseColor("#909090"));
				}
			}
			// 判断是否为最后一个
			if (isLastChild) {
				child_line.setVisibility(View.INVISIBLE);
			} else {
				child_line.setVisibility(View.VISIBLE);
			}
			final String itemId = (String) map.get("item_id");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The not-started check comes first, so no unit of any type opens before the
					// class begins.
					if ("0".equals(isBegin)) {// 课程还未开始
						Toast.makeText(mContext,
								"课程还未开始,开始时间:" + beginTime,
								Toast.LENGTH_SHORT).show();
					} else if ("0".equals(itemType)) {// 视频
						Intent intent = new Intent(StudyContents.this,
								VideoPlayForClassLessonFullScreenActivity.class);
						intent.putExtra("video_id", itemId);
						intent.putExtra("clazz_id", clazz_id);
						intent.putExtra("title", (String) map.get("dtitle"));
						intent.putExtra("vtitle", title);
						intent.putExtra("su_id", (String) map.get("su_id"));
						intent.putExtra(
								"section_id",
								(String) groupData.get(groupPosition).get(
										"section_id"));
						startActivity(intent);
					} else if ("4".equals(itemType)) {// 单元
						Intent intent = new Intent(StudyContents.this,
								PreviewUnitActivity.class);
						intent.putExtra("video_id", itemId);
						intent.putExtra("clazz_id", clazz_id);
						intent.putExtra("title", (String) map.get("dtitle"));
						intent.putExtra("vtitle", title);
						intent.putExtra("su_id", (String) map.get("su_id"));
						intent.putExtra(
								"section_id",
								(String) groupData.get(groupPosition).get(
										"section_id"));
						startActivity(intent);
					} else if ("1".equals(itemType)) {//跳转单词跟读
						Intent intent = new Intent(StudyContents.this,
								WordPractice.class);
						intent.putExtra("clazz_id", clazz_id);
						intent.putExtra("title", (String) map.get("dtitle"));
						intent.putExtra("su_id", (String) map.get("su_id"));
						intent.putExtra(
								"section_id",
								(String) groupData.get(groupPosition).get(
										"section_id"));
						startActivity(intent);
					} else if ("9".equals(itemType)) {//直播
						Intent intent = new Intent(StudyContents.this,
								LiveLessonByClassLessonActivity.class);
						intent.putExtra("video_id", itemId);
						intent.putExtra("clazz_id", clazz_id);
						intent.putExtra("title", (String) map.get("dtitle"));
						intent.putExtra("vtitle", title);
						intent.putExtra("su_id", (String) map.get("su_id"));
						intent.putExtra(
								"section_id",
								(String) groupData.get(groupPosition).get(
										"section_id"));
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "暂请登录www.courseapp.example学习",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return view;
		}

		/**
		 * Sets the section's finish icon from is_finish, and the arrow icon and top line from
		 * whether the group is expanded.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = super.getGroupView(groupPosition, isExpanded,
					convertView, parent);
			Map<String, ?> groupMap = groupData.get(groupPosition);
			ImageView topIv = (ImageView) view.findViewById(R.id.top_iv);
			ImageView top_iv_visible = (ImageView) view
					.findViewById(R.id.top_iv_visible);
			View top_line = (View) view.findViewById(R.id.top_line);
			if (groupMap.containsKey("is_finish")) {
				String isFinish = (String) groupMap.get("is_finish");
				if ("0".equals(isFinish)) {
					topIv.setImageResource(R.drawable.study_contents_item_top_no);
				} else {
					topIv.setImageResource(R.drawable.study_contents_item_top_yes);
				}
			}
			// 判断group是否展开
			if (isExpanded) {
				top_iv_visible
						.setImageResource(R.drawable.study_contents_item_top_visible);
				top_line.setVisibility(View.VISIBLE);
			} else {
				top_iv_visible
						.setImageResource(R.drawable.study_contents_item_top_gone);
				top_line.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}

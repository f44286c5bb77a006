/*
 * Shows a class's section catalogue as an expandable list, where each group is a section and each
 * child a lesson, and reports the chosen lesson's video through GetVideoCallBack. onCreatView
 * inflates the view, then initView builds the adapter and calls getInfo. The POST callback of
 * getInfo hands the sections to doLoadView, which fills the group and child lists. The adapter
 * keeps references to those same lists and stores each lesson's selection in its "select" value,
 * which doSelectItem and clearSelect rewrite before redrawing.
 */
package activity.curriculum.viewone;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayForClassLessonItemView {
	private AllActivity act;
	private int type;
	/**
	 * Set true once initView has run.
	 */
	public boolean isLoadOver;
	private View view;
	private ExpandableListView expandableListView;
	public VideoPlayForClassLessonItemAdapter adapter;
	private List<Map<String, String>> group;
	private List<List<Map<String, String>>> child;
	private GetVideoCallBack getVideoCallBack;
	private String clazz_id;

	public VideoPlayForClassLessonItemView(AllActivity act, int type,
			String clazz_id) {
		this.act = act;
		this.type = type;
		this.clazz_id = clazz_id;
	}

	public View onCreatView() {
		view = View.inflate(act, R.layout.videoplay_for_classlesson_item, null);
		isLoadOver = false;
		return view;
	}

	public void initView() {
		isLoadOver = true;
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.expandablelistview);
		group = new ArrayList<Map<String, String>>();
		child = new ArrayList<List<Map<String, String>>>();
		adapter = new VideoPlayForClassLessonItemAdapter(act, group,
				R.layout.videoplay_for_classlesson_item_group,
				new String[] { "title" }, new int[] { R.id.title }, child,
				R.layout.videoplay_for_classlesson_item_child, new String[] {
						"title" }, new int[] { R.id.lesson_title });

		expandableListView.setAdapter(adapter);
		getInfo();
	}

	/**
	 * 获取目录数据
	 */
	public void getInfo() {
		// Shown before the request; the callback hides it again on every path, including errors.
		act.progressBar.setVisibility(View.VISIBLE);
		String param = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&clazz_id=" + clazz_id + "&try=" + type;
		ReqInternet.doPost("https://napi.courses.example/nce4clazz/trysection",
				param, new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								// The msg of a "200" response is itself a JSON list of sections;
								// an empty list adds nothing.
								if ("200".equals(map.get("code"))) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager
											.getListMapByJson(msg);
									if (msgList.size() > 0) {
										doLoadView(msgList);
									}
								} else {
									Toast.makeText(act, map.get("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(act, returnObj.toString(),
									Toast.LENGTH_SHORT).show();
						}
						// Runs after every branch, so the spinner is hidden whether or not the
						// load succeeded.
						act.progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Each section map becomes a group and its parsed units become that group's children, in the
	 * same order, so group i matches child i. Results are appended to the existing lists.
	 */
	private void doLoadView(ArrayList<Map<String, String>> msgList) {
		for (int i = 0; i < msgList.size(); i++) {
			Map<String, String> map = msgList.get(i);
			group.add(map);
			String units = map.get("units");
			ArrayList<Map<String, String>> unitsList = StringManager
					.getListMapByJson(units);

			for (int j = 0; j < unitsList.size(); j++) {
				// Every lesson starts unselected; the adapter highlights a row only when this
				// value is "1".
				unitsList.get(j).put("select", "0");
			}

			child.add(unitsList);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 适配器
	 */
	public class VideoPlayForClassLessonItemAdapter extends
			SimpleExpandableListAdapter {

		private Context context;
		private List<Map<String, String>> group;
		private List<List<Map<String, String>>> child;

		public VideoPlayForClassLessonItemAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			this.context = context;
			// The casts keep the same list objects the outer class fills, so additions from
			// doLoadView and changes to "select" are visible here.
			group = (List<Map<String, String>>) groupData;
			child = (List<List<Map<String, String>>>) childData;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = super.getGroupView(groupPosition, isExpanded,
					convertView, parent);
			// Any collapsed group is expanded while it is being drawn, so groups always show their
			// lessons.
			if (!isExpanded) {
				expandableListView.expandGroup(groupPosition);
			}
			return view;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);

			List<Map<String, String>> maps = child.get(groupPosition);
			Map<String, String> map = maps.get(childPosition);
			TextView lesson_title = (TextView) view
					.findViewById(R.id.lesson_title);
			final TextView lestening_test = (TextView) view
					.findViewById(R.id.lestening_test);
			final ImageView iv_play = (ImageView) view
					.findViewById(R.id.iv_play);

			// A value of "0" greys the title and hides the test label and play icon; any other
			// value shows them.
			final String is_free = map.get("is_free");
			if ("0".equals(is_free)) {
				lesson_title.setTextColor(Color.parseColor("#c7c7c7"));
				lestening_test.setVisibility(View.INVISIBLE);
				iv_play.setVisibility(View.INVISIBLE);
			} else {
				lesson_title.setTextColor(Color.parseColor("#505050"));
				lestening_test.setVisibility(View.VISIBLE);
				iv_play.setVisibility(View.VISIBLE);
			}

			// Applied after the free check, so the selected lesson's colour overrides the normal
			// one.
			if (map.containsKey("select")) {
				String select = map.get("select");
				if ("1".equals(select)) {
					lesson_title.setTextColor(Color.parseColor("#22D3B6"));
				}
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a value of exactly "1" selects the lesson; anything else shows the
					// purchase toast.
					if ("1".equals(is_free)) {
						doSelectItem(groupPosition, childPosition);
					} else {
						Toast.makeText(act, "请购买后观看", Toast.LENGTH_SHORT).show();
					}

				}

			});

			return view;
		}

		/**
		 * Marks one lesson as "1" and every other lesson in every group as "0", then redraws.
		 * Example: tapping child 2 of group 1 sets that map to "1", resets all the others and, if
		 * a callback is set, passes it that lesson's "video" value.
		 */
		private void doSelectItem(int groupPosition, int childPosition) {

			for (int i = 0; i < child.size(); i++) {
				if (i == groupPosition) {
					List<Map<String, String>> maps = child.get(i);
					for (int j = 0; j < maps.size(); j++) {
						if (j == childPosition) {
							maps.get(j).put("select", "1");
							if (getVideoCallBack != null) {
								getVideoCallBack.getUrl(maps.get(j)
										.get("video"));
							}
						} else {
							maps.get(j).put("select", "0");
						}
					}

				} else {
					List<Map<String, String>> maps = child.get(i);
					for (int j = 0; j < maps.size(); j++) {
						maps.get(j).put("select", "0");
					}
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Only delegates to the parent class.
		 */
		@Override
		public int getGroupCount() {
			return super.getGroupCount();
		}

		/**
		 * Resets every lesson in all groups to "0" and redraws, leaving no row highlighted.
		 */
		public void clearSelect() {
			for (int i = 0; i < child.size(); i++) {
				List<Map<String, String>> maps = child.get(i);
				for (int j = 0; j < maps.size(); j++) {
					maps.get(j).put("select", "0");
				}
			}

			notifyDataSetChanged();
		}

	}

	/**
	 * May be set at any time; selections made while it is null pass no url.
	 */
	public void setVideoCallBack(GetVideoCallBack getVideoCallBack) {
		this.getVideoCallBack = getVideoCallBack;
	}

	/**
	 * Receives the "video" value of the lesson the user selects.
	 */
	public interface GetVideoCallBack {
		/**
		 * 获取url
		 */
		void getUrl(String url);

	}

}

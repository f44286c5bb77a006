/*
 * Builds and drives a filterable, paged course list for a host AllActivity, which owns the
 * progress bar that this code toggles. Callers must run onCreateView to inflate the view and reset
 * paging, then init, which wires the list, filter header and loader before fetching page one.
 * Three rows of filter options set cate, price and order, and any change calls doRefresh, which
 * reloads from page one through getOrderData. The filter header moves between the list's header
 * container and a pinned bar at the top, while a one-line summary bar shows the current choices.
 * Tapping a course opens a screen chosen by its is_live value.
 */
package activity.curriculum;

import activity.live.LiveLessonDetailNewActivity;
import activity.my.MyCourseGridActivity;
import activity.read.view.ReadRankContinuous;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveLesson {

	private View view;
	private DownRefreshList oneListId;
	private LinearLayout ll_select;
	private LinearLayout get_select_view;
	private TextView select_tv;

	private View headView;
	private RelativeLayout select_one;
	private RelativeLayout select_two;
	private RelativeLayout select_three;

	public LoadManager loadManager;
	/**
	 * Guards initLd so the loader is attached to the list once per onCreateView.
	 */
	public boolean loadOver = false;
	private RelativeLayout hint;

	private NewLessonAdapter adapter;
	private List<Map<String, String>> listData;

	private AllActivity mact;

	/**
	 * currentPageTabNew is the page last requested; everyPageTabNew is the page size, learned from
	 * the first response that returns rows.
	 */
	private int currentPageTabNew = 0;
	private int everyPageTabNew = 0;

	private LinearLayout layout;

	/**
	 * Indexes of the selected child in each filter row, sent as request parameters; all start at
	 * the first option.
	 */
	int cate = 0;
	int price = 0;
	int order = 0;

	public LiveLesson(AllActivity act) {
		mact = act;
	}

	public View onCreateView( ) {
		view = LayoutInflater.from(mact).inflate(R.layout.curriculum_one, null);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		loadManager = new LoadManager(mact);
		loadOver = false;
		return view;
	}

	public void init( ) {
		oneListId = (DownRefreshList) view.findViewById(R.id.oneListId);
		layout = new LinearLayout(mact);
		AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParam);
		layout.setOrientation(LinearLayout.VERTICAL);
		oneListId.addHeaderView(layout);
		// If the filter header is pinned (layout empty, ll_select holding it), a touch on the list
		// moves it back into the list header and shows the summary bar. Returning false leaves the
		// touch for the list to scroll or refresh. ll_select is looked up below, before any touch
		// can arrive.
		oneListId.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (layout.getChildCount() == 0 && ll_select.getChildCount() == 1) {
					ll_select.removeAllViews();
					layout.addView(headView);
					ll_select.setVisibility(View.GONE);
					get_select_view.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		get_select_view = (LinearLayout) view.findViewById(R.id.get_select_view);
		select_tv = (TextView) view.findViewById(R.id.select_tv);
		ll_select = (LinearLayout) view.findViewById(R.id.ll_select);

		listData = new ArrayList<Map<String, String>>();
		adapter = new NewLessonAdapter(listData, mact);
		hint = (RelativeLayout) view.findViewById(R.id.hint);
		hint.setVisibility(View.GONE);
		// Needs layout, created above, and select_tv. It must run before initLd and getOrderData,
		// whose callbacks show and hide views that it sets up.
		initHead();
		initLd(0);
		getOrderData(true);
		initListOnClick();
	}

	private void initHead( ) {
		headView = LayoutInflater.from(mact).inflate(R.layout.main_lesson_select, null);
		select_one = (RelativeLayout) headView.findViewById(R.id.select_one);
		select_two = (RelativeLayout) headView.findViewById(R.id.select_two);
		select_three = (RelativeLayout) headView.findViewById(R.id.select_three);

		// Marks the option at each stored index; each row must have more children than that index.
		select_one.getChildAt(cate).setSelected(true);
		select_two.getChildAt(price).setSelected(true);
		select_three.getChildAt(order).setSelected(true);
		setSelectText(select_tv);
		for (int i = 0; i < select_one.getChildCount(); i++) {
			final int m = i;
			// m is copied per iteration so each listener knows its own index. Only a change of
			// index refreshes the list and logs an event with the option's text.
			select_one.getChildAt(m).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					select_one.getChildAt(m).setSelected(true);
					for (int i = 0; i < select_one.getChildCount(); i++) {
						if (i == m) {
							select_one.getChildAt(i).setSelected(true);
						} else {
							select_one.getChildAt(i).setSelected(false);
						}
					}
					if (cate != m) {
						cate = m;
						doRefresh();
						TextView tt = (TextView) select_one.getChildAt(m);
						MobStringId.onEvent(mact, MobStringId.live_lesson_select, "type", tt.getText().toString());
					}
				}
			});
		}

		for (int i = 0; i < select_two.getChildCount(); i++) {
			final int m = i;
			select_two.getChildAt(m).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					select_two.getChildAt(m).setSelected(true);
					for (int i = 0; i < select_two.getChildCount(); i++) {
						if (i == m) {
							select_two.getChildAt(i).setSelected(true);
							// Choosing price option 1 forces order back to option 0 and greys out
							// (#999999) and disables order option 1. Any other price makes that
							// option clickable again with its normal color states. order is reset
							// here, before the price check below.
							if (i == 1) {
								select_three.getChildAt(0).setSelected(true);
								select_three.getChildAt(1).setSelected(false);
								select_three.getChildAt(1).setClickable(false);
								TextView tv = (TextView) select_three.getChildAt(1);
								tv.setTextColor(Color.parseColor("#999999"));
								order = 0;
							} else {
								select_three.getChildAt(1).setClickable(true);
								TextView tv = (TextView) select_three.getChildAt(1);
								tv.setTextColor(mact.getResources().getColorStateList(R.drawable.select_main_lesson_select));
							}
						} else {
							select_two.getChildAt(i).setSelected(false);
						}
					}
					if (price != m) {
						price = m;
						doRefresh();
						TextView tt = (TextView) select_two.getChildAt(m);
						MobStringId.onEvent(mact, MobStringId.live_lesson_select, "type", tt.getText().toString());
					}
				}
			});
		}

		for (int i = 0; i < select_three.getChildCount(); i++) {
			final int m = i;
			select_three.getChildAt(m).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					select_three.getChildAt(m).setSelected(true);
					for (int i = 0; i < select_three.getChildCount(); i++) {
						if (i == m) {
							select_three.getChildAt(i).setSelected(true);
						} else {
							select_three.getChildAt(i).setSelected(false);
						}
					}
					if (order != m) {
						order = m;
						doRefresh();
						TextView tt = (TextView) select_three.getChildAt(m);
						MobStringId.onEvent(mact, MobStringId.live_lesson_select, "type", tt.getText().toString());
					}
				}
			});
		}

		// The header starts inside the list's header container; a click on the summary bar moves
		// it to the pinned bar at the top.
		layout.addView(headView);
		get_select_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				get_select_view.setVisibility(View.GONE);
				layout.removeAllViews();
				ll_select.addView(headView);
				ll_select.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setSelectText(TextView select_tv) {
		TextView t1 = (TextView) select_one.getChildAt(cate);
		TextView t2 = (TextView) select_two.getChildAt(price);
		TextView t3 = (TextView) select_three.getChildAt(order);
		// Joins the selected option texts with a middle dot; options reading A, B and C show
		// A·B·C.
		select_tv.setText(t1.getText().toString() + "·" + t2.getText().toString() + "·" + t3.getText().toString());

	}

	private void initLd(int tabId) {
		if (loadOver == false) {
			System.out.println("mact------------>"+mact.progressBar);
			mact.progressBar.setVisibility(View.VISIBLE);
			// The first listener loads the next page and the second reloads page one. The scroll
			// callback shows the summary bar for states above 1 and hides it otherwise.
			loadManager.setLoading(oneListId, adapter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOrderData(false);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOrderData(true);
				}
			}, new ReadRankContinuous.OnScrollItem() {

				@Override
				public void onitem(int scrollState, int lastItem) {
					if (scrollState > 1) {
						get_select_view.setVisibility(View.VISIBLE);
					} else {
						get_select_view.setVisibility(View.GONE);
					}
				}
			});
			loadOver = true;
		}
	}

	private void doRefresh( ) {
		// If the header is pinned, it returns to the list, both bars are hidden and the list jumps
		// to the top, so new results are seen from the start.
		if (layout.getChildCount() == 0 && ll_select.getChildCount() == 1) {
			ll_select.removeAllViews();
			layout.addView(headView);
			ll_select.setVisibility(View.GONE);
			get_select_view.setVisibility(View.GONE);
			oneListId.setSelection(0);
		}
		setSelectText(select_tv);
		getOrderData(true);
		mact.progressBar.setVisibility(View.VISIBLE);
	}

	private void getOrderData(final boolean isForward) {
		hint.setVisibility(View.GONE);
		// Example: a fresh query with cate 2, price 1 and order 0 sends
		// type=0&cate=2&price=1&order=0&p=1; a load-more after page 1 sends p=2.
		if (isForward) {
			// 如果是重新查询,则当前页归1
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}
		String param = "type=0&cate=" + cate + "&price=" + price + "&order=" + order + "&p=" + currentPageTabNew;
		// Updates the load-more control for the page being requested, with flag 2 and -1 counts,
		// before the reply arrives.
		loadManager.changeMoreBtn("订单", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://api.courses.example/nce4course/list4", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int loadCount = 0;
				if (flag > 1) {
					// 如果成功
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
					if (listMapByJson.size() > 0) {
						Map<String, String> map = listMapByJson.get(0);
						if ("200".equals(map.get("code"))) {
							// Old rows are cleared only once a fresh query succeeds with code 200,
							// so a failed refresh keeps the previous list.
							if (isForward) {
								listData.clear();
							}
							// 如果成功
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if (msgList.size() > 0) {
								loadCount = msgList.size();
								listData.addAll(msgList);
							}
						} else {
							// 服务器异常
							Toast.makeText(mact, map.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					// The empty hint appears only when a reply with a flag above 1 leaves no rows.
					if (listData.size() == 0) {
						hint.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					mact.progressBar.setVisibility(View.GONE);
					if (isForward) {
						// Positions 0 and 1 are the rows the click handler skips as non-data, so
						// this scrolls to the second of them.
						oneListId.setSelection(1);
					}
				} else {
					// 服务器异常
					Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
					mact.progressBar.setVisibility(View.GONE);
				}
				oneListId.setVisibility(View.VISIBLE);
				// Example: if the first page returns 10 rows, the page size becomes and stays 10.
				// A first reply with 0 rows leaves it at 0, so the next reply sets it.
				if (everyPageTabNew == 0) {
					// 如果每页为0,则将其进行赋值
					everyPageTabNew = loadCount;
				}
				// The loader's return value replaces the current page, so the next load-more
				// increments from that value.
				currentPageTabNew = loadManager.changeMoreBtn("订单", flag, everyPageTabNew, loadCount, currentPageTabNew);
				oneListId.onRefreshComplete();
			}
		});
	}

	private void initListOnClick( ) {

		oneListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
				// The first two list positions are headers, so position p maps to listData index p
				// - 2; position 2 is row 0.
				if (arg2 < 2) {
					return;
				}
				if (listData.size() == 0) {
					Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					int type;
					String strId = listData.get(arg2 - 2).get("course_id");
					String stType = listData.get(arg2 - 2).get("is_live");
					// A missing or non-numeric is_live makes parseInt throw NumberFormatException.
					type = Integer.parseInt(stType);
					// is_live 0 opens the course grid with COURSE_TYPE 1 (a discount pack, type "1", its
					// package list); 1 passes the whole row map to the live detail screen; any other
					// value does nothing.
					switch (type) {
					case 0:
						// A type of 1 opens the favorable list with the row passed as data. The
						// break inside the if leaves the switch before the grid intent is built.
						if ("1".equals(listData.get(arg2 - 2).get("type"))) {
							Intent fav = new Intent(mact, activity.live.FavorableLessonListActivity.class);
							fav.putExtra("data", (Serializable) listData.get(arg2 - 2));
							mact.startActivity(fav);
							break;
						}
						Intent it = new Intent(mact, MyCourseGridActivity.class);
						it.putExtra("mapList", (Serializable) listData.get(arg2 - 2));
						Bundle bundle = new Bundle();
						bundle.putInt("COURSE_TYPE", 1);
						it.putExtras(bundle);
						mact.startActivity(it);
						break;
					case 1:
						Intent i = new Intent(mact, LiveLessonDetailNewActivity.class);
						i.putExtra("mapList", (Serializable) listData.get(arg2 - 2));
						mact.startActivity(i);
						break;
					default:
						break;
					}
				}
			}
		});
	}
}

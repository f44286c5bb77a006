/*
 * Activity that lists the user's live lessons, with a drop-down filter by lesson type. initView
 * builds the filter popup, the list and adapter, the footer refresh button and a handler, then
 * asks for page 1 and registers the load-more and reload listeners through load. getUnitList posts
 * auth, page and type; parseInfo unwraps the code/msg reply, and each row is copied into a map for
 * the adapter and appended to listData. Message 2 to mHandler then hides the progress bar and
 * shows or hides the empty panel. Choosing a filter sets type and reloads from page 1, and tapping
 * a row opens the lesson detail screen with that row's map.
 */
package activity.my;

import activity.live.LiveLessonDetailNewActivity;
import activity.my.adapter.MyLivePopAdapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.CurriculumAdapter;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的直播课
 * 
 */
public class MyLiveLesson extends AllActivity implements AdapterView.OnItemClickListener {
	DownRefreshList activity_myLiveLessonList;
	private CurriculumAdapter adapter;
	private Button orderOrCourseBtn;
	private ImageView orderOrCourseIv;
	private TextView orderOrCourseTv;
	/**
	 * Rows shared with CurriculumAdapter; every reload reply with a usable flag clears them first.
	 */
	private List<Map<String, String>> listData;
	private List<Map<String, String>> list;
	/**
	 * Makes sure load registers the LoadManager listeners and shows the progress bar only once;
	 * onResume sets it back to false.
	 */
	public boolean loadOver = false;
	private LinearLayout viewfootlist_refresh_btn;
	private ImageView viewfootlist_refresh_img;
	private Animation anim;
	private LinearLayout goneOrVisibleL;
	private Handler mHandler;
	private LinearLayout act_cur_ll;
	private ImageView cur_bar_iv;
	private MyLivePopAdapter adapterPop;
	private PopupWindow popupWindow;
	private ListView choice_lv;
	private TextView title_tv;
	/**
	 * One "0"/"1" flag per filter option, indexed by popup position, where "1" marks the current
	 * choice.
	 */
	private List<String> listSel;

	private int currentPageTabNew = 0;
	private int everyPageTabNew = 0;
	/**
	 * Filter sent to the server: popup position 0 gives 0, position 1 gives 2 and position 2 gives
	 * 1.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的直播课", 4, cn.evvivel.nce.R.color.app_common_titlebar,
				cn.evvivel.nce.R.layout.view_bar_title,
				cn.evvivel.nce.R.layout.activity_my_livelesson);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOver = false;
	}

	/**
	 * 网络请求当前页的items
	 */
	private void getUnitList(boolean isForward) {
		// For example, after two load-more taps the page is 3, and a reload sets it back to 1.
		if (isForward) {// 如果从新加载更新数据
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}
		String parm = "auth=" + LoginManager.userInfo.get("auth_code") + "&p="
				+ currentPageTabNew + "&type=" + type;

		System.out.println(parm);

		ReqInternet.doPost("https://napi.app.example/nce4live/my1", parm,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						int addItemCount = 0;
						if (flag > 1) {
							// The list is cleared before the reply is parsed, so a reload that
							// returns a non-200 code leaves the list empty.
							if (isForward) {
								// 清空集合
								listData.clear();
							}

							ArrayList<Map<String, String>> listMap = parseInfo(returnObj);
							// The footer refresh button appears from page 3 onward, which is
							// reached after the second load-more; its spin animation stops either
							// way.
							if (currentPageTabNew >= 3) {
								viewfootlist_refresh_btn
										.setVisibility(View.VISIBLE);
								viewfootlist_refresh_img.clearAnimation();
							} else {
								viewfootlist_refresh_btn
										.setVisibility(View.GONE);
								viewfootlist_refresh_img.clearAnimation();
							}
							// A null list comes from an empty reply or a non-200 code, which
							// parseInfo has already shown as a toast. It is treated as an empty
							// page so the adapter, handler message and refresh state still update.
							if (listMap == null)
								listMap = new ArrayList<Map<String, String>>();
							for (int i = 0; i < listMap.size(); i++) {
								addItemCount++;
								// Copies each server row into a new map under the keys the adapter
								// and the detail screen read; the server's id is stored as
								// course_id.
								Map<String, String> map = new HashMap<String, String>();
								map.put("course_id", listMap.get(i).get("id"));
								map.put("type", listMap.get(i).get("type"));
								map.put("live_id",
										listMap.get(i).get("live_id"));
								map.put("title", listMap.get(i).get("title"));
								map.put("img", listMap.get(i).get("img"));
								map.put("schedule",
										listMap.get(i).get("schedule"));
								map.put("count", listMap.get(i).get("count"));
								map.put("created",
										listMap.get(i).get("created"));
								map.put("video", listMap.get(i).get("video"));
								map.put("link", listMap.get(i).get("link"));
								listData.add(map);
							}
							activity_myLiveLessonList.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							// Message 2 hides the progress bar, ends the pull-down refresh, and
							// shows the empty panel when listData has no rows.
							mHandler.sendEmptyMessage(2);
							if (isForward) {
								// Position 1 matches the offset onItemClick undoes with position -
								// 1, so it is the first data row.
								activity_myLiveLessonList.setSelection(1);// 刷新时聚焦在第一项
							}
						} else {
							// When the flag shows no usable reply, listData is kept unchanged and
							// only the footer spinner stops.
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
							viewfootlist_refresh_img.clearAnimation();
						}

						// 第一次更新，需要把条数赋值给everyPageTabNew
						if (everyPageTabNew == 0) {
							// A failed first reply adds 0 rows, so the value stays 0 and the next
							// reply sets it.
							everyPageTabNew = addItemCount;
						}
						// The page number returned by changeMoreBtn replaces the local counter.
						currentPageTabNew = loadManager.changeMoreBtn("我的直播课",
								flag, everyPageTabNew, addItemCount,
								currentPageTabNew);
						// 将下啦刷新线藏起来
						activity_myLiveLessonList.onRefreshComplete();
					}
				});

	}

	/**
	 * 解析成列表
	 * 
	 * @param returnObj
	 * @return
	 */
	private ArrayList<Map<String, String>> parseInfo(Object returnObj) {

		// Returns the inner rows from msg; it returns null when the outer reply parses to nothing,
		// and also, after toasting msg, when code is not 200.
		ArrayList<Map<String, String>> list = StringManager
				.getListMapByJson(returnObj);
		if (list != null && list.size() != 0) {
			Map<String, String> map = list.get(0);
			String code = map.get("code");
			if ("200".equals(code)) {
				String msg = map.get("msg");
				return StringManager.getListMapByJson(msg);
			} else {
				Toast.makeText(this, map.get("msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
		return null;
	}

	/**
	 * 主界面listvie的item点击事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//跳转到直播课的详情
		Intent i = new Intent(this, LiveLessonDetailNewActivity.class);
		// The list reports positions one higher than the listData index, so 1 opens the first row.
		i.putExtra("mapList", (Serializable) listData.get(position - 1));
		startActivity(i);
	}
	
	private void initView() {
		title_tv = (TextView) findViewById(cn.evvivel.nce.R.id.title_tv);
		// 设置popupwindow
		View popView = this.getLayoutInflater().inflate(
				cn.evvivel.nce.R.layout.activity_mylivelesson_popwindow, null);
		popView.setBackground(getResources().getDrawable(
				cn.evvivel.nce.R.drawable.pop_round));
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together with a background drawable let a tap outside
		// the popup or the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Each dismissal puts back the closed-state arrow icon that act_cur_ll swaps out
				// when it opens the popup.
				cur_bar_iv.setBackgroundDrawable(getResources().getDrawable(
						cn.evvivel.nce.R.drawable.activity_curriculu_bar_icon));
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout layMenu = (LinearLayout) popView
				.findViewById(cn.evvivel.nce.R.id.layMenu);
		layMenu.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
					}
				}
				// Any key event on the menu resets the icon, and only a back-key press also
				// dismisses the popup.
				cur_bar_iv.setBackgroundDrawable(getResources().getDrawable(
						cn.evvivel.nce.R.drawable.activity_curriculu_bar_icon));
				return false;
			}
		});
		choice_lv = (ListView) popView
				.findViewById(cn.evvivel.nce.R.id.activity_myLiveLesson_pop_list);
		// setPopData also creates listSel, so it must run before isSel(listSel) and before any
		// filter click uses listSel.
		List<Map<String, String>> listPop = setPopData();
		adapterPop = new MyLivePopAdapter(listPop, this);
		adapterPop.isSel(listSel);
		choice_lv.setAdapter(adapterPop);
		adapterPop.notifyDataSetChanged();

		goneOrVisibleL = (LinearLayout) findViewById(R.id.goneOrVisibleL);
		orderOrCourseBtn = (Button) findViewById(R.id.orderOrCourseBtn);

		act_cur_ll = (LinearLayout) findViewById(R.id.act_cur_ll);
		act_cur_ll.setVisibility(View.VISIBLE);
		cur_bar_iv = (ImageView) findViewById(R.id.cur_bar_iv);

		orderOrCourseBtn.setText("快去选择课程吧");
		orderOrCourseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Switches the main screen to tab 1 and closes this activity.
				Main.settab(1);
				MyLiveLesson.this.finish();
			}
		});

		act_cur_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Attaches the filter click handler and shows the popup, then swaps in the
				// open-state arrow icon.
				setPopWindow();
				cur_bar_iv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.activity_curriculu_bar_icon1));
			}
		});
		
		orderOrCourseTv = (TextView) findViewById(R.id.orderOrCourseTv);
		orderOrCourseIv = (ImageView) findViewById(R.id.orderOrCourseIv);
		orderOrCourseIv
				.setBackgroundResource(R.drawable.activity_my_no_cru);

		orderOrCourseTv.setText(getResources().getString(R.string.live_not));

		activity_myLiveLessonList = (DownRefreshList) findViewById(R.id.activity_myLiveLessonList);
		activity_myLiveLessonList.setOnItemClickListener(this);

		listData = new ArrayList<Map<String, String>>();

		adapter = new CurriculumAdapter(listData, this);

		// 设置底部刷新按钮
		viewfootlist_refresh_btn = (LinearLayout) findViewById(R.id.viewfootlist_refresh_btn);
		// 设置刷新按钮转圈
		viewfootlist_refresh_img = (ImageView) findViewById(R.id.viewfootlist_refresh_img);
		anim = AnimationUtils.loadAnimation(this,
				R.anim.feekback_progress_anim);
		
		viewfootlist_refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When online, the refresh spins and reloads from page 1; when offline, a single
				// animation plays and a toast explains why.
				if (Tools.getNetActiveState(MyLiveLesson.this)) {
					viewfootlist_refresh_img.startAnimation(anim);
					getUnitList(true);
				} else {
					Animation single = AnimationUtils.loadAnimation(
							MyLiveLesson.this, R.anim.single_order);
					viewfootlist_refresh_img.startAnimation(single);
					Toast.makeText(MyLiveLesson.this, "无法连接网络,请检查您的网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					progressBar.setVisibility(View.GONE);
					activity_myLiveLessonList.onRefreshComplete();
					Log.e("", "listData.size()" + listData.size());
					if (listData.size() == 0) {
						goneOrVisibleL.setVisibility(View.VISIBLE);
					} else {
						goneOrVisibleL.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			};
		};
		// The request goes out before load registers the listeners and shows the progress bar; the
		// handler hides the progress bar once the reply arrives.
		getUnitList(true);
		load();
	}

	private void load() {
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			loadManager.setLoading(activity_myLiveLessonList, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getUnitList(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getUnitList(true);
						}
					});
			loadOver = true;
		}
	}

	/**
	 * 错误页面的点击重新刷新
	 * 
	 * @param v
	 */
	public void onRefreshClick(View v) {
		// Reloads from page 1 when the error view is tapped.
		getUnitList(true);
	}

	/**
	 * 设置popupwindow的item点击事件
	 * 
	 */
	private void setPopWindow() {
		// Sets the handler again each time the popup opens, replacing the earlier one.
		choice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listSel.clear();
				// Rebuilds the flags as three zeros and then marks the chosen position, so exactly
				// one option is marked.
				for (int i = 0; i < 3; i++) {
					listSel.add("0");
				}
				listSel.set(position, "1");
				adapterPop.isSel(listSel);
				adapterPop.notifyDataSetChanged();
				popupWindow.dismiss();
				cur_bar_iv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.activity_curriculu_bar_icon));
				if (position == 0) {
					type = 0;
					title_tv.setText("全部课程");
				} else if (1 == position) {
					type = 2;
					title_tv.setText("在线直播");
				} else if (2 == position) {
					type = 1;
					title_tv.setText("精品回放");
				}
				// Reloads from page 1 with the new type, which clears the current rows.
				getUnitList(true);
			}

		});
		showPop();
	}

	/**
	 * 显示popupwindow
	 */
	private void showPop() {
		int[] location = new int[2];
		act_cur_ll.getLocationOnScreen(location);
		// Places the popup below act_cur_ll, moved 100 pixels right and 10 pixels down.
		popupWindow.showAsDropDown(act_cur_ll, 100, 10);
		popupWindow.update();
	}

	/**
	 * 设置PopupWindow选项的数据
	 * 
	 */
	private List<Map<String, String>> setPopData() {
		// Three options, each with a title and an isSel flag; the first is preselected, which
		// matches the starting type of 0.
		list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "全部课程");
		map.put("isSel", "1");
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("title", "在线直播");
		map1.put("isSel", "0");
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("title", "精品回放");
		map2.put("isSel", "0");
		list.add(map2);
		listSel = new ArrayList<String>();
		listSel.add("1");
		listSel.add("0");
		listSel.add("0");
		return list;
	}

}

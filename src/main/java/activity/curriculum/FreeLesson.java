/*
 * Shows a pull-to-refresh list of courses, fetched page by page from a course-list endpoint,
 * inside a host activity. The caller must call onCreateView before init: init looks up the list
 * inside the inflated view, and initLd uses the LoadManager created there. init gives the adapter
 * a shared listData list, registers top and bottom load handlers through initLd, and requests page
 * 1. Each response appends rows, or replaces them on a top refresh, then hands the page counters
 * back to the LoadManager. Tapping a row whose is_live is 0 opens MyFreeCourseGridActivity with
 * that row's map.
 */
package activity.curriculum;

import activity.my.MyFreeCourseGridActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.CurriculumAdapter;
import core.container.AllActivity;
import core.module.LoadManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeLesson {

	private View view;
	private AllActivity mAct;
	private DownRefreshList oneListId;
	/**
	 * Rows shown on screen; the adapter holds this same list, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	private List<Map<String, String>> listData;
	private List<Map<String, String>> list;

	private CurriculumAdapter adapter;
	public LoadManager loadManager;
	/**
	 * One-based number of the page last requested; a top refresh resets it to 1 and a bottom load
	 * increments it.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Page size, learned from the first response; it stays 0 until a response arrives.
	 */
	private int everyPageTabNew = 0;

	/**
	 * Keeps initLd from attaching its loading listeners more than once per onCreateView.
	 */
	public boolean LoadOver = false;

	public FreeLesson(AllActivity act) {
		mAct = act;
	}

	public View onCreateView() {
		view = LayoutInflater.from(mAct).inflate(R.layout.curriculum_one, null);

		// Resetting here lets a re-created view start paging from scratch.
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		loadManager = new LoadManager(mAct);

		LoadOver = false;

		return view;
	}

	public void init() {	

		// 初始化listView分类
		oneListId = (DownRefreshList) view.findViewById(R.id.oneListId);
		listData = new ArrayList<Map<String, String>>();
		adapter = new CurriculumAdapter(listData, mAct);

		initLd(0);
		getOrderData(true);

		initListOnClick();
	}

	private void initLd(int tabId) {

		if (!LoadOver) {
			System.out.println("mact------------>"+mAct.progressBar);
			mAct.progressBar.setVisibility(View.VISIBLE);
			// The first listener loads the next page from the bottom; the second reloads page 1
			// from the top.
			loadManager.setLoading(oneListId, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 底部点击事件
							getOrderData(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 顶部点击事件
							getOrderData(true);
						}
					});

			LoadOver = true;
		}
	}

	private void getOrderData(final boolean isForward) {

		// Example: after pages 1 and 2 have loaded, a bottom tap sends p=3, while a top pull sends
		// p=1 again.
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}

		String param = "type=" + 4 + "&p=" + currentPageTabNew;
		loadManager.changeMoreBtn("订单", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://api.lesson-host.example/nce4course/list4", param,
				new ReqInternet.InternetCallback() {

					public void loaded(int flag, String url, Object returnObj) {
						int loadCount = 0;

						// A flag above 1 counts as success; anything else shows the network error
						// toast and adds no rows.
						if (flag > 1) {
							if (isForward) {
								listData.clear();
							}
						
							// Parsed twice: the first object of the response carries a msg field
							// whose value is itself the JSON array of courses.
							list = StringManager.getListMapByJson(StringManager.getListMapByJson(returnObj).get(0).get("msg"));
							for (int i = 0; i < list.size(); i++) {
								loadCount++;
								// Each row gets a fresh map holding only these eight fields.
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", list.get(i).get("id"));
								map.put("course_id", list.get(i).get("course_id"));
								map.put("title", list.get(i).get("title"));
								map.put("image", list.get(i).get("image"));
								map.put("info", list.get(i).get("info"));
								map.put("price", list.get(i).get("price"));
								map.put("is_live", list.get(i).get("is_live"));
								map.put("date", list.get(i).get("date"));

								listData.add(map);
							}
							// 停止刷新加载
							adapter.notifyDataSetChanged();
							oneListId.onRefreshComplete();
							mAct.progressBar
									.setVisibility(View.GONE);
							if (isForward) {
								oneListId.setSelection(1);
							}
						} else {
							Toast.makeText(mAct, "网络异常",
									Toast.LENGTH_SHORT).show();
							mAct.progressBar.setVisibility(View.GONE);
						}
						oneListId.setVisibility(View.VISIBLE);
						// The first response's row count becomes the page size; for example, 10
						// rows fixes it at 10. A failed first load leaves loadCount at 0, so the
						// next response sets it instead.
						if (everyPageTabNew == 0) {
							everyPageTabNew = loadCount;
						}
						// The page number is replaced by whatever changeMoreBtn returns.
						currentPageTabNew = loadManager.changeMoreBtn("订单", flag,
								everyPageTabNew, loadCount, currentPageTabNew);

						oneListId.onRefreshComplete();
					}
				});

	}

	private void initListOnClick() {
		oneListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (listData.size() == 0) {
					Toast.makeText(mAct, "网络异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The tapped position is one ahead of its listData index, hence arg2 - 1;
					// is_live must be numeric text.
					String stType = listData.get(arg2 - 1).get("is_live");
					int type = Integer.parseInt(stType);

					// Only is_live 0 is handled; taps on rows with other values do nothing.
					switch (type) {
					case 0:
						Intent it = new Intent(mAct,
								MyFreeCourseGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("COURSE_TYPE", 1);
						bundle.putInt("xORz", 2);
						// The row's HashMap is passed whole as a Serializable extra.
						it.putExtra("mapList",
								(Serializable) listData.get(arg2 - 1));
						it.putExtras(bundle);
						mAct.startActivity(it);
						break;
					}
				}
			}

		});
	}
}

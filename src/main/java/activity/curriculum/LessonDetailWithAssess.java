/*
 * Lists a class's assessments page by page in a pull-to-refresh list. onCreate reads clazz_id,
 * hides the list and the hint, and initList registers two handlers with the inherited loadManager:
 * one fetches the next page and one reloads from page 1. initList then requests the first page.
 * Each reply appends the parsed items, clearing the old ones first on a reload, lets loadManager
 * recompute the page counter, and shows either the list or the empty hint.
 */
package activity.curriculum;

import activity.curriculum.adapter.LessonDetailAssessAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课程评价
 */
public class LessonDetailWithAssess extends AllActivity {
	private String clazz_id;
	private DownRefreshList list;
	private LessonDetailAssessAdapter adapter;
	private ArrayList<Map<String, String>> listData;
	private TextView hint;
	/**
	 * Page last requested. getInfo increments it before each next-page request, so starting from 0
	 * the first call asks for p=1.
	 */
	private int currentPageTabNew;
	/**
	 * Page size, taken from the first processed reply; it stays 0 as long as replies carry no
	 * items.
	 */
	private int everyPageTabNew;
	/**
	 * Makes the setLoading registration happen only once, even if initList runs again.
	 */
	private boolean isLoadOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("课程评价", 2, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_lesson_detail_with_assess);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("clazz_id")) {
			clazz_id = bundle.getString("clazz_id");
		}
		initView();
		initList();

	}

	private void initView() {
		list = (DownRefreshList) this.findViewById(R.id.list);
		hint = (TextView) this.findViewById(R.id.hint);
		list.setVisibility(View.GONE);
		hint.setVisibility(View.GONE);
		listData = new ArrayList<Map<String, String>>();
		adapter = new LessonDetailAssessAdapter(listData, this);
	}

	private void initList() {
		if (!isLoadOver) {
			loadManager.setLoading(this.list, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getInfo(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getInfo(true);
						}
					});
			isLoadOver = true;
		}
		getInfo(false);
	}

	/**
	 * isForWard true restarts at page 1 and replaces the list; false asks for the page after the
	 * current one and appends. For example, after pages 1 and 2 a refresh sets the counter to 1
	 * and drops both pages' rows once page 1 returns items.
	 */
	private void getInfo(final boolean isForWard) {
		if (isForWard) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew = currentPageTabNew + 1;
		}
		String param = "clazz_id=" + clazz_id + "&p=" + currentPageTabNew;
		loadManager.changeMoreBtn("课程评价", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.coursehub.example/nce4clazz/comments", param,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						int loadCount = 0;
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								if ("200".equals(map.get("code"))) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager
											.getListMapByJson(msg);
									if (msgList.size() > 0) {
										// Clearing waits until new items arrive, so a refresh that
										// returns nothing keeps the old rows.
										if (isForWard) {
											listData.clear();
										}
										loadCount = msgList.size();
										listData.addAll(msgList);
									}
								} else {
									Toast.makeText(LessonDetailWithAssess.this,
											map.get("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							}
							adapter.notifyDataSetChanged();
							if (everyPageTabNew == 0) {
								everyPageTabNew = loadCount;
							}
							// loadManager's return value replaces the page counter. It is computed
							// from the reply flag, the page size, this reply's item count and the
							// requested page.
							currentPageTabNew = loadManager.changeMoreBtn("晨读",
									flag, everyPageTabNew, loadCount,
									currentPageTabNew);
							list.setVisibility(View.VISIBLE);
							// The hint appears only when no rows have been loaded at all.
							if (listData.size() > 0) {
								hint.setVisibility(View.GONE);
							} else {
								hint.setVisibility(View.VISIBLE);
							}
							list.onRefreshComplete();
							progressBar.setVisibility(View.GONE);
						} else {
							Toast.makeText(LessonDetailWithAssess.this,
									returnObj.toString(), Toast.LENGTH_SHORT)
									.show();
							currentPageTabNew = loadManager.changeMoreBtn("晨读",
									flag, everyPageTabNew, loadCount,
									currentPageTabNew);
							progressBar.setVisibility(View.GONE);
							// On a failed request both the list and the hint are hidden, leaving
							// only the toast.
							list.setVisibility(View.GONE);
							hint.setVisibility(View.GONE);
						}
					}
				});
	}
}

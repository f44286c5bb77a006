/*
 * Shows a paged, pull-to-refresh list of recitation items for one of two courses, picked in a
 * drop-down panel under the title bar. For a logged-in user, the course choice is restored from
 * shared preferences at start and saved back on destroy. Choosing a course sets isChoice and
 * course_id, swaps the title icon and text, and calls getInfo(true). getInfo posts the course and
 * page, and its callback fills listData through parseInfo for the adapter.
 */
package activity.funenglish;

import activity.funenglish.adapter.FunEnglishListAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class FunEnglishList extends AllActivity {

	private DownRefreshList mListUnit;
	private List<Map<String, String>> listData;
	private FunEnglishListAdapter mAdapter;
	private LinearLayout mActCurLl;
	private ImageView mCurBarIv;
	private boolean isShow;
	private TextView mTitletv;
	private RelativeLayout mRlChice;
	private RelativeLayout mRlNce1;
	private RelativeLayout mRlNce2;
	private ImageView mIvIcon1;
	private ImageView mIvIcon2;
	private ImageView mIvTitle;
	/**
	 * Page number of the last request: a refresh sets it to 1, a load-more adds one, and each
	 * reply overwrites it with what changeMoreBtn returns.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Page size taken from the first reply; if that reply yields no rows it stays 0 and the next
	 * reply's count is used.
	 */
	private int everyPageTabNew = 0;
	private boolean loadOver;
	/**
	 * Selected course, 1 or 2 from the panel; any value other than 1 shows the second icon and
	 * title.
	 */
	private int isChoice = 1;
	private int course_id = 1;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		initActivity("", 2, 0, R.layout.view_bar_title, R.layout.a_funenglish_funenglishlist);
		// The saved value goes through Integer.parseInt, so it must be numeric; it is applied only
		// when userInfo is non-empty, otherwise both fields keep their default of 1.
		String status = (String) FileManager.loadShared(this, "nceStatus", "status");
		if (LoginManager.userInfo.size() != 0) {
			if (status != null && !status.isEmpty()) {
				isChoice = Integer.parseInt(status);
				course_id = Integer.parseInt(status);
			} else {
				isChoice = 1;
				course_id = 1;
			}
		}
		// initView ends in setOnTitle, which already starts the first page-1 request before initLd
		// registers the loading callbacks.
		initView();
		initLd();
	}

	private void initView() {
		mListUnit = (DownRefreshList) findViewById(R.id.list_unit);
		listData = new ArrayList<>();
		mAdapter = new FunEnglishListAdapter(FunEnglishList.this, listData);
		mActCurLl = (LinearLayout) findViewById(R.id.act_cur_ll);
		mActCurLl.setVisibility(View.VISIBLE);
		mTitletv = (TextView) findViewById(R.id.title_tv);
		mRlNce1 = (RelativeLayout) findViewById(R.id.rl_nce1);
		mRlNce2 = (RelativeLayout) findViewById(R.id.rl_nce2);
		mTitletv.setText("");
		mRlChice = (RelativeLayout) findViewById(R.id.rl_chice);
		mRlNce1 = (RelativeLayout) findViewById(R.id.rl_nce1);
		mRlNce2 = (RelativeLayout) findViewById(R.id.rl_nce2);
		mIvIcon1 = (ImageView) findViewById(R.id.iv_icon1);
		mIvIcon2 = (ImageView) findViewById(R.id.iv_icon2);
		mIvTitle = (ImageView) findViewById(R.id.iv_title);
		mCurBarIv = (ImageView) findViewById(R.id.cur_bar_iv);
		mIvTitle.setVisibility(View.VISIBLE);
		mIvTitle.setImageResource(1 == isChoice ? R.drawable.nce1_lo_icon : R.drawable.nce2_lo_icon);
		setOnTitle();
		mActCurLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel shows the check icon for the current course and swaps the bar
				// drawable; the next click hides it again.
				if (!isShow) {
					mRlChice.setVisibility(View.VISIBLE);
					if (1 == isChoice) {
						mIvIcon1.setVisibility(View.VISIBLE);
						mIvIcon2.setVisibility(View.GONE);
					} else {
						mIvIcon1.setVisibility(View.GONE);
						mIvIcon2.setVisibility(View.VISIBLE);
					}
					mCurBarIv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon1);
					isShow = true;
				} else {
					mRlChice.setVisibility(View.GONE);
					mCurBarIv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
					isShow = false;
				}
			}
		});
		mRlNce2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// course_id is kept equal to isChoice because it is the value sent in the request;
				// setOnTitle then reloads from page 1.
				isChoice = 2;
				course_id = 2;
				isShow = false;
				mIvTitle.setImageResource(R.drawable.nce2_lo_icon);
				mRlChice.setVisibility(View.GONE);
				mCurBarIv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
				setOnTitle();
			}
		});
		mRlNce1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChoice = 1;
				course_id = 1;
				isShow = false;
				mIvTitle.setImageResource(R.drawable.nce1_lo_icon);
				mRlChice.setVisibility(View.GONE);
				mCurBarIv.setBackgroundResource(R.drawable.activity_curriculu_bar_icon);
				setOnTitle();
			}
		});
	}

	private void setOnTitle() {
		if (1 == isChoice) {
			mTitletv.setText("新概念一册");
		} else {
			mTitletv.setText("新概念二册");
		}
		getInfo(true);
	}

	private void initLd() {
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			loadManager.setLoading(mListUnit, mAdapter, true, new View.OnClickListener() {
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
			loadOver = true;
		}
	}

	private void getInfo(final boolean isForward) {
		// Example: after pages 1 and 2 have loaded, a load-more call posts p=3, while a refresh
		// posts p=1.
		if (isForward) {
			currentPageTabNew = 1;
			progressBar.setVisibility(View.VISIBLE);
		} else {
			currentPageTabNew++;
		}
		String param = "course_id=" + course_id + "&p=" + currentPageTabNew;
		loadManager.changeMoreBtn("晨读活动", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.nce-app.example/nce4recite/list", param, new ReqInternet.InternetCallback() {
			public void loaded(int pageCount, String url, Object returnObj) {
				int loadCount = 0;
				// A pageCount above 1 counts as a successful reply; otherwise returnObj is shown
				// as a toast and loadCount stays 0.
				if (pageCount > 1) {
					// Old rows are cleared only when the refresh reply arrives, so the previous
					// list stays visible during the request.
					if (isForward) {
						listData.clear();
					}
					ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(returnObj);
					if (listMsg.size() > 0) {
						Map<String, String> mapListData = listMsg.get(0);
						String code = mapListData.get("code");
						// The reply is a code/msg envelope; only code "200" has its msg parsed as
						// the row list.
						if ("200".equals(code)) {
							String msgMap = mapListData.get("msg");
							ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
							loadCount = parseInfo(listMapByJson);
							mListUnit.setVisibility(View.VISIBLE);

						}

					}
					mAdapter.notifyDataSetChanged();
				} else {
					Tools.showToast(FunEnglishList.this, returnObj.toString());
				}
				if (everyPageTabNew == 0) {
					everyPageTabNew = loadCount;
				}
				currentPageTabNew = loadManager.changeMoreBtn("晨读", pageCount, everyPageTabNew, loadCount, currentPageTabNew);
				mListUnit.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Copies only recite_id and title from each parsed row into a new map appended to listData and
	 * returns how many were appended, e.g. three rows add three maps and return 3, an empty list
	 * returns 0.
	 */
	protected int parseInfo(ArrayList<Map<String, String>> listMapByJson) {
		int loadCount = 0;
		if (listMapByJson.size() > 0) {
			for (int i = 0; i < listMapByJson.size(); i++) {
				loadCount++;
				Map<String, String> map = new HashMap<String, String>();
				map.put("recite_id", listMapByJson.get(i).get("recite_id"));
				map.put("title", listMapByJson.get(i).get("title"));
				listData.add(map);
			}
		}
		return loadCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores isChoice under the key status in the nceStatus preferences, which onCreate reads
		// back, only for a logged-in user.
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", isChoice + "");
		if (LoginManager.userInfo.size() != 0) {
			FileManager.saveShared(FunEnglishList.this, "nceStatus", map);
		}
	}
}

/*
 * Shows the user's coin balance above a paged, pull-to-refresh history of coin entries. onCreate
 * finds the views, registers the paging and refresh callbacks with loadManager once, then loads
 * page 1 through getInfo. In each reply, the first msg entry holds the balance, which is rendered
 * into a list header on page 1, and a list of entries that are appended to data, the list the
 * adapter shows. The page counter is shared state: getInfo advances it before the request and then
 * replaces it with what loadManager.changeMoreBtn returns.
 */
package activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.MyGoldDetailListAdapter;
import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGoldDetailList extends AllActivity{
	private MyGoldDetailListAdapter adapter;
	private List<Map<String, String>> data;
	private DownRefreshList list;
	private LinearLayout ll_nodata,myGold;
	/**
	 * Sent as the type parameter on every request. Nothing here changes it from 0.
	 */
	private int type = 0; // 获取的分类
	/**
	 * The page last requested. It starts at 0 so the first forward call asks for page 1.
	 */
	private int currentPageTabNew = 0; //本次加载数据的页码
	/**
	 * Page size learned from the first non-empty page: 20 rows on page 1 makes it 20 for every
	 * later page. It is passed to changeMoreBtn along with each page's count.
	 */
	private int everyPageTabNew = 0; // 每页加载数量
	
	/**
	 * Guards init so the loading callbacks are registered with loadManager only once.
	 */
	private boolean isLoadOver;//是否已设置加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的金币", 2, 0, R.layout.view_bar_title,
				R.layout.activity_my_mygolddetaillist);
		findview();
		init();
		getInfo(false);
		
	}
	private void findview() {

		list = (DownRefreshList) findViewById(R.id.list_my_mygold);
		list.setVisibility(View.GONE);
		// The balance header is an empty LinearLayout added as a list header, which parsdata fills
		// in place later.
		myGold= new LinearLayout(this);
		list.addHeaderView(myGold);
		myGold.setVisibility(View.GONE);
		ll_nodata = (LinearLayout) findViewById(R.id.nodata_ll);
		ll_nodata.setVisibility(View.GONE);
		
		data = new ArrayList<Map<String, String>>();
		adapter = new MyGoldDetailListAdapter(this, data);
	}
	
	private void init() {
		if (!isLoadOver) {
			// The first callback loads the next page. The second restarts at page 1 and clears the
			// old rows once new ones arrive.
			loadManager.setLoading(list, adapter, true, new View.OnClickListener() {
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
	}
	
	private void getInfo(final boolean isForward) {
		if (isForward) {
			// A refresh asks for page 1. Otherwise the counter moves on, for example from 0 to 1
			// on the first load and from 1 to 2 on the next.
			currentPageTabNew = 1;
		} else {
			currentPageTabNew = currentPageTabNew + 1;
		}
		String parm = "auth="+LoginManager.userInfo.get("auth_code")+"&p=" + currentPageTabNew+"&type="+type;
		loadManager.changeMoreBtn("我的金币", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://api.lessons.example/nce4coin/list", parm, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// flag > 1 时得到数据
				if (flag > 1) {
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj
							.toString());
					int loadCount = 0; 
					if (listMapByJson.size() > 0) {
						Map<String, String> map = (Map<String, String>) listMapByJson.get(0);
						String code= map.get("code");
						if ("200".equals(code)) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> listd = StringManager.getListMapByJson(msg);
							if (listd.size() > 0) {
								Map<String, String> msgMap = listd.get(0);
								String gold = msgMap.get("coin");
								// The balance header is rebuilt only for page 1, so later pages
								// leave it as is.
								if (currentPageTabNew==1) {
									parsdata(gold);
								}
								String listData = msgMap.get("list");
								ArrayList<Map<String, String>> listItems = StringManager.getListMapByJson(listData);
								if (listItems.size() > 0) {
									// Rows are cleared only when a refresh brings back at least
									// one entry, so a refresh that returns nothing keeps the old
									// rows.
									if (isForward)
										data.clear();
									loadCount=parsInfo(listItems);
								} else {
									// An empty page when no rows are shown at all reveals the
									// no-data panel and returns early, skipping the page
									// bookkeeping below.
									if (data.size() == 0) {
										list.setVisibility(View.GONE);
										ll_nodata.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.GONE);
										return;
									}
								}
								adapter.notifyDataSetChanged();
								if (everyPageTabNew == 0) {
									everyPageTabNew = loadCount;
								}
								// The counter is replaced by changeMoreBtn's return value, which
								// becomes the base for the next getInfo(false).
								currentPageTabNew = loadManager.changeMoreBtn("金币", flag, everyPageTabNew, loadCount,
										currentPageTabNew);
								list.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								ll_nodata.setVisibility(View.GONE);
							} else {
								// A 200 reply whose msg parses to nothing shows the no-data panel
								// only if no rows are shown yet.
								if (data.size() == 0) {
									list.setVisibility(View.GONE);
									ll_nodata.setVisibility(View.VISIBLE);
								}
								list.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
							}

						} else {
							// A non-200 code shows the server's msg as a toast and keeps the list
							// visible.
							Toast.makeText(MyGoldDetailList.this, map.get("msg").toString(), Toast.LENGTH_SHORT)
									.show();
							list.onRefreshComplete();
							progressBar.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							ll_nodata.setVisibility(View.GONE);
						}
					}
				} else {
					// For a failed request, the text of returnObj is shown as a toast.
					Toast.makeText(MyGoldDetailList.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
				}
			}
		});
	}
	private void parsdata(String gold) {
		// Clears the previous header content first, so repeated page-1 loads do not stack balance
		// rows.
		myGold.removeAllViews();
		View view=LayoutInflater.from(this).inflate(R.layout.mygolddetaillist_head, null);
		TextView coin=(TextView) view.findViewById(R.id.coin);
		coin.setText(gold);
		myGold.addView(view);
		myGold.setVisibility(View.VISIBLE);
	}
	/**
	 * Appends every item to data in order and returns how many were added, so 3 items give 3. An
	 * empty input adds nothing and returns 0.
	 */
	private int parsInfo(ArrayList<Map<String, String>> listData) {//获取详情信息
		int loadCount = 0; //本次加载的数量
		if (listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				loadCount++;
				Map<String, String> map = listData.get(i);
				data.add(map);
			}
		}
		return loadCount;
	}
}

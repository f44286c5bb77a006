/*
 * Screen listing the user's recent PK records in a pull-to-refresh list backed by MyAdapter. init
 * hooks loadManager's two click handlers to getInfo, which posts the user's auth code and appends
 * the rows from the reply to data. A refresh clears data only once a usable reply arrives, while a
 * load-more just appends. Each log row gets the reply's win and loss values so that MyAdapter can
 * pass them on.
 */
package activity.wordpk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPKLogList extends AllActivity {
	
	private MyAdapter adapter;
	private DownRefreshList refreshList;
	private List<Map<String, String>> data;
	
	private int currentPageTabNew = 0; // 第几页 new
	private int everyPageTabNew = 0; // 每页元素个数 new
	private TextView hint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("最近15次的PK记录", 2, 0, R.layout.view_bar_title, R.layout.activity_wordpk_my_pk_log_list);
		findView();
		init();
	}
	
	private void findView() {
		refreshList = (DownRefreshList) findViewById(R.id.refreshList);
		hint = (TextView) findViewById(R.id.hint);
		hint.setVisibility(View.GONE);
		data = new ArrayList<Map<String, String>>();
		// SimpleAdapter binds only username and time; MyAdapter fills in the other columns itself.
		adapter = new MyAdapter(this, data, R.layout.my_pk_log_list_item, new String[] { "username", "time" }, new int[] { R.id.pkName, R.id.data });
	}
	
	private void init() {
		loadManager.setLoading(refreshList, adapter, false, new View.OnClickListener() {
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
		
		getInfo(false);
	}
	
	private void getInfo(final boolean isRefresh) {
		if (isRefresh) {
			// currentPageTabNew starts at 0, so the first non-refresh call also yields page 1.
			currentPageTabNew = 1;
			progressBar.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
		} else {
			currentPageTabNew = currentPageTabNew + 1;
		}
		String parm = "auth=" + (String) LoginManager.userInfo.get("auth_code");
		loadManager.changeMoreBtn("我的PK记录", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://api.example/nce4pk/log", parm, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int loadCount = 0;
				// A flag above 1 is treated as a usable reply; otherwise the returned object's
				// text is shown as a toast.
				if (flag > 1) {
					if (isRefresh) {
						data.clear();
					}
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
					if (listMapByJson.size() > 0) {
						Map<String, String> map = listMapByJson.get(0);
						String code = map.get("code");
						// The reply is nested: a code of "200" in the outer map, a msg string
						// holding the win and loss totals, and a log string inside msg holding the
						// records.
						if ("200".equals(code)) {
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if (msgList.size() > 0) {
								Map<String, String> map1 = msgList.get(0);
								String win = map1.get("win");
								String loss = map1.get("loss");
								if (map1.containsKey("log")) {
									String log = map1.get("log");
									ArrayList<Map<String, String>> logList = StringManager.getListMapByJson(log);
									if (logList.size() > 0) {
										for (int i = 0; i < logList.size(); i++) {
											loadCount = loadCount + 1;
											logList.get(i).put("win", win);
											logList.get(i).put("loss", loss);
										}
										data.addAll(logList);
									} else {
										hint.setVisibility(View.VISIBLE);
									}
								}
								
							} else {
								hint.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					Tools.showToast(MyPKLogList.this, returnObj.toString());
				}
				adapter.notifyDataSetChanged();
				
				// The page size is taken from the first reply that sets it. If that reply had 15
				// rows, 15 is passed to changeMoreBtn from then on; a reply with no rows leaves it
				// at 0 for the next reply to set.
				if (everyPageTabNew == 0) {
					everyPageTabNew = loadCount;
				}
				// The page counter is replaced by changeMoreBtn's return value.
				currentPageTabNew = loadManager.changeMoreBtn("晨读", flag, everyPageTabNew, loadCount, currentPageTabNew);
				refreshList.onRefreshComplete();
				
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}

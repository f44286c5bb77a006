/*
 * Paged course list for one tab. The owner first calls onCreate to arm a one-time setup.
 * onCreateView then inflates the layout and, on the first call only, runs init. init builds the
 * adapter and a handler, passes two listeners to loadManager.setLoading, and requests page 1.
 * getOrderData posts the type and page number, replaces or appends rows from the reply's "msg"
 * field, and reports the counts to loadManager, whose return value becomes the current page.
 * Clicking a row with is_live 0 opens MyCourseGridActivity with that row's map.
 */
package activity.curriculum;

import activity.my.MyCourseGridActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

//课程一
public class VideoLesson {
	private View view;
	CurriculumAdapter adapter;
	private List<Map<String, String>> listData;
	private DownRefreshList oneListId;
	public LoadManager loadManager;
	private AllActivity mact;
	/**
	 * 1-based page last requested; it is replaced after each reply by loadManager.changeMoreBtn's
	 * return value.
	 */
	private int currentPageTabNew = 0;
	private List<Map<String, String>> list;
	/**
	 * Row count of the first reply that returned rows, passed to loadManager with each later
	 * reply.
	 */
	private int everyPageTabNew = 0;
	/**
	 * Set by onCreate and cleared after init, so init runs once per onCreate even if onCreateView
	 * is called again.
	 */
	private boolean isOne = false;

	public VideoLesson(AllActivity act) {
		mact = act;
		
	}

	public void onCreate() {
		isOne = true;
	}

	public View onCreateView() {
		view = LayoutInflater.from(mact).inflate(R.layout.curriculum_one, null);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		loadManager = new LoadManager(mact);
		LoadOver = false;
		if (isOne) {
			this.init();
			isOne = false;
		}
		return view;
	}

	/**
	 * Created in init; REQUEST_OK ends the refresh state and hides the activity's progress bar.
	 */
	private static Handler handler = null;

	private final int REQUEST_OK = 0;

	public boolean LoadOver = false;

	public void init() {
		oneListId = (DownRefreshList) view.findViewById(R.id.oneListId);
		listData = new ArrayList<Map<String, String>>();
		adapter = new CurriculumAdapter(listData, mact);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQUEST_OK:
					oneListId.onRefreshComplete();
					mact.progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			};
		};

		this.initLd(0);
		getOrderData(true);

		this.initListOnClick();
		
		

	}

	private void initLd(final int tabId) {
		// LoadOver limits the listener registration to one per created view, because onCreateView
		// resets it.
		if (!LoadOver) {
			System.out.println("mact------------>"+mact.progressBar);
			mact.progressBar.setVisibility(View.VISIBLE);
			loadManager.setLoading(oneListId, adapter, true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One listener requests the next page and the other reloads from page 1.
					getOrderData(false);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getOrderData(true);
				}
			});
			LoadOver = true;

		}
	}


	private void getOrderData(final boolean isForward) {
		if (isForward) {
			// A forward load restarts at page 1; otherwise the page advances, for example from 2
			// to 3.
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}
		String param = "type=1&p="+currentPageTabNew;
		// loadManager is told which page is being requested before the request starts, and again
		// with the real counts in the callback.
		loadManager.changeMoreBtn("订单", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://api.example/nce4course/list4", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int loadCount = 0;
				if (flag > 1) {
					if (isForward) {
						// Old rows are cleared only when the reply arrives, so the previous list
						// stays visible during a refresh.
						listData.clear();
					}
					list = StringManager.getListMapByJson(StringManager.getListMapByJson(returnObj).get(0).get("msg"));
					for (int i = 0; i < list.size(); i++) {
						loadCount++;
						// Only these eight keys are copied into each row. Each row is a HashMap so
						// it can be passed as Serializable on click.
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
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(REQUEST_OK);
					if (isForward) {
						// The click handler maps list position 1 to listData index 0 by
						// subtracting 1, so this selects the first data row.
						oneListId.setSelection(1);
					}
					
				} else {
					Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
				}
				oneListId.setVisibility(View.VISIBLE);
				// For example, if the first page returns 10 rows, 10 is kept for every later call.
				// A first reply with no rows leaves it at 0, so the next reply sets it.
				if(everyPageTabNew==0){
					everyPageTabNew = loadCount;
				}
				currentPageTabNew = loadManager.changeMoreBtn("订单", flag, everyPageTabNew, loadCount, currentPageTabNew);
				oneListId.onRefreshComplete();
			}
		});
	
	}

	private void initListOnClick() {
		oneListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int whichButton, long id) {
				// With no rows loaded, a click only shows the network-error toast.
				if (listData.size() == 0) {
					Toast.makeText(mact, "网络异常", Toast.LENGTH_SHORT).show();
				}
				else {
					String stType = listData.get(whichButton-1).get("is_live");
					int type = Integer.parseInt(stType);
					Intent it = null;
					// Only is_live 0 starts an activity, sending COURSE_TYPE 1 and the row's
					// HashMap as "mapList"; any other value does nothing.
					switch (type) {
					case 0://视频
						it = new Intent(mact, MyCourseGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("COURSE_TYPE", 1);
						it.putExtra("mapList", (Serializable)listData.get(whichButton-1));
						it.putExtras(bundle);
						mact.startActivity(it);
						break;
					}
				}
			}
		});
	}

}

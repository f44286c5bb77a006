/*
 * Loads and shows one list of teacher-review records for the status number it is given, paging
 * through the myreview endpoint. The owner must call onCreate to inflate the view before init,
 * which binds the widgets, makes the adapter over the shared data list, installs the load and
 * refresh handlers once and asks for the next page. getInfo either restarts at page 1 or moves on
 * a page, posts the request, and on reply either fills data through parseInfo or shows the empty
 * view, whose text depends on status.
 */
package activity.read;

import activity.read.adapter.MyMorningReadCommentWithTeacherLogAdapter;
import activity.read1.ReadIndex;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMorningReadCommentWithTeacherLog {
	private AllActivity mAct;
	/**
	 * Either 1 or 2 as passed in; it is sent as the status parameter and picks the empty-state
	 * text and where the empty-state button leads.
	 */
	private int status;

	private List<Map<String, String>> data;
	private TextView canyu;
	private Button go_morningread;
	private LoadManager loadManager;
	private DownRefreshList list_my_read;
	private MyMorningReadCommentWithTeacherLogAdapter adapter;
	/**
	 * Set once init has installed the loading handlers; the activity checks it so that init is
	 * called only once per list.
	 */
	public boolean isLoadOver;

	private LinearLayout nodata_ll;
	/**
	 * Page number sent as p; 0 means nothing has been requested yet, so the first getInfo(false)
	 * asks for page 1.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Rows per page, taken from the first reply that reaches the list branch and passed to
	 * changeMoreBtn after that.
	 */
	private int everyPageTabNew = 0;
	private View view;

	public MyMorningReadCommentWithTeacherLog(AllActivity act, int status) {
		mAct = act;
		this.status = status;
	}

	public View onCreate() {
		view = View.inflate(mAct, R.layout.activity_read_mymoringreadcommentwithteacherlog, null);
		loadManager = new LoadManager(mAct);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		isLoadOver = false;

		return view;
	}

	public void onStop() {
		if (adapter != null) {
			adapter.setPause();
		}
	}

	public void onDestroy() {
		if (adapter != null) {
			adapter.setDestroy();
		}
	}

	private void initView() {
		list_my_read = (DownRefreshList) view.findViewById(R.id.list_my_read);
		nodata_ll = (LinearLayout) view.findViewById(R.id.nodata_ll);
		list_my_read.setVisibility(View.GONE);
		nodata_ll.setVisibility(View.GONE);
		go_morningread = (Button) view.findViewById(R.id.go_morningread);
		data = new ArrayList<Map<String, String>>();
		adapter = new MyMorningReadCommentWithTeacherLogAdapter(mAct, data);

		go_morningread.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status == 1) {
					Intent intent = new Intent(mAct, ReadIndex.class);
					mAct.startActivity(intent);
				} else {
					Intent intent = new Intent(mAct, ReadRemarkRule.class);
					mAct.startActivity(intent);
				}

			}
		});

		canyu = (TextView) view.findViewById(R.id.canyu);
		if (status == 1) {
			canyu.setText("您还没有召唤老师点评，快去参与吧！");
			go_morningread.setBackgroundResource(R.drawable.select_mymorningread_nodata_btn);
		} else {
			canyu.setText("暂未获得过老师的点评!");
			go_morningread.setBackgroundResource(R.drawable.select_morningread_comment);
		}
	

	}

	public void init() {
		initView();
		if (!isLoadOver) {
			// The first handler loads the next page and the second restarts from page 1.
			loadManager.setLoading(list_my_read, adapter, true, new View.OnClickListener() {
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

	public void getInfo(final boolean isForward) {
		// A refresh restarts at page 1 and calls clear on adapter.adv and setDestroy before
		// reloading; otherwise the page number moves on by one, e.g. from 1 to 2.
		if (isForward) {
			currentPageTabNew = 1;
			adapter.adv.clear();
			adapter.setDestroy();
		} else {
			currentPageTabNew++;
		}

		String parm = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&status=" + status + "&p="
				+ currentPageTabNew;
		loadManager.changeMoreBtn("我的晨读", 2, -1, -1, currentPageTabNew);
		
		ReqInternet.doPost("https://napi.example/nce4talk/myreview", parm,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// A flag above 1 is handled as a reply: the first parsed object must carry
						// code "200", and its msg field holds the rows as JSON. Other codes show
						// msg in a toast, and a flag of 1 or less shows the text of returnObj.
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj.toString());
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								if (map.get("code").equals("200")) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
									// The no-data view appears only when the reply is empty and the
									// current list is empty or is being refreshed.
									if (msgList.size() == 0 && (isForward || data.size() == 0)) {
										data.clear();
										adapter.notifyDataSetChanged();
										list_my_read.onRefreshComplete();
										nodata_ll.setVisibility(View.VISIBLE);
										mAct.progressBar.setVisibility(View.GONE);
										list_my_read.setVisibility(View.GONE);
									} else {
										// Reached with rows, or with an empty page while appending
										// to a non-empty list; a refresh clears the old rows
										// first, and the page number then becomes what
										// changeMoreBtn returns.
										if (isForward) {
											data.clear();
										}
										int loadCount = parseInfo(msgList);
										adapter.notifyDataSetChanged();

										// Only the first load sets the page size, e.g. a first
										// page of 10 rows fixes it at 10 for later calls.
										if (everyPageTabNew == 0) {
											everyPageTabNew = loadCount;
										}
										currentPageTabNew = loadManager.changeMoreBtn("晨读", flag, everyPageTabNew,
												loadCount, currentPageTabNew);
										list_my_read.setVisibility(View.VISIBLE);
										nodata_ll.setVisibility(View.GONE);
										list_my_read.onRefreshComplete();
										mAct.progressBar.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(mAct, map.get("msg"), Toast.LENGTH_SHORT).show();
									mAct.progressBar.setVisibility(View.GONE);
									list_my_read.setVisibility(View.VISIBLE);
									nodata_ll.setVisibility(View.GONE);
									list_my_read.onRefreshComplete();
								}
							}
						} else {
							Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
							mAct.progressBar.setVisibility(View.GONE);
							list_my_read.setVisibility(View.VISIBLE);
							nodata_ll.setVisibility(View.GONE);
						}
					}

				});
	}

	/**
	 * Adds playQuan and play set to "0" to each row before appending it to data, and returns the
	 * number of rows added, which equals the size of msgList.
	 */
	private int parseInfo(ArrayList<Map<String, String>> msgList) {
		int count = 0;
		for (int i = 0; i < msgList.size(); i++) {
			count++;
			Map<String, String> map = msgList.get(i);
			map.put("playQuan", "0");
			map.put("play", "0");
			data.add(map);
		}
		return count;
	}
}

/*
 * Shows the messages of one type, taken from the TYPE extra, as a paged list. noticeList(true)
 * reloads page 1 and replaces the rows, while noticeList(false) fetches the next page and appends
 * it. The footer refresh button, the loadManager buttons and onRefreshClick all call into
 * noticeList. Each reply keeps only time and content per row, updates the shared adapter, and
 * hands the page counter to loadManager.changeMoreBtn, whose result becomes the new counter. Only
 * type "3" rows react to taps.
 */
package activity.message;

import activity.my.UserLogin;
import activity.read1.MyReplyAll;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.MessageListAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends AllActivity {
	DownRefreshList messageList;
	public Handler messageListHandler = null;
	MessageListAdapter adapter;
	/**
	 * Only cleared and appended, never reassigned, so it stays the list given to the adapter in
	 * initView.
	 */
	private List<Map<String, Object>> listData;
	/**
	 * Guards load so the loadManager buttons are set up once; onResume sets it back to false.
	 */
	public boolean loadOver = false;
	private int currentPageTabNew = 0; // 当前页：下载的最新帖子
	/**
	 * Page size passed to changeMoreBtn, taken from the row count of the first reply that brings
	 * rows; it stays 0 until then.
	 */
	private int everyPageTabNew = 0; // 当前页：每页加载的最新帖子个数
	private ImageView viewfootlist_refresh_img;
	private LinearLayout viewfootlist_refresh_btn;
	private Animation anim;
	public static final int MESSAGE_LIST = 121;
	String type;

	SharedPreferences.Editor editor=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("消息列表页", 2,
				R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.activity_message_list);

		// Clears every PUSH_TAG key when PUSH_VISIBLE was set, as the index screen does.
		SharedPreferences preferences=getSharedPreferences("PUSH_TAG", 0);
		editor=preferences.edit();
		if(preferences.getBoolean("PUSH_VISIBLE", false)){
			editor.clear();
			editor.commit();
		}

		// Must run before setListOnclick, because initView reads type from the intent and the
		// click setup depends on it.
		initView();

		setListOnclick();


	}

	private void setListOnclick() {
		if("3".equals(type)){
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String auth_code = (String) LoginManager.userInfo.get("auth_code");
				// A null auth_code means no login, so the tap goes to the login screen instead.
				if (auth_code != null) {
					Intent intent = new Intent(MessageListActivity.this,
							MyReplyAll.class);
					startActivity(intent);
				} else {
					Intent intentLogin = new Intent(MessageListActivity.this,
							UserLogin.class);
					startActivity(intentLogin);
				}
			}
		});
	}
	}

	private void initView() {
		messageList = (DownRefreshList) findViewById(R.id.messageList);
		listData = new ArrayList<Map<String, Object>>();
		adapter = new MessageListAdapter(listData, this);
		viewfootlist_refresh_btn = (LinearLayout) findViewById(R.id.viewfootlist_refresh_btn);
		viewfootlist_refresh_img = (ImageView) findViewById(R.id.viewfootlist_refresh_img);
		anim = AnimationUtils.loadAnimation(this,
				R.anim.feekback_progress_anim);

		//刷新按钮
		viewfootlist_refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, the icon plays the single_order animation and a toast shows,
				// and no request is sent.
				if (Tools.getNetActiveState(MessageListActivity.this)) {
					viewfootlist_refresh_img.startAnimation(anim);
					noticeList(true);
				} else {
					Animation single = AnimationUtils.loadAnimation(
							MessageListActivity.this, R.anim.single_order);
					viewfootlist_refresh_img.startAnimation(single);
					Toast.makeText(
							MessageListActivity.this,
							"无法连接网络,请检查您的网络连接",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		messageListHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_LIST:
						progressBar.setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});
		Intent intent = getIntent();
		// Read before the first noticeList call, because type is part of every request.
		type = intent.getStringExtra("TYPE");
		noticeList(true);

		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOver = false;
	}

	private void noticeList(boolean isForward) {
		if (!NetWorkUtil.networkCanUse(MessageListActivity.this)) {
			Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络连接。",
					Toast.LENGTH_LONG).show();
		} else {
			// The page number moves before the request is sent: a refresh sets it to 1 and a
			// more-request adds 1, so page 2 sends p=2 with the current type.
			if (isForward)
				currentPageTabNew = 1;
			else
				currentPageTabNew++;

			String auth = (String) LoginManager.userInfo.get("auth_code");
			String param = "auth=" + auth + "&p=" + currentPageTabNew
					+ "&type=" + type;
			ReqInternet.doPost("https://api.lesson-app.example/nce4notice/list", param, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					int loadCount = 0;
					if (flag > 1) {
						// The old rows are dropped only once a refresh reply succeeds, so a failed
						// refresh keeps them.
						if (isForward) {
							listData.clear();
						}
						List<Map<String, Object>> listMap = JsonUtil.noticeList(
								returnObj, MessageListActivity.this);
						// The footer refresh button shows from page 3 on and is hidden on pages 1
						// and 2.
						if (currentPageTabNew >= 3) {
							viewfootlist_refresh_btn.setVisibility(View.VISIBLE);
							viewfootlist_refresh_img.clearAnimation();
						} else {
							viewfootlist_refresh_btn.setVisibility(View.GONE);
							viewfootlist_refresh_img.clearAnimation();
						}
						for (int i = 0; i < listMap.size(); i++) {
							loadCount++;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("time", listMap.get(i).get("time"));
							map.put("content", listMap.get(i).get("content"));
							listData.add(map);
						}
						messageList.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						messageListHandler.sendEmptyMessage(MESSAGE_LIST);
						if (isForward)
							messageList.setSelection(1);
					} else {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						viewfootlist_refresh_img.clearAnimation();
					}

					// If the first reply brings 10 rows, 10 becomes the page size; a first reply
					// with 0 rows leaves it at 0 for the next reply to set.
					if (everyPageTabNew == 0)
						everyPageTabNew = loadCount;

					// 记录状态
					currentPageTabNew = loadManager.changeMoreBtn("消息列表",
							flag, everyPageTabNew, loadCount, currentPageTabNew);
					// Ends the pull-down refresh indicator after both success and failure.
					messageList.onRefreshComplete();
				}
			});
		}
	}

	private void load() {
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			// The first listener loads the next page, and the second reloads page 1.
			loadManager.setLoading(messageList, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							noticeList(false);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeList(true);
						}
					});

			loadOver = true;
		}
	}

	/*
	 * 领列表头的点击按钮
	 */
	public void onRefreshClick(View v) {
			noticeList(true);
	}

}

/*
 * Shows one question of a class with its paged replies, and lets a logged-in user post a reply to
 * it. The question id and class id come in as intent extras. Each load posts them with the auth
 * code and a page number, and the callback parses the response into listData, which the adapter
 * and the refresh list share. A forward load starts again at page 1 and puts the question itself
 * as the first row, while a backward load appends the next page's replies. Sending a reply posts
 * it with the question id as parent, and a "200" code reloads from page 1.
 */
package activity.curriculum;

import activity.my.UserLogin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.ContainsEmojiEditText;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemDetailsActivity extends AllActivity implements View.OnClickListener {

	private RelativeLayout sentcomment;
	private DownRefreshList problem_ListId;
	private ContainsEmojiEditText activity_groupDetail_editId;
	private List<Map<String, String>> listData;
	private ProblemAdapter adapter;
	private View divider;
	public Button questions;
	private String qid;
	private String clazz_id;
	private String have_reply;
	public LoadManager loadManager;
	/**
	 * Guards initLd so the loading view is wired to the list only once.
	 */
	public boolean loadOver = false;// 判断是否加载列表
	/**
	 * Page number of the last request: reset to 1 on a forward load, increased by one otherwise,
	 * then replaced by whatever changeMoreBtn returns after each response.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Reply count of the first load that returned rows, not counting the question row. It is
	 * kept as the per-page size for later pages.
	 */
	private int everyPageTabNew = 0;

	/**
	 * Extras must be read before initData, because initData sends the first request with qid and
	 * clazz_id; a missing extra stays null and is concatenated as the text "null".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("问题详情", 2, R.color.app_common_titlebar,
				R.layout.view_bar_title, R.layout.activity_problem_details);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("qid")) {
				this.qid = extras.getString("qid");
			}
			if (extras.containsKey("clazz_id")) {
				this.clazz_id = extras.getString("clazz_id");
			}
		}
		initView();
		initData();
		// Runs after initData so loadManager and adapter already exist when handed to setLoading.
		initLd(0);// 初始化加载动画
	}

	private void initView() {
		problem_ListId = (DownRefreshList) findViewById(R.id.problem_ListId);
		// 回复框
		activity_groupDetail_editId = (ContainsEmojiEditText) findViewById(R.id.activity_groupDetail_editId);
		// 发送按钮
		View sendBtn = findViewById(R.id.activity_groupDetail_sendBtnId);
		sendBtn.setOnClickListener(this);
		// 发送回复
		sentcomment = (RelativeLayout) findViewById(R.id.sentcomment);
		sentcomment.setOnClickListener(this);
		divider = View.inflate(this, R.layout.problem_foot, null);
		questions = (Button) findViewById(R.id.questions);
		questions.setOnClickListener(this);
		// The ask button and the list stay hidden until the first response; the callback then
		// shows the list, and shows the button unless have_reply is "0".
		questions.setVisibility(View.GONE);
		problem_ListId.setVisibility(View.GONE);
	}

	private void initData() {
		loadManager = new LoadManager(this);
		this.listData = new ArrayList<Map<String, String>>();
		adapter = new ProblemAdapter(listData, this);
		getMoreData(true);
	}

	/**
	 * 初始化加载动画
	 */
	private void initLd(int tabInt) {
		if (loadOver == false) {
			// The first listener loads the next page and the second reloads from page 1.
			loadManager.setLoading(this.problem_ListId, adapter, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getMoreData(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getMoreData(true);
						}
					});
			loadOver = true;
		}
	}

	/**
	 * 问题详情
	 */
	private void getMoreData(final boolean isForward) {
		// A forward load restarts at page 1 and, in the callback, clears the list before parsing;
		// any other load asks for the next page and appends to the list.
		if (isForward == true) {
			this.currentPageTabNew = 1;
		} else {
			this.currentPageTabNew++;
		}
		final String url = "https://api.courseapp.example/nce4clazz/qinfo";
		String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&qid=" + qid
				+ "&clazz_id=" + clazz_id + "&p=" + (this.currentPageTabNew);
		// Called with the new page before the request goes out; its return value is dropped here,
		// unlike the call in the callback.
		this.loadManager.changeMoreBtn("问题详情", 2,
				-1, -1, this.currentPageTabNew);
		ReqInternet.doPost(url, param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url1, Object returnObj) {
				int thisNum = 0;
				// A flag above 1 counts as success; otherwise only a toast is shown, but the list
				// is still refreshed, shown and its refresh finished below.
				if (flag > 1) {
					if (isForward == true) {// 若为向前就把数据清空
						// The list is cleared only on success, so a failed refresh keeps the old
						// rows.
						listData.clear();
					}
					thisNum = myParserJson(returnObj, isForward);
					if ("0".equals(have_reply)) {
						questions.setVisibility(View.GONE);
					} else {
						questions.setVisibility(View.VISIBLE);
					}
					if (isForward == true) {
						problem_ListId.setSelection(1);// 定位到当前位置
					}
				} else {
					Toast.makeText(ProblemDetailsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				problem_ListId.setVisibility(View.VISIBLE);
				problem_ListId.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				// If page 1 returns the question plus 10 replies, thisNum is 11 and this stays 10
				// for later pages.
				if (everyPageTabNew == 0)
					everyPageTabNew = (isForward && thisNum > 0) ? thisNum - 1 : thisNum;
				// The page size and this response's row count are passed in, and the returned
				// value becomes the current page for the next load.
				currentPageTabNew = loadManager.changeMoreBtn("问题详情", flag,
						everyPageTabNew, thisNum, currentPageTabNew);
			}
		});
	}

	/**
	 * Expects the first object's "msg" to hold JSON whose first object is the question, with its
	 * replies as a JSON string in "comments". Each reply is tagged ask="1", and a forward load
	 * adds an untagged question row at index 0. The return value is the number of rows added: 10
	 * replies give 11 on a forward load and 10 on a later page. It is 0 when either list is empty,
	 * and then have_reply is left unchanged.
	 */
	private int myParserJson(Object returnObj, boolean isForward) {
		int size = 0;
		ArrayList<Map<String, String>> list = StringManager
				.getListMapByJson(returnObj);
		if (list.size() > 0) {
			String msg = list.get(0).get("msg");
			ArrayList<Map<String, String>> msgList = StringManager
					.getListMapByJson(msg);
			if (msgList.size() > 0) {
				Map<String, String> msgMap = msgList.get(0);
				String avatar = msgMap.get("avatar");
				String content = msgMap.get("content");
				String created = msgMap.get("created");
				String username = msgMap.get("username");
				String comments = msgMap.get("comments");
				// Stored in a field because the callback reads it after this method returns.
				have_reply = msgMap.get("have_reply");
				ArrayList<Map<String, String>> data = StringManager
						.getListMapByJson(comments);
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					map.put("ask", "1");
				}
				if (isForward == true) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("avatar", avatar);
					map.put("content", content);
					map.put("created", created);
					map.put("username", username);
					data.add(0, map);
				}
				size = data.size();
				listData.addAll(data);
			}
		}
		return size;
	}

	// 发送回复
	public void showComment() {
		// Without an auth code the user is sent to the login screen; otherwise the reply panel
		// opens with focus and the keyboard.
		if (LoginManager.userInfo.get("auth_code") == null) {
			Toast.makeText(this.getApplicationContext(), "请您登录后评论", 1).show();
			Intent it = new Intent(ProblemDetailsActivity.this, UserLogin.class);
			startActivity(it);
		} else {
			sentcomment.setVisibility(View.VISIBLE);
			// 打开软键盘
			activity_groupDetail_editId.requestFocus();
			Tools.keyboardControl(true, this, activity_groupDetail_editId);
		}
		// Replaces the listener set in initView, in both branches: tapping the panel hides the
		// keyboard and the panel.
		sentcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View view = ProblemDetailsActivity.this.getWindow()
						.peekDecorView();
				if (view != null) {
					Tools.keyboardControl(false, ProblemDetailsActivity.this,
							activity_groupDetail_editId);
					sentcomment.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.questions:
			showComment();
			break;
		case R.id.activity_groupDetail_sendBtnId:
			String content = activity_groupDetail_editId.getText().toString()
					.trim();
			// Input that is empty after trimming is rejected with a toast.
			if (!(content.equals("")) && content != null) {
				progressDialog = ProgressDialog.show(this, "", "正在提交提问...",
						true, true);
				// The dialog is shown before the network check, so the offline branch must dismiss
				// it; on the send path the callback dismisses it.
				if (NetWorkUtil.networkCanUse(getApplicationContext())) {
					send(content);
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络链接失败..",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入问题后再提交..",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	// 发送请求
	private void send(String content) {
		final String url = "https://api.courseapp.example/nce4clazz/ask";
		String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&clazz_id="
				+ clazz_id + "&content=" + Uri.encode(content) + "&parent_id=" + qid;
		ReqInternet.doPost(url, params, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				View view;
				if (flag > 1) { // 请求成功
					ArrayList<Map<String, String>> list = StringManager
							.getListMapByJson(returnObj);
					// On a "200" code the list reloads from page 1 so the new reply shows, the
					// keyboard and panel are hidden, and the input is cleared.
					if ("200".equals(list.get(0).get("code"))) {
						Toast.makeText(ProblemDetailsActivity.this,
								list.get(0).get("msg"), Toast.LENGTH_SHORT)
								.show();
						getMoreData(true);
						view = ProblemDetailsActivity.this.getWindow()
								.peekDecorView();
						if (view != null) {
							Tools.keyboardControl(false,
									ProblemDetailsActivity.this,
									activity_groupDetail_editId);
							sentcomment.setVisibility(View.GONE);
						}
						activity_groupDetail_editId.setText("");
					} else {
						Toast.makeText(ProblemDetailsActivity.this,
								list.get(0).get("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(ProblemDetailsActivity.this,
							returnObj.toString(), Toast.LENGTH_SHORT).show();
				}
				// Reached on every outcome of the request, so the dialog opened in onClick is
				// always closed.
				progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

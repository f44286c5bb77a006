/*
 * Shows one discussion topic whose summary arrives as a map in the "TOPIC_LIST" intent extra. The
 * header shows that map's fields, the topic's HTML body goes into a WebView, and the comments go
 * into a paged list, all fetched by POST from the topic info endpoint. The `page` counter,
 * `listData` and `adapter` are shared by the footer "load more" button, which fetches the next
 * page and appends it, and by comment posting, which on success resets `page` to 1 and reloads.
 * The comment input panel is shown only for users with an auth code, and the back key closes that
 * panel before it closes the screen.
 */
package activity.group;

import activity.my.UserLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.adapter.TopicCommentAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.ReqInternet.InternetCallback;
import core.module.StringManager;
import core.module.Tools;
import core.widget.ContainsEmojiEditText;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends AllActivity implements
		OnScrollListener, OnClickListener {
	/**
	 * Topic summary from the intent; its "id", "views", "reply", "avatar", "title" and "created"
	 * values are copied into the string fields below.
	 */
	Map<String, Object> map;
	String id, views, reply, avatar, unescapedTitle, title, time;
	/**
	 * Message code that `mainHandler` handles by hiding the progress bar once the WebView finishes
	 * loading.
	 */
	public static final int GROUP_DETAIL = 0x6f;
	public Handler mainHandler = null;

	RoundedImageView activity_groupDetail_imgId, include_common_img;
	TextView activity_groupDetail_titleThemNameId, activity_groupDetail_themTimeId, activity_groupDetail_browseNumberId,
			activity_groupDetail_commentNumberId;
	WebView activity_groupDetail_webId;

	TopicCommentAdapter adapter;
	ScrollViewListview activity_groupDetail_listId;
	ContainsEmojiEditText activity_groupDetail_editId;
	Button editTextId;

	RelativeLayout sentcomment;
	ImageView activity_groupDetail_sendBtnId;
	/**
	 * Comments collected so far across pages; it is replaced by a fresh list on each successful
	 * page fetch.
	 */
	private List<Map<String, Object>> listData;
	private View loadMoreView; // 底部显示更多的视图
	private Button loadMoreButton;// 底部加载更多的button

	private ProgressDialog progressDialog; // 提交评论用的进度框

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	/**
	 * Comment page last requested, starting at 1; the server receives it as the "p" parameter.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 得到接收论坛详情的信息map
		map = (Map<String, Object>) (this.getIntent().getExtras()
				.get("TOPIC_LIST"));

		initActivity("讨论组详情", 2, R.color.app_common_titlebar,
				R.layout.view_bar_title, R.layout.activity_group_detail);

		// The fields must be assigned before `initView`, which writes them into the header views.
		id = (String) map.get("id");// id
		views = (String) map.get("views"); // 浏览数
		reply = (String) map.get("reply"); // 评论数
		avatar = (String) map.get("avatar"); // 话题用户头像
		title = (String) map.get("title"); // 话题标题
		// Turns the HTML apostrophe entity back into a quote, e.g. "It&#39;s" becomes "It's";
		// `title` must be non-null here.
		unescapedTitle = title.replaceAll("&#39;", "'");
		time = (String) map.get("created");
		initView();
		initData();

		// Returning false lets the message continue to default handling after the progress bar is
		// hidden.
		mainHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

					case GROUP_DETAIL:
						progressBar.setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});

		sentcomment = (RelativeLayout) findViewById(R.id.sentcomment);
		editTextId = (Button) findViewById(R.id.editTextId);
		// Opens the login screen when the user has no auth code; otherwise it shows the comment
		// panel, focuses the input and raises the keyboard.
		editTextId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LoginManager.userInfo.get("auth_code") == null) {
					Toast.makeText(getApplicationContext(), "请您登录后评论",
							Toast.LENGTH_LONG).show();
					Intent it = new Intent(GroupDetailActivity.this,
							UserLogin.class);
					startActivity(it);
				} else {

					sentcomment.setVisibility(View.VISIBLE);
					activity_groupDetail_editId.requestFocus(); // 编辑焦点
					Tools.keyboardControl(true, GroupDetailActivity.this,
							activity_groupDetail_editId);
				}
			}
		});

		// Tapping the panel outside the input hides the keyboard and the panel, but only once the
		// window's decor view exists.
		sentcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				View view1 = GroupDetailActivity.this.getWindow().peekDecorView();
				if (view1 != null) {
					Tools.keyboardControl(false, GroupDetailActivity.this,
							activity_groupDetail_editId);
					sentcomment.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Binds the views, fills the header from the topic fields and registers this activity as the
	 * send button's listener. An empty avatar uses the bundled logo; any other value is loaded as
	 * an image URL, so `avatar` must be non-null.
	 */
	private void initView() {
		activity_groupDetail_imgId = (RoundedImageView) findViewById(R.id.activity_groupDetail_imgId);
		include_common_img = (RoundedImageView) findViewById(R.id.include_common_img);
		activity_groupDetail_titleThemNameId = (TextView) findViewById(R.id.activity_groupDetail_titleThemNameId);
		activity_groupDetail_themTimeId = (TextView) findViewById(R.id.activity_groupDetail_themTimeId);
		activity_groupDetail_webId = (WebView) findViewById(R.id.activity_groupDetail_webId);
		activity_groupDetail_browseNumberId = (TextView) findViewById(R.id.activity_groupDetail_browseNumberId);
		activity_groupDetail_commentNumberId = (TextView) findViewById(R.id.activity_groupDetail_commentNumberId);

		activity_groupDetail_listId = (ScrollViewListview) findViewById(R.id.activity_groupDetail_listId);
		activity_groupDetail_editId = (ContainsEmojiEditText) findViewById(R.id.activity_groupDetail_editId);
		activity_groupDetail_sendBtnId = (ImageView) findViewById(R.id.activity_groupDetail_sendBtnId);
		activity_groupDetail_sendBtnId.setOnClickListener(this);

		activity_groupDetail_titleThemNameId.setText(unescapedTitle);
		activity_groupDetail_themTimeId.setText(time);
		activity_groupDetail_browseNumberId.setText(views);
		activity_groupDetail_commentNumberId.setText(reply);
		if (avatar.equals("")) {
			activity_groupDetail_imgId
					.setImageResource(R.drawable.vickey_logo);
		} else {
			ReqInternet.loadImageFromUrl(avatar, new InternetCallback() {

				@Override
				public void loaded(int urlId, String url, Object bitmap) {
					// The image is applied only when the callback's id is above 1 and a bitmap
					// arrived; otherwise the view keeps whatever it had.
					if (urlId > 1 && bitmap != null) {
						activity_groupDetail_imgId
								.setImageBitmap((Bitmap) bitmap);
					}
				}
			}, "temp");
		}
		setPhoto();
	}

	/**
	 * Shows the signed-in user's avatar next to the comment input, or a default head when
	 * `userInfo` has none. It also runs from `onResume`, so a login made on the screen opened by
	 * the comment button is shown on return.
	 */
	private void setPhoto() {
		String photo = (String) LoginManager.userInfo.get("avatar");
		if (photo == null) {
			include_common_img.setImageResource(R.drawable.head_default_yixin);
		} else {
			ReqInternet.loadImageFromUrl(photo, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int urlId, String url, Object bitmap) {
					if (urlId > 1 && bitmap != null) {
						include_common_img.setImageBitmap((Bitmap) bitmap);
					}
				}
			}, "temp");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPhoto();
	}

	/**
	 * Sets up the WebView with no caching, JavaScript and zoom enabled, then fetches page 1.
	 * `initLoadMore` must run first because the fetch callback touches `loadMoreButton`.
	 */
	private void initData() {
		WebSettings settings = activity_groupDetail_webId.getSettings();
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("utf-8");
		// 调用下拉显示更多方法
		initLoadMore();
		// 调用获取讨论组评论数据
		getTopicInfo(id, page + "");
	}

	/**
	 * Requests one page of a topic, with `tid` the topic id and `p` the page. The callback runs
	 * only when urlId is above 1. It parses the comment list and the topic body from the same
	 * response, rebuilds the adapter on the full list and reloads the body HTML.
	 */
	private void getTopicInfo(final String id, final String page) {
		ReqInternet.doPost("https://api.forum.example/nce4topic/info", "tid=" + id + "&p="
				+ page, new InternetCallback() {

			@Override
			public void loaded(int urlId, String url, Object returnObj) {
				if (urlId > 1) {
					List<Map<String, Object>> pageData = JsonUtil.topicInfo(returnObj,GroupDetailActivity.this);
					// For pages after 1 the new rows are appended to a copy of the existing list,
					// e.g. 10 held plus 10 returned gives 20. For page 1, `listData` is replaced
					// outright.
					if (pageData != null && listData != null && !"1".equals(page)) {
						List<Map<String, Object>> merged = new ArrayList<Map<String, Object>>(listData);
						merged.addAll(pageData);
						pageData = merged;
					}
					if (pageData != null) {
						listData = pageData;
					}
					Map<String, Object> topicContent = JsonUtil.topicContent(returnObj,GroupDetailActivity.this);
					Log.e("", "评论：" + listData);
					if (pageData != null) {
						adapter = new TopicCommentAdapter(listData,GroupDetailActivity.this);
						activity_groupDetail_listId.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						loadMoreButton.setVisibility(View.VISIBLE);
					} else {
						// A null page means there is nothing to add; `listData` keeps its rows and
						// the footer reports there are no more.
						loadMoreButton.setText("没有更多了");
					}
					String content = (String) topicContent.get("content");
					if (activity_groupDetail_webId != null) {
						activity_groupDetail_webId.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								mainHandler.sendEmptyMessage(GROUP_DETAIL);
							}
						});
						// The body is loaded as inline HTML with no base URL, and the client set
						// above posts `GROUP_DETAIL` when it finishes rendering.
						activity_groupDetail_webId.loadDataWithBaseURL(null,
								content, "text/html", "utf-8", null);
					}
				}
			}
		});
	}

	/**
	 * Builds the list footer with the load-more button and registers this activity for scroll
	 * callbacks that track the visible range.
	 */
	private void initLoadMore() {
		loadMoreView = getLayoutInflater().inflate(R.layout.footer, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				page++;
				getTopicInfo(id, page + "");
				// Selects the first item that was visible at the last scroll, e.g. last index 7
				// with 5 visible gives 7 - 5 + 1 = 3.
				activity_groupDetail_listId.setSelection(visibleLastIndex
						- visibleItemCount + 1); // 设置选中项
				loadMoreButton.setText("加载更多..");
			}
		});
		// 添加Footer至ListView
		activity_groupDetail_listId.addFooterView(loadMoreView);
		activity_groupDetail_listId.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Records the last visible position, e.g. first 3 with 5 visible gives 7; the footer click
		// and `onScrollStateChanged` read it.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}
		// With 10 comments, itemsLastIndex is 9 and lastIndex is 10, the footer's position.
		// Reaching it while idle only writes a log entry.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "loading...");
		}
	}

	/**
	 * Posts a comment with the stored auth code, the topic id and the URL-encoded text. `code`
	 * stays 0 when urlId is 1 or less, or when parsing throws, so those cases take the failure
	 * branch.
	 */
	private void userComment(final String tid, final String content) {
		String auth_code = (String) LoginManager.userInfo.get("auth_code");
		String param = "auth=" + auth_code + "&tid=" + tid + "&content="
				+ Uri.encode(content);

		ReqInternet.doPost("https://api.forum.example/nce4topic/comment", param,
				new InternetCallback() {

					@Override
					public void loaded(int urlId, String url, Object returnObj) {
						Map<String, String> map = null;
						int code = 0;
						if (urlId > 1) {
							try {
								map = (Map) StringManager
										.getListMapByJson(returnObj).get(0);
								code = Integer.parseInt(map
										.get("code"));
							} catch (RuntimeException e) {
								Log.e("", "评论返回数据异常：" + e);
							}
						}
						// On success the panel is closed, the input is cleared and `page` is reset
						// to 1, so the reload replaces `listData` and the new comment appears.
						if (200 == code) {
							progressDialog.dismiss(); // 关闭加载提示框
							Toast.makeText(GroupDetailActivity.this, map.get("msg"), 0).show();
							sentcomment.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getApplication()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(
										activity_groupDetail_editId.getWindowToken(), 0);
							}
							activity_groupDetail_editId
									.setText("");
							activity_groupDetail_editId.setHint("说点什么吧");
							page = 1;
							getTopicInfo(id, page + "");
						} else {
							progressDialog.dismiss(); // 关闭加载提示框
							// `map` is null when the response could not be parsed, so the server
							// message is shown only when one was read.
							if (map != null) {
								Toast.makeText(GroupDetailActivity.this, map.get("msg"), 0).show();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_groupDetail_sendBtnId:
				String content = activity_groupDetail_editId.getText().toString()
						.trim();
				// Blank or whitespace-only input sends nothing. Otherwise a cancelable progress
				// dialog is shown, and it is dismissed on the no-network path here or in the
				// `userComment` callback.
				if (!(content.equals("")) && content != null) {
					progressDialog = ProgressDialog.show(this, "",
							"正在提交评论...", true, true);
					if (NetWorkUtil.networkCanUse(getApplicationContext())) {
						userComment(id, content);
					} else {
						progressDialog.dismiss(); // 关闭加载提示框
						Toast.makeText(getApplicationContext(), "网络链接失败..",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down closes the screen when the comment panel is hidden, and otherwise only
		// hides the panel. Either way it hides the keyboard and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (sentcomment.getVisibility() == View.GONE) {
					finish();
				}
				if (sentcomment.getVisibility() == View.VISIBLE) {
					sentcomment.setVisibility(View.GONE);
				}
				Tools.keyboardControl(false, GroupDetailActivity.this,
						activity_groupDetail_editId);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

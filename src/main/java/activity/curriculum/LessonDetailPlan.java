/*
 * Shows a class still in progress. onCreate builds the request parameters from the logged-in
 * user's auth code and the class id, and wires the views. If a cached body exists under the
 * endpoint-plus-params key, onCreate renders it at once through setUi. Every onResume posts the
 * same parameters again, and parseInfo caches a successful reply (code "200") under that key,
 * re-renders it and hands its notice list to the NoticeView, whose timer onPause cancels. setUi
 * also fills isBegin, beginTime and qqKey, which onClick passes on to the contents, Q&A,
 * discussion and assessment screens.
 */
package activity.curriculum;

import activity.curriculum.view.NoticeView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.CacheUtils;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.view.RoundProgressBar;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 进行中的课程
 */

public class LessonDetailPlan extends AllActivity implements View.OnClickListener {

	private TextView user_name;
	private TextView study_info, coin_number_tv, study_time_tv;
	private ScrollView scorll;
	private RoundedImageView study_icon;
	private RoundProgressBar plan_progress;
	private RelativeLayout list_rl, answer_rl, discuss_rl, history_rl,
			error_rl, download_rl;
	private LinearLayout add_QQ;
	private TextView tv_qq_number, wq;
	private NoticeView notice;
	private TextView share_tv;
	/**
	 * Copied from the reply's is_begin and begin_time by setUi and passed to StudyContents when
	 * the contents row is tapped; null until the first render.
	 */
	private String isBegin;
	private String beginTime;
	/**
	 * Holds qq_code when the contact block shows a QQ group; setUi sets it to null when a WeChat
	 * id is shown instead, and the add_QQ tap then does nothing.
	 */
	private String qqKey;
	private String title;
	private String clazz_id;
	/**
	 * Built once in onCreate and used both as the POST body and as a suffix of the cache key, so
	 * the cached copy is tied to this user and this class.
	 */
	private String params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		clazz_id = getIntent().getStringExtra("clazz_id");
		initActivity(title, 3, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_lesson_detail_plan);
		params = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&clazz_id=" + clazz_id
				+ "&platform=android";
		init();
		// The cached value is the inner msg string stored by parseInfo, so it parses straight into
		// the data map, and the screen is filled before any network reply arrives.
		String cacheMsg = CacheUtils.getString(this,
				"https://napi.coursehub.example/nce4clazz/index" + params);
		if (cacheMsg != null && !TextUtils.isEmpty(cacheMsg)) {
			ArrayList<Map<String, String>> cacheMsgList = StringManager
					.getListMapByJson(cacheMsg);
			Map<String, String> cacheMapMsg = cacheMsgList.get(0);
			setUi(cacheMapMsg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, not only on create, so the progress, the commented flag and
		// the notices are current again after returning from a child screen.
		sendReq();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the notice view's timer whenever the activity leaves the foreground; the next
		// resume reply passes fresh data through showNotice.
		if (notice != null && notice.timer != null) {
			notice.timer.cancel();
		}
	}

	private void sendReq() {
		ReqInternet.doPost("https://napi.coursehub.example/nce4clazz/index", params,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// A flag above 1 counts as a delivered reply. An empty parsed list shows
						// nothing and leaves any cached render on screen.
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								if ("200".equals(listMapByJson.get(0).get(
										"code"))) {
									parseInfo(listMapByJson);
								} else {
									Toast.makeText(LessonDetailPlan.this,
											"网络异常", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(LessonDetailPlan.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void parseInfo(ArrayList<Map<String, String>> list) {
		// Only the inner msg is cached, not the code/msg envelope, which matches how onCreate
		// reads the cached value.
		String msg = list.get(0).get("msg");
		CacheUtils.putString(this, "https://napi.coursehub.example/nce4clazz/index" + params, msg);
		ArrayList<Map<String, String>> msgList = StringManager
				.getListMapByJson(msg);
		Map<String, String> mapMsg = msgList.get(0);
		setUi(mapMsg);
		// Notices come only from a live reply; the cached render in onCreate leaves the NoticeView
		// without data until this runs.
		showNotice(mapMsg.get("notice"));
	}

	private void init() {
		notice = (NoticeView) findViewById(R.id.notice);
		add_QQ = (LinearLayout) findViewById(R.id.add_QQ);
		tv_qq_number = (TextView) findViewById(R.id.tv_qq_number);
		wq = (TextView) findViewById(R.id.wq);
		add_QQ.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);
		study_info = (TextView) findViewById(R.id.study_info);
		coin_number_tv = (TextView) findViewById(R.id.coin_number_tv);
		study_time_tv = (TextView) findViewById(R.id.study_time_tv);
		plan_progress = (RoundProgressBar) findViewById(R.id.plan_progress);
		study_icon = (RoundedImageView) findViewById(R.id.study_icon);
		scorll = (ScrollView) findViewById(R.id.scorll);
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setOnClickListener(this);
		list_rl = (RelativeLayout) findViewById(R.id.list_rl);
		list_rl.setOnClickListener(this);
		answer_rl = (RelativeLayout) findViewById(R.id.answer_rl);
		answer_rl.setOnClickListener(this);
		discuss_rl = (RelativeLayout) findViewById(R.id.discuss_rl);
		discuss_rl.setOnClickListener(this);
		history_rl = (RelativeLayout) findViewById(R.id.history_rl);
		history_rl.setOnClickListener(this);
		error_rl = (RelativeLayout) findViewById(R.id.error_rl);
		error_rl.setOnClickListener(this);
		download_rl = (RelativeLayout) findViewById(R.id.download_rl);
		download_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_QQ:
			// Opens the group only when qq_code was set; after a WeChat render qqKey is null and
			// the tap is ignored.
			if (!(qqKey == null | TextUtils.isEmpty(qqKey))) {
				Tools.QQGroup(qqKey, LessonDetailPlan.this);
			}
			break;
		case R.id.list_rl:
			Intent intent = new Intent(LessonDetailPlan.this,
					StudyContents.class);
			intent.putExtra("clazz_id", clazz_id);
			intent.putExtra("isBegin", isBegin);
			intent.putExtra("title", title);
			intent.putExtra("beginTime", beginTime);
			startActivity(intent);
			break;

		case R.id.answer_rl:
			Intent intent1 = new Intent(this, AnswerQuestions.class);
			intent1.putExtra("clazz_id", clazz_id);
			intent1.putExtra("is_finish", "0");
			startActivity(intent1);
			break;

		case R.id.discuss_rl:
			Intent intent2 = new Intent(this, DiscussionsActivity.class);
			intent2.putExtra("clazz_id", clazz_id);
			startActivity(intent2);
			break;
		case R.id.history_rl:
		// These three rows share one "coming soon" toast.
		case R.id.error_rl:
		case R.id.download_rl:
			Toast.makeText(this, "功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.share_tv:
			Intent intentAssess = new Intent(this, LessonAssess.class);
			intentAssess.putExtra("clazz_id", clazz_id);
			startActivity(intentAssess);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置UI的内容
	 */
	public void setUi(Map<String, String> map) {
		// The contact block takes one of three states. A non-empty wx value wins and shows the
		// WeChat id. Otherwise any qq key shows the group number with one-tap joining. Otherwise
		// the block is hidden but keeps its space. For example, {wx:"", qq:"123"} takes the QQ
		// branch because the empty wx fails the first test.
		add_QQ.setVisibility(View.VISIBLE);
		if (map.containsKey("wx") && !"".equals(map.get("wx"))) {
			wq.setText("班主任微信");
			qqKey = null;
			tv_qq_number.setText(map.get("wx"));
		} else if (map.containsKey("qq")) {
			wq.setText("一键加群");
			qqKey = map.get("qq_code");
			tv_qq_number.setText(map.get("qq"));
		} else {
			add_QQ.setVisibility(View.INVISIBLE);
		}
		user_name.setText(map.get("username"));
		study_info.setText("学到：" + map.get("next"));
		study_time_tv.setText("毕业日期：" + map.get("time") + "(剩余"
				+ map.get("left") + "天）");
		coin_number_tv.setText(map.get("coin"));
		setViewImage(study_icon, map.get("avatar"));
		// With the maximum fixed at 100, percent is read as a whole-number percentage; "45" fills
		// 45 of 100.
		plan_progress.setMax(100);
		plan_progress.setProgress(Integer.parseInt(map.get("percent")));
		isBegin = map.get("is_begin");
		beginTime = map.get("begin_time");
		if ("0".equals(map.get("commented"))) {
			share_tv.setText("评价课程");
		} else {
			share_tv.setText("修改评价");
		}
		share_tv.setVisibility(View.VISIBLE);
		// Hides the inherited progress bar and reveals the scroll content as soon as data exists,
		// whether it came from the cache or the network.
		progressBar.setVisibility(View.GONE);
		scorll.setVisibility(View.VISIBLE);
		// type "1" hides the discussion and Q&A rows; any other value, including a missing key,
		// shows them.
		if ("1".equals(map.get("type"))) {
			discuss_rl.setVisibility(View.GONE);
			answer_rl.setVisibility(View.GONE);
		} else {
			discuss_rl.setVisibility(View.VISIBLE);
			answer_rl.setVisibility(View.VISIBLE);
		}
	}

	private void showNotice(String notice) {
		ArrayList<Map<String, String>> data = StringManager
				.getListMapByJson(notice);
		// An empty notice list is replaced by one placeholder item titled 暂无公告 with the string
		// "null" as its id, so the view receives at least one entry.
		if (data.size() == 0) {
			data = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "暂无公告");
			map.put("notice_id", "null");
			data.add(map);
		}
		this.notice.setData(data);
	}

	/**
	 * 给imageView设置url
	 */
	private void setViewImage(ImageView v, String value) {
		// Only values starting with http are loaded; anything else leaves the current image in
		// place.
		if (value.indexOf("http") != 0)
			return;
		// The tag records the URL last requested for this view, so rendering the same avatar twice
		// (cache, then live) does not fetch it again.
		if (v.getTag() == null || !v.getTag().equals(value)) {
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setTag(value);
			ReqInternet
					.loadImageFromUrl(value, getCallback(v), "cache");
		}
	}

	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag <= 1)
					return;
				ImageView img = null;
				// A reply for an older URL is dropped once the view's tag has moved on to another
				// avatar.
				if (v.getTag().equals(url))// 确认是同一个图片
					img = v;
				if (img != null && returnObj != null) {
					v.setImageBitmap((Bitmap) returnObj);

				}
			}
		};
	}

}

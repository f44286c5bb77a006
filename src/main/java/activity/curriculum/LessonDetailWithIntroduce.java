/*
 * Shows a class introduction: it reads a class id from the launching intent, posts it to the
 * detail endpoint, and renders each non-empty HTML section of the reply in its own WebView. The
 * WebViews are stacked inside one vertical container. onCreate runs initView before getInfo so the
 * container exists when the reply arrives. The network callback parses the reply and hands the
 * inner message list to doLoadUrl, which calls loadHTML once per section. The webView field holds
 * only the most recently created view.
 */
package activity.curriculum;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

public class LessonDetailWithIntroduce extends AllActivity {

	private WebView webView;
	private LinearLayout webViewCollections;

	private String clazz_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("课程介绍", 2, 0, R.layout.view_bar_title, R.layout.activity_curriculum_lesson_detail_with_introduce);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("clazz_id")) {
				// Left null when the extra is missing; getInfo still posts, and string
				// concatenation then sends the text null.
				clazz_id = bundle.getString("clazz_id");
			}
		}
		initView();
		getInfo();
	}

	/** 初始化主要view */
	private void initView() {
		webViewCollections = (LinearLayout) findViewById(R.id.webView_collections);
	}

	private void doLoadUrl(ArrayList<Map<String, String>> msg) {

		// Only the first map of the list is read, and an empty list adds no views. Sections are
		// appended in a fixed order: content, suitable, goal, arrange, teacher, material. A value
		// that is empty or the literal text null is skipped, so a reply with only goal and teacher
		// filled yields two WebViews, goal above teacher.
		if (msg.size() > 0) {
			Map<String, String> map = msg.get(0);
			if (map.containsKey("content")) {
				String content = map.get("content");
				if (content != null && !"".equals(content) && !"null".equals(content)) {
					loadHTML(content);
				}
			}
			if (map.containsKey("suitable")) {
				String suitable = map.get("suitable");
				if (suitable != null && !"".equals(suitable) && !"null".equals(suitable)) {
					loadHTML(suitable);
				}
			}
			if (map.containsKey("goal")) {
				String goal = map.get("goal");
				if (goal != null && !"".equals(goal) && !"null".equals(goal)) {
					loadHTML(goal);
				}
			}
			if (map.containsKey("arrange")) {
				String arrange = map.get("arrange");
				if (arrange != null && !"".equals(arrange) && !"null".equals(arrange)) {
					loadHTML(arrange);
				}
			}
			if (map.containsKey("teacher")) {
				String teacher = map.get("teacher");
				if (teacher != null && !"".equals(teacher) && !"null".equals(teacher)) {
					loadHTML(teacher);
				}
			}
			if (map.containsKey("material")) {
				String material = map.get("material");
				if (material != null && !"".equals(material) && !"null".equals(material)) {
					loadHTML(material);
				}
			}

		}
	}

	/**
	 * 加载 html 文件
	 */
	private void loadHTML(String data) {
		// A fresh WebView is made for each section. Its width matches the container and its height
		// wraps its content, so sections stack one under another at their own heights.
		webView = new WebView(this);
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		// 默认白色背景
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		WebSettings set = webView.getSettings();
		set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAppCacheEnabled(false);
		set.setSupportZoom(true);
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setDisplayZoomControls(false);
		set.setSavePassword(false);
		set.setDefaultTextEncodingName("utf-8");
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		webViewCollections.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void getInfo( ) {
		String param = "clazz_id=" + clazz_id;
		ReqInternet.doPost("https://api.courses.example/nce4clazz/detail", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 is treated as success. The reply is a JSON list whose first map
				// carries code and msg; on code 200, msg is parsed again as JSON into the section
				// list.
				if (flag > 1) {
					// 如果成功
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
					if (listMapByJson.size() > 0) {
						Map<String, String> map = listMapByJson.get(0);
						if ("200".equals(map.get("code"))) {
							// 如果成功
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							doLoadUrl(msgList);
						} else {
							// 服务器异常
							Toast.makeText(LessonDetailWithIntroduce.this, map.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// 服务器异常
					Toast.makeText(LessonDetailWithIntroduce.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch, including an empty parsed reply that shows no toast.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}

/*
 * Shows a class live lesson screen: it reads lesson ids from the intent extras (with fallback
 * defaults) and posts them with the user's auth code to the live endpoint. Depending on the reply
 * it either plays a replay video or lists the session details. onCreate calls initBar, initView
 * and loadData in that order, because the request callback uses bar, scrollView, videoContainer
 * and video, which the first two set. The reply's msg field is itself JSON. If its first entry has
 * a "video" key the player is shown; otherwise detail rows are inflated into itemCount. Activity
 * lifecycle events are passed on to the video widget.
 */
package activity.curriculum;

import activity.curriculum.viewone.VideoPlayForClassLessonFullScreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

public class LiveLessonForClassLesson extends AllActivity {

	/**
	 * Lesson identifiers sent with the request or passed to the player. title, clazz_id,
	 * section_id and su_id get defaults in onCreate; video_id and vTitle stay null unless the
	 * intent carries them.
	 */
	private String title,clazz_id,video_id,vTitle,su_id,section_id;
	
	private RelativeLayout bar;
	private ScrollView scrollView;
	private LinearLayout itemCount;
	
	private RelativeLayout videoContainer;
	private VideoPlayForClassLessonFullScreen video;
	
	String video1 = "http://stream.lesson-video.example/1/nce//2454.mp4";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Defaults used when the intent has no extras or lacks a key; each key present in the
		// bundle overrides its default.
		title = "直播课";
		clazz_id = "2";
		section_id = "1";
		su_id = "61";
		if(bundle!=null){
			if(bundle.containsKey("title")){
				title = bundle.getString("title");
			}
			if(bundle.containsKey("video_id")){
				video_id = bundle.getString("video_id");
			}
			if(bundle.containsKey("clazz_id")){
				clazz_id = bundle.getString("clazz_id");
			}
			
			if(bundle.containsKey("vtitle")){
				vTitle = bundle.getString("vtitle");
			}
			
			if(bundle.containsKey("su_id")){
				su_id = bundle.getString("su_id");
			}
			if(bundle.containsKey("section_id")){
				section_id = bundle.getString("section_id");
			}
		}
		// initActivity receives the layout that holds the views initBar and initView look up, so
		// it is called before them.
		initActivity(title, 2, 0, 0,
				R.layout.activity_curriculum_livelesson_for_classlesson);
		
		initBar();
		initView();
		// loadData runs after both init methods because its callback touches bar, scrollView,
		// videoContainer and video.
		loadData();
	}

	private void initBar() {
		bar = (RelativeLayout) findViewById(R.id.bar);
		// The bar starts hidden and is shown only when the reply has no video, that is, when the
		// details list is displayed.
		bar.setVisibility(View.GONE);
		View.OnClickListener backClick = getBackBtnAction();
		RelativeLayout llBack = (RelativeLayout) findViewById(R.id.back);
		llBack.setOnClickListener(backClick);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(title);
		titleTv.setOnClickListener(backClick);
	}

	private void initView() {
		itemCount = (LinearLayout) findViewById(R.id.itemCount);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		// Both content areas start hidden; loadData's callback reveals one of them depending on
		// whether the reply carries a "video" key.
		scrollView.setVisibility(View.GONE);
		videoContainer .setVisibility(View.INVISIBLE);
		video = (VideoPlayForClassLessonFullScreen) findViewById(R.id.video);
		// When playback finishes, the screen closes through onBackPressed; tapping play needs no
		// extra handling here.
		video.setOnClickPlay(new VideoPlayForClassLessonFullScreen.ClickPlay() {
			
			@Override
			public void finishPlay() {
				onBackPressed();
			}
			
			@Override
			public void clickPlayButton() {
				
			}
		});
	}

	private void loadData() {
		String auth = (String) LoginManager.userInfo.get("auth_code");
		String parms = "auth="+auth+"&clazz_id="+clazz_id+"&su_id="+su_id+"&section_id="+section_id;
		ReqInternet.doPost("https://api.lesson-app.example/nce4clazz/live", parms, new ReqInternet.InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 marks a successful request; any other value shows returnObj's
				// text as a toast.
				if(flag>1){//请求数据成功
					ArrayList<Map<String, String>> dataList = StringManager
							.getListMapByJson(returnObj);
					// An empty parsed list does nothing beyond hiding the progress bar below.
					if (dataList.size() > 0) {
						Map<String, String> dataMap = dataList.get(0);
						String code =  dataMap.get("code");
						if("200".equals(code)){
							String msg = dataMap.get("msg");
							// The msg field holds nested JSON, so it is parsed a second time; only
							// its first entry is used.
							ArrayList<Map<String, String>> msgList = StringManager
									.getListMapByJson(msg);
							if(msgList.size()>0){
								Map<String, String> msgMap = msgList.get(0);
								// A "video" key selects replay mode: the player is sized to the
								// dp_220 dimension, started on that URL, titled with the replay
								// suffix, and given the ids used for download.
								if(msgMap.containsKey("video")){
									String videoUrl= msgMap.get("video");
									videoContainer  .setVisibility(View.VISIBLE);
									int height = Tools.getDimen(LiveLessonForClassLesson.this, R.dimen.dp_220);
									video.setVideoData(LiveLessonForClassLesson.this, "",height);
									video.setUrlAndPlay(videoUrl);
									video.setTitleName(title+"(直播回放)");
									video.setDownLoad(clazz_id,video_id,videoUrl,title,vTitle);
								}
								else{
									bar.setVisibility(View.VISIBLE);
									scrollView.setVisibility(View.VISIBLE);
									addItem(msgMap);
								}
							}
						} else {
							// For any code other than "200", the outer msg is shown as the error
							// text.
							Tools.showToast(LiveLessonForClassLesson.this, dataMap.get("msg"));
						}
					}
				}else{//请求数据失败
					Tools.showToast(LiveLessonForClassLesson.this, returnObj.toString());
				}
				// Runs on every outcome of the callback, so the loading indicator is hidden
				// whichever branch was taken.
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Adds one row per key that is present, in a fixed order: title, time, QQ group, teacher,
	 * content; absent keys add no row. The codes 0 to 4 tell addItemView which widgets to show.
	 */
	private void addItem(Map<String, String> msgMap){
		bar.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		if(msgMap.containsKey("title")){
			String title = msgMap.get("title");
			addItemView("主题", "", title, "", 0);
		}
		if(msgMap.containsKey("time")){
			String time = msgMap.get("time");
			addItemView("时间", "", time, "", 1);
		}
		if(msgMap.containsKey("qq")){
			String qq =  msgMap.get("qq");
			final String qqKey = msgMap.get("qq_key");
			// The row shows a label and the group number, and qq_key is passed as the payload used
			// when the row is tapped.
			addItemView("地址 (点击一键加群)", qqKey, "班级QQ群:", qq, 2);
		}
		if(msgMap.containsKey("teacher_name")){
			String teacherName = msgMap.get("teacher_name");
			String teacherAvatar = msgMap.get("teacher_avatar");
			addItemView("老师", teacherAvatar, teacherName, "", 3);
		}
		if(msgMap.containsKey("content")){
			String content =  msgMap.get("content");
			addItemView("内容", "", content, "", 4);
		}
	}
	/**
	 * Inflates a fresh row, hides every optional widget, then lets itemCode re-enable only the
	 * ones it needs; codes outside 0 to 4 leave just the title visible. The second argument is an
	 * avatar image for code 3 and a QQ key for code 2, and is unused otherwise.
	 */
	private void addItemView(String itemTitle,final  String avatarOrQQKey,String content,String contentTwo,int itemCode){
		View itemView =View.inflate(LiveLessonForClassLesson.this, R.layout.activity_curriculum_livelesson_for_classlesson_item_count,null);
		LinearLayout itemViewContainer= (LinearLayout) itemView.findViewById(R.id.item_container);
		TextView itemViewTitle = (TextView) itemView.findViewById(R.id.title);
		RoundedImageView itemViewAvatarTeacher = (RoundedImageView) itemView.findViewById(R.id.avatar_teacher);
		TextView itemViewContent = (TextView) itemView.findViewById(R.id.content);
		TextView itemViewContentTwo = (TextView) itemView.findViewById(R.id.contentTwo);
		
		itemViewAvatarTeacher.setVisibility(View.GONE);
		itemViewContent.setVisibility(View.GONE);
		itemViewContentTwo.setVisibility(View.GONE);
		itemViewTitle.setText(itemTitle);
		switch (itemCode) {
		case 0:
			itemViewContent.setVisibility(View.VISIBLE);
			itemViewContent.setText(content);
			break;
		case 1:
			itemViewContent.setVisibility(View.VISIBLE);
			itemViewContent.setText(content);
			break;
		case 2:
			itemViewContent.setVisibility(View.VISIBLE);
			itemViewContentTwo.setVisibility(View.VISIBLE);
			itemViewContent.setText(content);
			itemViewContentTwo.setText(contentTwo);
			itemViewContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tools.QQGroup(avatarOrQQKey, LiveLessonForClassLesson.this);
				}
			});
			break;
		case 3:
			itemViewAvatarTeacher.setVisibility(View.VISIBLE);
			itemViewContent.setVisibility(View.VISIBLE);
			Tools.setViewImage(itemViewAvatarTeacher, avatarOrQQKey);
			itemViewContent.setText(content);
			break;
		case 4:
			// HTML content is rendered by a WebView appended to the row container rather than by
			// the text view.
			setWebView(content, itemViewContainer);
			break;
		default:
			break;
		}
		itemCount.addView(itemView);
	}
	
	/**
	 * Builds a new WebView on each call and loads the content as inline HTML with no base URL,
	 * caching off, JavaScript on, and zoom allowed without on-screen controls.
	 */
	private void setWebView(String data,LinearLayout itemViewContainer){
		WebView webView = new WebView(this);
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//网页加载默认设置
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.loadDataWithBaseURL(null, data,
				"text/html", "utf-8", null);
		// WRAP_CONTENT height lets the row grow to the rendered page's height inside the
		// ScrollView.
		itemViewContainer.addView(webView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle event is passed to the player right after the superclass call.
		video.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		video.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		video.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.onDestroy();
	}

	
	
}

/*
 * Shows one live lesson. It reads the lesson map passed in the intent extra "mapList" and posts
 * its id with the user's auth code to the live-info endpoint. The reply fills the teacher and time
 * labels, sets the bottom button to either purchase or replay, and renders the HTML description in
 * a WebView. The header image loads from the map's "image" URL on create and again on each resume.
 * When the WebView finishes, a LIVE_INDEX message hides the progress bar and the scroll view and
 * bottom bar become visible.
 */
package activity.my;

import activity.curriculum.MakeOutOrder;
import activity.videoplayer.VideoPlayerActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.widget.StickyScrollView;

import java.io.Serializable;
import java.util.Map;

/**
 * 直播详情界面
 *
 */
public class MyLiveLessonDetailActivity extends AllActivity {
	StickyScrollView sc;
	TextView activity_live_detail_teacherTv;
	TextView activity_live_detail_timeTv;
	Button adapter_mycurriculum_videoNumber;
	ImageView activity_live_detail_topImg;
	WebView activity_liveDetail_webId;
	Map<String, Object> mapList;
	String id;
	String priceTV;
	public static int isClose;
	LinearLayout mycourse_bottom_linear;
	/**
	 * Set from each info reply and read when the replay button is clicked. Because they are
	 * static, they hold the values from the most recent reply for the whole process.
	 */
	public static String liveLessonId;
	public static String liveLessonUrl;

	/**
	 * Message code mainly meaning "page ready"; the handler ignores any other code.
	 */
	public static final int LIVE_INDEX = 100;
	public Handler liveLessonDetailHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a Map under "mapList". Its "title", "id" and "image" entries are
		// read here and in setPhoto, and the whole map is sent on when buying.
		mapList = (Map<String, Object>) this.getIntent().getExtras()
				.get("mapList");
		initActivity((String) mapList.get("title"), 2,
				R.color.app_common_titlebar, R.layout.view_bar_title,
				R.layout.activity_live_detail);
		id = (String) mapList.get("id");
		// Starts the info request for this lesson id; the results are applied in liveInfo's
		// callback.
		liveInfo(id);
		mycourse_bottom_linear = (LinearLayout) findViewById(R.id.mycourse_bottom_linear);
		sc = (StickyScrollView) findViewById(R.id.sc);
		activity_live_detail_topImg = (ImageView) findViewById(R.id.activity_live_detail_topImg);
		activity_live_detail_teacherTv = (TextView) findViewById(R.id.activity_live_detail_teacherTv);
		activity_live_detail_timeTv = (TextView) findViewById(R.id.activity_live_detail_timeTv);
		activity_liveDetail_webId = (WebView) findViewById(R.id.activity_liveDetail_webId);
		adapter_mycurriculum_videoNumber = (Button) findViewById(R.id.adapter_mycurriculum_Btn);
		// Returning false lets the Handler's own dispatch continue after this callback; only
		// LIVE_INDEX has an effect.
		liveLessonDetailHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case LIVE_INDEX:
					progressBar.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				return false;
			}
		});
		setPhoto();
	}
	private void liveInfo(String id) {
		// With no usable network, no request is sent and the screen is left as it is.
		if(NetWorkUtil.networkCanUse(getApplicationContext())){
			String encoder = "auth="
					+ (String) LoginManager.userInfo.get("auth_code") 
					+"&id=" + id;
			ReqInternet.doPost("https://api.example/nce4live/info1", encoder,
					new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url,
						Object returnObj) {
					// Only flags above 1 are parsed. A null map from JsonUtil.liveInfo leaves the
					// screen untouched.
					if (flag > 1) {
						Map<String, Object> m=JsonUtil.liveInfo(returnObj, MyLiveLessonDetailActivity.this);
						
						if(m!=null){
							activity_live_detail_teacherTv.setText((String)m.get("teacher"));
							activity_live_detail_timeTv.setText((String)m.get("created"));
							liveLessonUrl = (String) m.get("video");
							liveLessonId = (String) m.get("id");
							String price=(String) m.get("price");
							
							String bought=(String) m.get("bought");
							
							Log.e("", "liveLessonId:" + liveLessonId + "[$]:" + bought);
							
							
							
							
							// bought selects the button. "0" offers purchase with the price and
							// "1" offers replay; any other number leaves the button's text and
							// listener unchanged.
							int bt=Integer.parseInt(bought);
							if(bt==0){
								adapter_mycurriculum_videoNumber.setText("￥"+(String)m.get("price")+"  "+"购买观看回放");
								
								// Without an auth code the user goes to login. Otherwise the whole
								// intent map goes to MakeOutOrder with courseType 3, so mapList
								// must be Serializable.
								adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if(LoginManager.userInfo.get("auth_code")==null){
											Intent it = new Intent(
													MyLiveLessonDetailActivity.this,
													UserLogin.class);// 如果没有登录    去登陆界面
											startActivity(it);
										}else{
											Intent intent = new Intent(MyLiveLessonDetailActivity.this,
													MakeOutOrder.class);

											intent.putExtra("map",
													(Serializable) mapList);
											intent.putExtra("courseType", 3); // 直播课程

											startActivity(intent);
										}
									}

								});
							}else if(bt==1){
								adapter_mycurriculum_videoNumber.setText("观看视频回放");
								// Reads the static id and URL at click time, so they reflect the
								// latest info reply; IS_LIVE is passed as the string "1".
								adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if(LoginManager.userInfo.get("auth_code")==null){
											Intent it = new Intent(
													MyLiveLessonDetailActivity.this,
													UserLogin.class);// 如果没有登录    去登陆界面
											startActivity(it);
										}else{
											Intent intent = new Intent(MyLiveLessonDetailActivity.this, VideoPlayerActivity.class);
											intent.putExtra("VIDEO_ID", liveLessonId);
											intent.putExtra("VIDEO_TITLE", (String)mapList.get("title"));
											intent.putExtra("URL_LIVE", liveLessonUrl);
											intent.putExtra("IS_LIVE", "1");
											
											startActivity(intent);
										}
										
									}
								});
							}
							// Disables caching, so the description is fetched rather than read
							// from cache; JavaScript and zoom are enabled for the HTML.
							WebSettings settings = activity_liveDetail_webId.getSettings();
							settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
							settings.setAppCacheEnabled(false);
							settings.setSupportZoom(true);

							settings.setJavaScriptEnabled(true);
							settings.setBuiltInZoomControls(true);
							settings.setSavePassword(false);
							settings.setDefaultTextEncodingName("utf-8");
							String desc =  (String) m.get("desc");
							if (activity_liveDetail_webId != null) {
								// Content appears only once the description page finishes: the
								// handler hides the progress bar, and the scroll view and bottom
								// bar become visible.
								activity_liveDetail_webId.setWebViewClient(new WebViewClient() {

									@Override
									public void onPageFinished(WebView view, String url) {
										liveLessonDetailHandler.sendEmptyMessage(LIVE_INDEX);//直播详情主界面
										sc.setVisibility(View.VISIBLE);
										mycourse_bottom_linear.setVisibility(View.VISIBLE);
									}

								});
								// A null base URL loads the desc string as inline HTML in UTF-8.
								activity_liveDetail_webId.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
							}

						}
					}

				}
			});
		}
	}

	/**
	 * Reloads the header image each time the screen returns. Together with the onCreate call, the
	 * image is requested twice on first show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setPhoto();
	}
	/**
	 * A missing image entry shows the default drawable. Otherwise the bitmap is set only when the
	 * load reports a flag above 1 and a non-null result, and the current image is kept on failure.
	 */
	private void setPhoto() {
		String image = (String) mapList.get("image");
		if (image == null) {
			activity_live_detail_topImg.setImageResource(R.drawable.head_default_yixin);
		} else {
			ReqInternet.loadImageFromUrl(image, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1
							&& returnObj != null) {
						activity_live_detail_topImg
						.setImageBitmap((Bitmap) returnObj);
					}
				}
			}, "temp");
		}
	}

}

/*
 * Plays a unit preview. It reads the class, unit and lesson ids from the extras, configures a
 * WebView, and posts the ids with the user's auth code to the outline endpoint. The reply's HTML
 * content is rendered in the WebView and its mp3 is handed to MediaPlayerView. A locally stored
 * file from ToolsMedia.getMP3 is used when present. Otherwise the file is downloaded and saved
 * under external storage with a name made from the MD5 of its URL, then handed to the player on
 * the main thread. The progress bar is hidden only once audio is set, and onPause pauses the
 * player.
 */
package activity.curriculum;

import activity.read1.viewone.MediaPlayerView;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.ToolsMedia;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import other.FileManager;

/**
 * 单元试听
 */
public class PreviewUnitActivity extends AllActivity{
	
	private MediaPlayerView media;
	private WebView webView;
	private TextView fail;
	
	private String videoId="";
	private String clazz_id;
	private String title;
	private String vTitle;
	
	private String su_id;
	private String section_id;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.containsKey("video_id")){
				videoId = extras.getString("video_id");
			}
			if(extras.containsKey("clazz_id")){
				clazz_id = extras.getString("clazz_id");
			}
			if(extras.containsKey("title")){//单元名称
				title = extras.getString("title");
			}
			if(extras.containsKey("vtitle")){//课时名称
				vTitle = extras.getString("vtitle");
			}
			if(extras.containsKey("su_id")){//单元id
				su_id = extras.getString("su_id");
			}
			if(extras.containsKey("section_id")){//课时id
				section_id = extras.getString("section_id");
			}
		}
		// The extras are read before initActivity because the unit title becomes the bar title.
		// Without a "title" extra it is null.
		initActivity(title,2, 0, R.layout.view_bar_title, R.layout.activity_preview_unit);
		media = (MediaPlayerView)findViewById(R.id.media);
		webView = (WebView)findViewById(R.id.webView);
		//WebView初始缩放为50%
		webView.setInitialScale(50);
		//Webview设置
		WebSettings webSettings = webView.getSettings();
		//false为一次显示全部图片
		webSettings.setBlockNetworkImage(false);
		//内容大小跟随屏幕自动适配
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		//把所有内容放到与webview等宽的一列中
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//默认的屏幕缩放大小
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		//屏幕缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//从网络加载数据，而不从缓存中
		webSettings.setAppCacheEnabled(false);
		webSettings.setSupportZoom(true);//支持缩放
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);//显示缩放按钮
		
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		getInfo();

	}
	
	private void getInfo() {
		// The values are concatenated as they are, so an id absent from the extras is sent as the
		// text null. LoginManager.userInfo must already hold auth_code.
		String p = "auth="+LoginManager.userInfo.get("auth_code")+
				"&clazz_id="+clazz_id+
				"&section_id="+section_id+
				"&su_id="+su_id;
		ReqInternet.doPost("https://api.example/nce4clazz/outline", p, new ReqInternet.InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag of 1 or less, an empty reply, a non-200 code or an empty msg each return
				// early with the progress bar still showing.
				if(flag<=1){
					return;
				}
				// The reply is a JSON list whose first map has code and msg. msg is itself a JSON
				// list whose first map carries mp3 and content. parseInt throws if code is missing
				// or not numeric.
				ArrayList<Map<String, String>> listData = StringManager.getListMapByJson(returnObj);
				if(listData.size()<=0){
					return;
				}
				Map<String, String> mapListData = listData.get(0);
				int code = Integer.parseInt(mapListData.get("code"));
				if(200!=code){
					return;
				}
				String msg = mapListData.get("msg");
				ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msg);
				if(listMapByJson.size()<=0){
					return;
				}
				Map<String, String> map = listMapByJson.get(0);
				
				final String mp3Url = map.get("mp3");
				
				String content = map.get("content");
				// The server content is wrapped with a device-width viewport and a zero body
				// margin so it fits the narrow WebView column.
				String content2 = "<meta name='viewport' content=\"width=device-width,target-densitydpi=device-dpi\"/><style type=\"text/css\">\nbody{margin:0;}</style><body>"+content+"</body>";
				
				webView.loadDataWithBaseURL(null, content2, "text/html", "UTF-8",null);
				
				// getMP3 returns a file already stored for this URL, or null, which triggers a
				// download.
				File mp3 = ToolsMedia.getMP3(mp3Url);
				if(mp3==null){
					downLoadMp3(mp3Url);
				}else{
					media.setData(PreviewUnitActivity.this,mp3);
					progressBar.setVisibility(View.GONE);
				}
				
			}
		});
	}
	public void downLoadMp3(final String mp3Url) {
		ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only a flag above 1 is handled. On failure nothing happens, and the player stays
				// empty with the progress bar visible.
				if(flag>1){
					// Naming the file by the MD5 of its URL gives the same URL the same path on
					// every download.
					String md5Url = StringManager.toMD5(mp3Url,false);
					
					final File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3", (InputStream)returnObj, false);
					
					// runOnUiThread posts the player and progress-bar changes to the main thread,
					// whatever thread the callback arrives on.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							media.setData(PreviewUnitActivity.this,mp3File);
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops playback when the screen leaves the foreground.
		media.setPause();
	}
	
	
}

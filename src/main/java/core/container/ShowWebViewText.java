/*
 * Like ShowWeb, but the "url" extra holds HTML markup that is rendered directly instead of
 * fetched. No WebViewClient is set here, so tapped links follow the WebView's default handling.
 * Message 2 hides the loading panel after onCreate returns.
 */
package core.container;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import cn.evvivel.nce.R;

import core.module.StringManager;

public class ShowWebViewText extends  AllActivity {
	
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleStr = this.getIntent().getStringExtra("title");
		String url = this.getIntent().getStringExtra("url");
		if(titleStr!=null&&titleStr!=""){
			title=titleStr;           
		}else{
			title="";
		}
		// Level 2, so finish plays the back slide.
		initActivity(title, 2, 0, R.layout.view_bar_title, R.layout.wytd_webview);
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				StringManager.print("d","收到信息了————————————————"+msg.what);
				switch (msg.what) {
				case 2:
					progressBar.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		
		initWeb(url);
	}

	
	private void initWeb(String url){
		WebView webView = (WebView) findViewById(R.id.ttskWebview);
		WebSettings settings = webView.getSettings();
		settings.setDefaultZoom(ZoomDensity.MEDIUM);
		// 设置缓存模式
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);

		// 支持缩放
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("utf-8");
		// With a null base URL the markup loads as about:blank, so relative links and images in it
		// have no origin to resolve against.
		webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		mHandler.sendEmptyMessage(2);
	}
	
}

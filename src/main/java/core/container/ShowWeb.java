/*
 * Shows the page at the "url" extra in a WebView, under a title bar that shows the "title" extra.
 * Tapped links load in the same WebView. The cache is off, and JavaScript and zoom are on. Message
 * 2, queued right after loadUrl, hides AllActivity's loading panel once onCreate returns, without
 * waiting for the page to finish.
 */
package core.container;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evvivel.nce.R;

import core.module.StringManager;

public class ShowWeb extends  AllActivity {
	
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
		
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return  true;
            }
		});
		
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
		
		
		webView.loadUrl(url);
		// Queued on the main thread, so it runs after onCreate completes, not when the page
		// finishes loading.
		mHandler.sendEmptyMessage(2);
	}
	
}

/*
 * Shows the user agreement. On create it sets up the screen, configures the WebView, and then
 * posts to the agreement endpoint. The HTML it gets back is rendered in the WebView. Whatever the
 * response, the inherited progress bar is hidden once the callback runs.
 */
package activity.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.List;
import java.util.Map;

public class UserAgreement extends AllActivity {

	private TextView tvAgreement;//协议标题
	private WebView wbAgreeMent;//webview控件显示协议内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("用户协议", 2, 0, R.layout.view_bar_title,
				R.layout.act_useragreement);
		
		tvAgreement = (TextView)findViewById(R.id.tv_agreement);
		wbAgreeMent = (WebView)findViewById(R.id.web_agreement);
		
		WebSettings webSettings = wbAgreeMent.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// Together with the app cache being disabled, this makes the agreement load fresh on each
		// visit instead of coming from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setAppCacheEnabled(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		loadData(); 
	}
	
	/**
	 * 获取用户协议
	 */
	private void loadData(){
		ReqInternet.doPost("https://napi.example/nce4user/agreement", "", new ReqInternet.InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 counts as a usable response. Any other flag only hides the
				// progress bar.
				if(flag > 1){
					List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					// Only the first parsed entry is read, so the response is expected to hold at
					// least one.
					Map<String, String> map = list.get(0);
					if("200".equals(map.get("code"))){
						String  msg = map.get("msg");
						// With a null base URL, the msg string is rendered directly as UTF-8 HTML.
						wbAgreeMent.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);    
						progressBar.setVisibility(View.GONE);
		    		} else {
		    			progressBar.setVisibility(View.GONE);
		    		}
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}

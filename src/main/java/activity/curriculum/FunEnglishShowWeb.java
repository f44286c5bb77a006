/*
 * Shows one notice's HTML content in a WebView. onCreate reads notice_id and title from the
 * extras, builds the screen, configures the WebView and then calls getInfo. getInfo posts
 * notice_id; when the reply has code 200, it takes the content of the first msg entry, wraps it in
 * a viewport tag and a body margin reset, and loads it as HTML. The progress bar is hidden only on
 * that success path.
 */
package activity.curriculum;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

public class FunEnglishShowWeb extends AllActivity
{

	private WebView webView;
	private String notice_id = "";
	/**
	 * Stays null when the extra is absent and is passed to initActivity as it is.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("notice_id"))
				notice_id = bundle.getString("notice_id");
			if (bundle.containsKey("title"))
				title = bundle.getString("title");
		}
		initActivity(title, 2, 0, R.layout.view_bar_title,
				R.layout.activity_funenglish_showweb);

		webView = (WebView) findViewById(R.id.webView);
		// 设置初始缩放比例
		webView.setInitialScale(50);
		// 获取设置接口
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 设置显示一列
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		// 设置支持缩放
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// 不保存密码
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("utf-8");

		getInfo();

	}

	private void getInfo()
	{
		String param = "notice_id=" + notice_id;
		ReqInternet.doPost("https://api.lesson-host.example/nce4clazz/notice", param, new ReqInternet.InternetCallback()
		{

			@Override
			public void loaded(int flag, String url, Object returnObj)
			{
				// Each nested check must pass (success flag, a non-empty reply, code 200, a
				// non-empty msg); if any fails, the WebView stays blank and the spinner keeps
				// showing.
				if (flag > 1)
				{
					ArrayList<Map<String, String>> listMsg = StringManager
							.getListMapByJson(returnObj);
					if (listMsg.size() > 0)
					{
						Map<String, String> mapListData = listMsg.get(0);
						// The code field must be numeric text for parseInt.
						if (200 == Integer.parseInt(mapListData.get("code")))
						{
							String msgMap = mapListData.get("msg");
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(msgMap);
							if (listMapByJson.size() > 0)
							{

								String content = listMapByJson.get(0).get("content");
								// The meta tag sets the page width to the device width, and the
								// style removes the default body margin so content touches the
								// edges.
								String data = "<meta name='viewport' content=\"width=device-width,target-densitydpi=device-dpi\"/>"
										+ "<style type=\"text/css\">\nbody{margin:0;}</style><body>"
										+ content + "</body>";
								// With a null base URL, relative links inside the content have no
								// host to resolve against.
								webView.loadDataWithBaseURL(null, data,
										"text/html", "UTF-8", null);
								progressBar.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

}

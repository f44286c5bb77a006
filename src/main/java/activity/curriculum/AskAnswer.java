/*
 * Lets the user type a question for a class, posts it to the ask endpoint and closes the screen
 * when the server accepts it.
 */
package activity.curriculum;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

public class AskAnswer extends AllActivity {
	private EditText editor_ask;
	private String clazz_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("提问", 2, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_askanswer);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null && bundle.containsKey("clazz_id")) {
			clazz_id = bundle.getString("clazz_id");
		}

		progressBar.setVisibility(View.GONE);

		initView();
	}

	/**
	 * The auth code and class id are sent as they are; only the question text is URI-encoded, and
	 * parent_id 0 posts a new question.
	 */
	private void send() {
		// 请求参数
		String params = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&clazz_id=" + clazz_id + "&content="
				+ Uri.encode(editor_ask.getText().toString()) + "&parent_id=0";
		ReqInternet.doPost("https://api.example/nce4clazz/ask", params,
				new ReqInternet.InternetCallback() {
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							ArrayList<Map<String, String>> list = StringManager
									.getListMapByJson(returnObj);
							// A code of "200" in the first result shows the server message and
							// closes the screen; any other code shows the message and keeps the
							// input for another try.
							if ("200".equals(list.get(0).get("code"))) {
								Toast.makeText(AskAnswer.this,
										list.get(0).get("msg"),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(AskAnswer.this,
										list.get(0).get("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Flags of 1 or less show returnObj's text as the error.
							Toast.makeText(AskAnswer.this,
									returnObj.toString(), Toast.LENGTH_SHORT)
									.show();
						}

						// Hides the spinner shown on submit, whatever the response was.
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	private void initView() {
		editor_ask = (EditText) findViewById(R.id.editor_ask);
		TextView share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setText("提交");
		share_tv.setVisibility(View.VISIBLE);
		
		share_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Rejects only empty input; the spinner is shown before the request so it covers
				// the wait.
				if (editor_ask.getText().toString().length() > 0) {
					progressBar.setVisibility(View.VISIBLE);
					send();
				} else {
					Toast.makeText(AskAnswer.this, "您还没有输入问题内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

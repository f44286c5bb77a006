/*
 * Lets the user submit a written review of a class. A TextWatcher keeps the latest text in temp
 * and shows how many characters remain out of 100. The title-bar submit button requires non-empty
 * text, shows the spinner and calls sendReq, which posts the auth code, clazz_id and encoded text.
 * Code "200" shows a success toast and closes the screen; any other code shows a failure toast,
 * and each callback hides the spinner.
 */
package activity.curriculum;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class LessonAssess extends AllActivity
{
	private TextView tv;
	private EditText editor_et;
	private TextView share_tv;
	/**
	 * The field's text as of the last edit; only onTextChanged sets it, and both sendReq and
	 * afterTextChanged read it.
	 */
	private CharSequence temp;
	private String clazz_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		clazz_id = getIntent().getStringExtra("clazz_id");
		initActivity("评价课程", 4, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_lesson_assess);
		progressBar.setVisibility(View.GONE);
		init();
	}

	private void sendReq()
	{
		// The review text is URI-encoded, while the auth code and clazz_id go in unencoded.
		String params = "auth="
				+ LoginManager.userInfo.get("auth_code") + "&clazz_id="
				+ clazz_id + "&content=" + Uri.encode(temp.toString());
		ReqInternet.doPost("https://api.lesson-host.example/nce4clazz/comment", params,
				new ReqInternet.InternetCallback()
				{

					@Override
					public void loaded(int flag, String url, Object returnObj)
					{
						// A failed request shows no toast; it only hides the spinner below.
						if (flag > 1)
						{
							ArrayList<Map<String, String>> list = StringManager
									.getListMapByJson(returnObj);
							String code = list.get(0).get("code");
							if ("200".equals(code))
							{
								Toast.makeText(LessonAssess.this, "评论成功", Toast.LENGTH_SHORT).show();
								finish();
							}
							else
							{
								Toast.makeText(LessonAssess.this, "评论失败", Toast.LENGTH_SHORT).show();
							}
						}
						// Hidden after every response so that a failure does not leave the spinner
						// running.
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	private void init()
	{
		tv = (TextView) findViewById(R.id.tv);
		editor_et = (EditText) findViewById(R.id.editor_et);
		editor_et.addTextChangedListener(watcher);
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setText("提交");
		share_tv.setVisibility(View.VISIBLE);
		share_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The length is checked untrimmed, so spaces alone count as input.
				if (editor_et.length() > 0)
				{
					progressBar.setVisibility(View.VISIBLE);
					sendReq();
				}
				else
				{
					Toast.makeText(LessonAssess.this, "您还没有输入", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Characters left out of 100; for example, 30 typed characters shows 70.
			int i = 100 - temp.length();
			tv.setText("您还可以输入" + i + "字");
		}
	};
}

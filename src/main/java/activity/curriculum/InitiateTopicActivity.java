/*
 * Lets the user post a new topic to a class. The clazz_id from the launching intent is kept, and
 * the title bar's text view becomes a publish button. On a click, both fields must be non-blank
 * after trimming before commitTopic posts the auth code, clazz_id, title and content. On code
 * "200" it returns result code 1 with succeed=true to the caller and finishes; otherwise it shows
 * the server message or the error object as a toast.
 */
package activity.curriculum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

public class InitiateTopicActivity extends AllActivity implements
		View.OnClickListener
{

	private EditText mEt_content;
	private EditText mEt_title;
	private TextView share_tv;
	private String clazz_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initActivity("发起话题", 2, 0, R.layout.view_bar_title,
				R.layout.activity_initiate_topic);
		// May be null if the caller passed no clazz_id; it is put into the request text as it is.
		clazz_id = getIntent().getStringExtra("clazz_id");
		initViews();
	}

	private void initViews()
	{
		// The shared title-bar view is reused as the publish action.
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setVisibility(View.VISIBLE);
		share_tv.setText("发布");
		share_tv.setOnClickListener(this);
		progressBar.setVisibility(View.GONE);
		mEt_title = (EditText) findViewById(R.id.et_title);
		mEt_content = (EditText) findViewById(R.id.et_content);

	}

	@Override
	public void onClick(View v)
	{
		// Trimming makes whitespace-only input count as empty; the title is checked first, so only
		// one toast appears per click.
		String title = mEt_title.getText().toString().trim();
		if (TextUtils.isEmpty(title))
		{
			Toast.makeText(this, "请输入话题标题", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = mEt_content.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			Toast.makeText(this, "请输入话题内容", Toast.LENGTH_SHORT).show();
			return;
		}
		commitTopic(title, content);

	}

	private void commitTopic(String title, String content)
	{
		// Only the title and content are URI-encoded, so an & or = typed by the user cannot split
		// the parameters.
		String params = "auth="
				+ LoginManager.userInfo.get("auth_code") + "&clazz_id="
				+ clazz_id + "&title=" + Uri.encode(title) + "&content="
				+ Uri.encode(content);
		ReqInternet.doPost("https://api.lesson-host.example/nce4clazz/commit", params,
				new ReqInternet.InternetCallback()
				{

					@Override
					public void loaded(int flag, String url, Object returnObj)
					{
						if (flag > 1)
						{
							ArrayList<Map<String, String>> list = StringManager
									.getListMapByJson(returnObj);
							if ("200".equals(list.get(0).get("code")))
							{
								Toast.makeText(InitiateTopicActivity.this,
										"发布成功", Toast.LENGTH_SHORT).show();
								// Sends the launching intent back with a succeed flag so the
								// caller can tell that a post went through.
								Intent data = getIntent().putExtra("succeed",
										true);
								setResult(1, data);
								finish();
							}
							else
							{
								Toast.makeText(InitiateTopicActivity.this,
										list.get(0).get("msg"),
										Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// When the request fails, the returned object's text is shown
							// directly.
							Toast.makeText(InitiateTopicActivity.this,
									returnObj.toString(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

}

/*
 * Shows a graduated class. onCreate reads the title and class id, wires the views with the scroll
 * content hidden, and posts the user's auth code and class id once. A reply with code "200" has
 * its inner msg parsed, and the first map fills the graduation date, completion percentage and
 * coin reward, sets the assessment button text and reveals the content. A failed request shows the
 * returned object's text in a toast. Row taps open the Q&A (marked finished), discussion or
 * assessment screens with the class id.
 */
package activity.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 已毕业
 */
public class LessonDetailPlanFinishSchool extends AllActivity implements
		View.OnClickListener {

	private TextView finish_school_time, finish_school_lesson,
			finish_school_award;
	private ScrollView scorll;
	private RelativeLayout answer_rl, discuss_rl, history_rl, error_rl,
			download_rl;
	private TextView share_tv;

	private String clazz_id;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		clazz_id = getIntent().getStringExtra("clazz_id");
		initActivity(title, 3, 0, R.layout.view_bar_title,
				R.layout.activity_curriculum_lesson_detail_plan_finish_school);
		init();
		// Requested once per creation, with no cached copy, so the content stays hidden until this
		// reply is handled.
		sendReq();
	}

	private void init() {
		finish_school_time = (TextView) findViewById(R.id.finish_school_time);
		finish_school_lesson = (TextView) findViewById(R.id.finish_school_lesson);
		finish_school_award = (TextView) findViewById(R.id.finish_school_award);
		scorll = (ScrollView) findViewById(R.id.scorll);
		// Kept hidden until setUi has real values to show.
		scorll.setVisibility(View.GONE);
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setOnClickListener(this);

		answer_rl = (RelativeLayout) findViewById(R.id.answer_rl);
		answer_rl.setOnClickListener(this);
		discuss_rl = (RelativeLayout) findViewById(R.id.discuss_rl);
		discuss_rl.setOnClickListener(this);
		history_rl = (RelativeLayout) findViewById(R.id.history_rl);
		history_rl.setOnClickListener(this);
		error_rl = (RelativeLayout) findViewById(R.id.error_rl);
		error_rl.setOnClickListener(this);
		download_rl = (RelativeLayout) findViewById(R.id.download_rl);
		download_rl.setOnClickListener(this);
	}

	private void sendReq() {
		// Unlike the in-progress request, this body carries no platform parameter.
		String params = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&clazz_id="
				+ clazz_id;
		ReqInternet.doPost("https://napi.coursehub.example/nce4clazz/over", params,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							// An empty parsed list and a non-200 code fall into the same
							// network-error toast.
							if (listMapByJson.size() > 0
									&& "200".equals(listMapByJson.get(0).get("code"))) {
								parseInfo(listMapByJson);
							} else {
								Toast.makeText(
										LessonDetailPlanFinishSchool.this,
										"网络异常", Toast.LENGTH_SHORT).show();
							}

						} else {
							// On a failed request, the callback's returned object is shown as
							// text.
							Toast.makeText(
									LessonDetailPlanFinishSchool.this,
									returnObj.toString(), Toast.LENGTH_SHORT)
									.show();
						}
						// Runs after every outcome, so the inherited progress bar is hidden
						// whether or not data arrived.
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	private void parseInfo(ArrayList<Map<String, String>> list) {
		ArrayList<Map<String, String>> msgList = StringManager
				.getListMapByJson(list.get(0).get("msg"));
		// An empty inner list leaves the content hidden.
		if (msgList.size() > 0) {
			Map<String, String> mapMsg = msgList.get(0);
			setUi(mapMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_rl:
			Intent intent = new Intent(this, StudyContents.class);
			intent.putExtra("clazz_id", clazz_id);
			startActivity(intent);
			break;

		case R.id.answer_rl:
			Intent intent1 = new Intent(this, AnswerQuestions.class);
			intent1.putExtra("clazz_id", clazz_id);
			// is_finish "1" tells the Q&A screen that the class is finished; the in-progress
			// screen passes "0".
			intent1.putExtra("is_finish", "1");
			startActivity(intent1);
			break;

		case R.id.discuss_rl:
			Intent mIntent = new Intent(this, DiscussionsActivity.class);
			mIntent.putExtra("clazz_id", clazz_id);
			startActivity(mIntent);
			break;

		case R.id.history_rl:
		case R.id.error_rl:
		case R.id.download_rl:
			Toast.makeText(this, "功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.share_tv:
			Intent intentAssess = new Intent(this, LessonAssess.class);
			intentAssess.putExtra("clazz_id", clazz_id);
			startActivity(intentAssess);
			break;
		default:
			break;
		}
	}

	public void setUi(Map<String, String> map) {
		String time = map.get("time");
		String coin = map.get("coin");
		String p = map.get("p");
		finish_school_time.setText("毕业日期: " + time);
		// The value under key p is printed with a percent sign appended; "80" gives 课程完成度: 80%.
		finish_school_lesson.setText("课程完成度: " + p + "%");
		finish_school_award.setText("学习奖励金币: " + coin);
		// commented "0" offers 评价课程; any other value, including a missing key, offers 修改评价.
		if ("0".equals(map.get("commented"))) {
			share_tv.setText("评价课程");
		} else {
			share_tv.setText("修改评价");
		}
		share_tv.setVisibility(View.VISIBLE);
		scorll.setVisibility(View.VISIBLE);
	}

}

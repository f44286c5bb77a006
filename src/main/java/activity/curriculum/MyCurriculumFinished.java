/*
 * Shows the signed-in user's finished courses. onCreate sets up the screen, then binds an empty
 * list to the adapter, then posts a request carrying the user's auth code. The callback parses the
 * reply and then does one of three things: it appends the rows found in the reply's "msg" field
 * and refreshes the adapter, it reveals the empty-data text, or it toasts the server's message.
 * After any of these outcomes it hides the progress bar. initView must run before getMyCourse
 * because the callback writes to the list and views that initView creates.
 */
package activity.curriculum;

import activity.curriculum.adapter.MyCurriculumFinishedAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCurriculumFinished extends AllActivity{

	private MyCurriculumFinishedAdapter adapter;
	/**
	 * Shared by reference with the adapter and only appended to, so each change must be followed
	 * by notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData;
	private ListView activity_mycourseList;
	private TextView no_data_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity("已毕业课程", 2, 0, R.layout.view_bar_title, R.layout.activity_curriculum_my_curriculum_finished);
		this.initView();
		this.getMyCourse();
	}
	
	private void initView() {
		activity_mycourseList = (ListView) this.findViewById(R.id.activity_mycourseList);
		no_data_show = (TextView) this.findViewById(R.id.no_data_show);
		// Stays hidden unless a successful reply carries an empty row list.
		no_data_show.setVisibility(View.GONE);
		listData = new ArrayList<>();
		adapter = new MyCurriculumFinishedAdapter(listData , this);
		activity_mycourseList.setAdapter(adapter);
		
	}
	
	private void getMyCourse() {

		String param = "auth=" + LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://api.example/nce4course/myover1", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 counts as a successful load; otherwise returnObj's text is shown
				// as the error.
				if (flag > 1) {
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
					// An empty parsed reply shows neither rows nor the empty-data text; only the
					// progress bar is hidden.
					if (listMapByJson.size() > 0) {
						Map<String, String> map =listMapByJson.get(0);
						// With code "200", "msg" holds the rows as a nested JSON string; with any
						// other code it holds the message to toast.
						if("200".equals(map.get("code"))){
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if(msgList.size()>0){
								listData.addAll(msgList);
								adapter.notifyDataSetChanged();
							}else{
								no_data_show.setVisibility(View.VISIBLE);
							}
							
						}else{
							Toast.makeText(MyCurriculumFinished.this, map.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}

				}
				else {
					Toast.makeText(MyCurriculumFinished.this, returnObj.toString(), Toast.LENGTH_SHORT).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}

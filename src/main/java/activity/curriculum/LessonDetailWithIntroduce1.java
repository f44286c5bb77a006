/*
 * Sets up the same introduction title bar and layout and stores the class id from the intent
 * extras, but requests and renders nothing.
 */
package activity.curriculum;

import android.os.Bundle;
import android.webkit.WebView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class LessonDetailWithIntroduce1 extends AllActivity {

	private WebView webView;

	private String clazz_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("课程介绍", 2, 0, R.layout.view_bar_title, R.layout.activity_curriculum_lesson_detail_with_introduce);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("clazz_id")) {
				clazz_id = bundle.getString("clazz_id");
			}
		}
	}

}

/*
 * Shows the review rules screen from a fixed layout under a title bar, with the shared progress
 * bar hidden.
 */
package activity.read;

import android.os.Bundle;
import android.view.View;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class ReadRemarkRule extends AllActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("点评规则", 2, 0, R.layout.view_bar_title, R.layout.activity_read_readremarkrule);
		// 去掉进度条
		progressBar.setVisibility(View.GONE);
	}
}

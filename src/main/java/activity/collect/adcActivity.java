/*
 * Shows a ControlBar on its own in the abc layout with the progress bar hidden, setting it up with
 * a new main-thread Handler and activity id "1".
 */
package activity.collect;

import activity.collect.videoview.ControlBar;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class adcActivity extends AllActivity {
	private ControlBar mBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 2, 0, R.layout.view_bar_title,
				R.layout.abc);
		progressBar.setVisibility(View.GONE);
		mBar =  (ControlBar) findViewById(R.id.a);
		mBar.initView(this, new Handler(), "1");
	}
}

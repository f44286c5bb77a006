/*
 * Shows the remittance diagram layout under a title bar, with no logic beyond the base activity
 * setup.
 */
package activity.my;

import android.os.Bundle;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class RemittanceMap extends AllActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity("汇款示意图", 2, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_remittance_map);
	}

}

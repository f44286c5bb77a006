/*
 * Shows the bank transfer instructions page; nothing is loaded, so the progress bar is hidden
 * right after the layout is set.
 */
package activity.curriculum;

import android.os.Bundle;
import android.view.View;

import cn.evvivel.nce.R;

import core.container.AllActivity;

/**
 * 
 * 描述：银行汇款说明页
 */
public class BankExplain extends AllActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("银行汇款", 3, 0, R.layout.view_bar_title,
				R.layout.activity_cur_bank_explain);
		progressBar.setVisibility(View.GONE);
	}
}

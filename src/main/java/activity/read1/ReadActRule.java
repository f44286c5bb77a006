/*
 * Inflates the read_act_rule layout into an unattached view for the given activity; onCreate
 * raises a one-shot flag that onCreateView clears.
 */
package activity.read1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.evvivel.nce.R;

import core.container.AllActivity;

public class ReadActRule {
	// activity
	private Activity mAct;
	// view
	private View mView;

	private boolean isOne = false;
	/**
	 * Public load flag that this class itself never changes.
	 */
	public boolean LoadOver = false;// 第一次加载是否完毕
	public ReadActRule(AllActivity act) {
		this.mAct = act;
	}

	public void onCreate() {
		isOne = true;

	}

	public View onCreateView() {
		mView = LayoutInflater.from(this.mAct).inflate(R.layout.read_act_rule,null);
		if (isOne) {
			isOne = false;
		}

		return mView;
	}


}

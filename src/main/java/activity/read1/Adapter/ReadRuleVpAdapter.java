package activity.read1.Adapter;

import activity.read.adapter.ReadChartVpAdapter;

import android.view.View;

import java.util.ArrayList;

/**
 * The same page-view pager as ReadChartVpAdapter.
 */
public class ReadRuleVpAdapter extends ReadChartVpAdapter {

	public ReadRuleVpAdapter(ArrayList<View> views) {
		super(views);
	}
}

package core.adapter;

import activity.read.adapter.ReadChartVpAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首次安装引导页: one page per image view, the same pager as ReadChartVpAdapter. The dots (tips)
 * are switched by the activity's page listener.
 */
public class GuidedViewPagetAdapter extends ReadChartVpAdapter {

	public GuidedViewPagetAdapter(Context context, ImageView[] tips, ImageView[] mImageViews) {
		super(new ArrayList<View>(Arrays.asList(mImageViews)));
	}
}

package core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import core.module.Tools;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the rows that SetDataView lays into a HorizontalScrollView (tab strips) or a
 * TableLayout. The parent view only supplies the context; keys in from are bound to the views in to
 * by position. Image values starting with "http" are loaded from the net.
 */
public class AdapterSimple extends SimpleAdapter {

	public AdapterSimple(View parent, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(parent.getContext(), data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// 网络图片
		if (value.indexOf("http") == 0) {
			Tools.setViewImage(v, value);
		} else {
			super.setViewImage(v, value);
		}
	}
}

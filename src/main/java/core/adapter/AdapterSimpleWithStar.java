package core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * AdapterSimple whose rows carry a "new" mark: a bound value of "show" or "hide" sets the view's
 * visibility instead of its text or image (MainHomePage rewrites is_new to these values).
 */
public class AdapterSimpleWithStar extends AdapterSimple {

	public AdapterSimpleWithStar(View parent, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(parent, data, resource, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (!setMark(v, text)) {
			super.setViewText(v, text);
		}
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (!setMark(v, value)) {
			super.setViewImage(v, value);
		}
	}

	private boolean setMark(View v, String value) {
		if ("show".equals(value)) {
			v.setVisibility(View.VISIBLE);
			return true;
		} else if ("hide".equals(value)) {
			v.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}

package core.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import core.adapter.AdapterSimple;

/**
 * 把adapter的每一项直接放进布局: a tab strip in a HorizontalScrollView, or a TableLayout of rows.
 * Taps go to the ClickFunc: with clickIds null the whole item calls clicks[0]; otherwise the
 * item's view clickIds[k] calls clicks[k]. click gets the item's index and the tapped view.
 */
public class SetDataView {

	public interface ClickFunc {
		public void click(int index, View view);
	}

	/** Items go, in order, into the scroll view's only child (a LinearLayout). */
	public static void horizontalView(HorizontalScrollView hsv, AdapterSimple adapter, int[] clickIds, ClickFunc[] clicks) {
		ViewGroup layout = (ViewGroup) hsv.getChildAt(0);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, layout);
			layout.addView(item);
			setClick(item, i, clickIds, clicks);
		}
	}

	/** Items fill TableRows of columns cells each; a cell gets width x height and an equal share. */
	public static void view(TableLayout table, int columns, AdapterSimple adapter, int[] clickIds, ClickFunc[] clicks,
			int width, int height) {
		TableRow row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i % columns == 0) {
				row = new TableRow(table.getContext());
				table.addView(row);
			}
			View item = adapter.getView(i, null, row);
			row.addView(item, new TableRow.LayoutParams(width, height, 1f));
			setClick(item, i, clickIds, clicks);
		}
		// 最后一行补空位, so its cells keep the column width
		for (int i = adapter.getCount(); i % columns != 0; i++) {
			View empty = new View(table.getContext());
			empty.setVisibility(View.INVISIBLE);
			row.addView(empty, new TableRow.LayoutParams(width, height, 1f));
		}
	}

	private static void setClick(View item, final int index, int[] clickIds, ClickFunc[] clicks) {
		if (clicks == null) {
			return;
		}
		for (int k = 0; k < clicks.length; k++) {
			final ClickFunc func = clicks[k];
			View v = clickIds == null ? item : item.findViewById(clickIds[k]);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						func.click(index, view);
					}
				});
			}
			if (clickIds == null) {
				break;
			}
		}
	}
}

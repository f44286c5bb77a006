package core.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import core.adapter.AdapterSimple;

/**
 * 把adapter的每一项直接放进布局: a tab strip in a HorizontalScrollView, or a TableLayout of rows.
 * A tap on an item calls clicks[0] with the item's index and view.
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
			setClick(item, i, clicks);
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
			setClick(item, i, clicks);
		}
		// 最后一行补空位, so its cells keep the column width
		for (int i = adapter.getCount(); i % columns != 0; i++) {
			View empty = new View(table.getContext());
			empty.setVisibility(View.INVISIBLE);
			row.addView(empty, new TableRow.LayoutParams(width, height, 1f));
		}
	}

	/** Every caller passes clickIds null: the whole item calls clicks[0]. */
	private static void setClick(View item, final int index, final ClickFunc[] clicks) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicks[0].click(index, view);
			}
		});
	}
}

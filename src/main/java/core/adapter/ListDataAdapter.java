package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list-backed adapter: one row (or grid cell) per list entry, inflated from one layout and
 * reused; the subclass fills a row in bindView.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private int layout;

	public ListDataAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			onNewView(convertView);
		}
		bindView(convertView, list.get(position), position);
		return convertView;
	}

	/** A row just inflated, before its first bindView. */
	protected void onNewView(View view) {
	}

	protected abstract void bindView(View view, T item, int position);
}

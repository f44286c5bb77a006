/*
 * Binds lyric lines, each a map with an English line under "lrcEg" and an optional translation
 * under "lrcCn", and highlights the current line. The caller sets the public lrcTime field and
 * refreshes the list to move the highlight.
 */
package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

public class ReadHanderLrcAdapter extends BaseAdapter {

	/**
	 * One-based number of the line to highlight, so 3 marks the row at position 2; -1 highlights
	 * nothing.
	 */
	public int lrcTime = -1;
	private Context context;
	private List<Map<String, String>> list;

	public ReadHanderLrcAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.read_header_layout_lrc_item, null);
			holder = new ViewHolder();
			holder.read_header_lrc_item_tv_eng = (TextView) convertView
					.findViewById(R.id.read_header_lrc_item_tv_eng);
			holder.read_header_lrc_item_tv_en = (TextView) convertView
					.findViewById(R.id.read_header_lrc_item_tv_en);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.read_header_lrc_item_tv_eng.setText(list.get(position)
				.get("lrcEg").toString());
		// The translation view is hidden when the key is missing; both branches set visibility
		// because rows are recycled.
		if (list.get(position).containsKey("lrcCn")) {
			holder.read_header_lrc_item_tv_en.setVisibility(View.VISIBLE);
			holder.read_header_lrc_item_tv_en.setText(list.get(position)
					.get("lrcCn").toString());

		} else {
			holder.read_header_lrc_item_tv_en.setVisibility(View.GONE);
		}
		// Colors are set on every bind so a recycled row that was highlighted returns to the
		// normal colors.
		if (lrcTime != -1) {
			if (position == lrcTime - 1) {
				holder.read_header_lrc_item_tv_eng.setTextColor(context
						.getResources().getColor(
								R.color.app_common_titlebar));
				holder.read_header_lrc_item_tv_en.setTextColor(context
						.getResources().getColor(
								R.color.app_common_titlebar));
			} else {
				holder.read_header_lrc_item_tv_eng.setTextColor(context
						.getResources().getColor(R.color.teacher_note_eg));
				holder.read_header_lrc_item_tv_en.setTextColor(context
						.getResources().getColor(R.color.progress));
			}
		} else {
			holder.read_header_lrc_item_tv_eng.setTextColor(context
					.getResources().getColor(R.color.teacher_note_eg));
			holder.read_header_lrc_item_tv_en.setTextColor(context
					.getResources().getColor(R.color.progress));
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView read_header_lrc_item_tv_eng;
		private TextView read_header_lrc_item_tv_en;
	}
}

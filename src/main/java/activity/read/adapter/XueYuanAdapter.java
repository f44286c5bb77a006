/*
 * Binds ranked student entries to list rows that show a name, a rank, a count with its day_type
 * label, a "#"-prefixed student number and an avatar. Rows reuse a ViewHolder kept in the view's
 * tag. Avatars load through ReqInternet, with the view's tag holding the requested URL so that
 * late results for a recycled row are discarded.
 */
package activity.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;

import java.util.List;
import java.util.Map;

public class XueYuanAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> lists;

	public XueYuanAdapter(Context context, List<Map<String, String>> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = lists.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.morningread_active_xueyuan_list_item, null);
			viewHolder.day_num = (TextView) convertView.findViewById(R.id.day_num);
			viewHolder.rank_tv = (TextView) convertView.findViewById(R.id.rank_tv);
			viewHolder.nickname_xueyuan = (TextView) convertView.findViewById(R.id.nickname_xueyuan);
			viewHolder.touxiang_student = (ImageView) convertView.findViewById(R.id.touxiang_student);
			viewHolder.student_code = (TextView) convertView.findViewById(R.id.student_code);
			viewHolder.day_type = (TextView) convertView.findViewById(R.id.day_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nickname_xueyuan.setText(map.get("username"));
		// rank must be an integer string, or parseInt throws; the same text is shown either way,
		// and only its colour depends on the rank.
		int index = Integer.parseInt(map.get("rank"));
		// top three ranks are highlighted
		if (index <= 3) {
			viewHolder.rank_tv.setText(map.get("rank"));
			viewHolder.rank_tv.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
		} else {
			viewHolder.rank_tv.setText(map.get("rank"));
			viewHolder.rank_tv.setTextColor(context.getResources().getColor(R.color.student_rank_text_color));
		}
		viewHolder.day_num.setText(map.get("count"));
		viewHolder.day_type.setText(map.get("day_type"));
		// snumber is shown after a "#", so a missing value displays as "#null".
		viewHolder.student_code.setText("#" + map.get("snumber"));
		setViewImg(viewHolder.touxiang_student, map.get("avatar"));
		return convertView;
	}

	private static class ViewHolder {
		private TextView day_num;
		private TextView nickname_xueyuan;
		private TextView rank_tv;
		private TextView day_type;
		private TextView student_code;
		private ImageView touxiang_student;
	}

	/**
	 * A URL already tagged on this view is not requested again; non-http values clear the image
	 * and replace the tag, so pending loads for the old URL are ignored.
	 */
	private void setViewImg(ImageView v, String value) {
		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		} else {
			v.setTag(value);
			v.setImageDrawable(null);
		}
	}

	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, final String url, final Object returnObj) {
				// Only a successful load (flag above 1) whose URL still matches the view's tag
				// sets the bitmap.
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url)) {
						img = v;
					}
					if (img != null && returnObj != null) {
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
	}

}

/*
 * Shows a list of teachers, each row with name, intro and avatar. Avatars load only for values
 * starting with "http". The image view's tag holds the URL last requested, and the load callback
 * sets the bitmap only when the tag still matches the loaded URL, so a recycled row does not show
 * an image meant for another teacher.
 */
package activity.curriculum.adapter;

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
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

public class LessonDetailTeacherAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;

	public LessonDetailTeacherAdapter(
			ArrayList<Map<String, String>> teachersList, Context context) {
		this.context = context;
		this.list = teachersList;
	}

	@Override
	public int getCount() {
		// Both branches give the list size.
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lesson_detail_teacher_adapter, null);
			holder.teacher_icon = (RoundedImageView) convertView
					.findViewById(R.id.teacher_icon);

			holder.lesson_detail_teacher_name_tv = (TextView) convertView
					.findViewById(R.id.lesson_detail_teacher_name_tv);
			holder.lesson_detail_teacher_suggest = (TextView) convertView
					.findViewById(R.id.lesson_detail_teacher_suggest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.lesson_detail_teacher_name_tv.setText(map.get("teacher_name"));
		holder.lesson_detail_teacher_suggest.setText(map.get("teacher_intro"));
		setViewImage(holder.teacher_icon, map.get("teacher_avatar"));
		return convertView;
	}

	class ViewHolder {
		RoundedImageView teacher_icon;
		TextView lesson_detail_teacher_name_tv, lesson_detail_teacher_suggest;
	}

	private void setViewImage(ImageView v, String value) {
		// indexOf 0 means the value starts with "http"; other values leave the view and its
		// current image untouched.
		if (value.indexOf("http") == 0) {
			// Skips the request when the view is already tagged with this URL, so rebinding the
			// same row does not reload its avatar.
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}

	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object tObj) {
				// A flag above 1 means the load succeeded and tObj is the decoded Bitmap; the URL
				// check drops results for a view now tagged with another address.
				if (flag > 1) {
					ImageView mImageView = null;
					if (v.getTag().equals(url)) {
						mImageView = v;
					}
					if (mImageView != null && tObj != null) {
						v.setImageBitmap((Bitmap) tObj);
					}
				}
			}
		};
	};
}

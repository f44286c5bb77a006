/*
 * Binds a list of course maps to rows that show a cover image, a title, a learner count and a
 * description. Tapping a row opens MyCourseGridActivity with that row's map and a COURSE_TYPE of
 * 1. Rows are recycled through a ViewHolder kept as the row's tag. Cover images load
 * asynchronously through ReqInternet, and each image view's tag holds the URL it expects, so a
 * reply for a URL the view no longer shows is dropped.
 */
package activity.live;

import activity.my.MyCourseGridActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.widget.RoundedImageView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FavorableLessonAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String,String>> mListData;
	/**
	 * The list is kept by reference, so the owner fills or clears it and then calls
	 * notifyDataSetChanged to refresh the rows.
	 */
	public FavorableLessonAdapter(Context context,
			List<Map<String, String>> listData) {
		this.mContext = context;
		this.mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only when no recycled row is offered;
		// later binds reuse the cached holder.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_favorablelesson_item, null);
			holder = new ViewHolder();
			holder.adapter_curriculum_name = (TextView) convertView.findViewById(R.id.adapter_curriculum_name);
			
			holder.adapter_curriculum_videoNumber = (TextView) convertView.findViewById(R.id.adapter_curriculum_videoNumber);
			holder.adapter_curriculum_spokenNumber = (TextView) convertView.findViewById(R.id.adapter_curriculum_spokenNumber);
			holder.adapter_curriculum_price = (TextView) convertView.findViewById(R.id.adapter_curriculum_price);
			holder.curriculum_img_id = (ImageView) convertView.findViewById(R.id.curriculum_img_id);
			
			holder.teacher_icon = (RoundedImageView) convertView.findViewById(R.id.teacher_icon);
			holder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
			holder.lesson_price = (TextView) convertView.findViewById(R.id.lesson_price);
			holder.video_lesson = (LinearLayout) convertView.findViewById(R.id.video_lesson);
			holder.live_lesson = (LinearLayout) convertView.findViewById(R.id.live_lesson);
			holder.lesson_style = (TextView) convertView.findViewById(R.id.lesson_style);
			holder.apply_num = (TextView) convertView.findViewById(R.id.apply_num);
			convertView.setTag(holder); 
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		final Map<String, String> map = mListData.get(position);
		// Both sections are hidden on every bind, so no row ever shows them, whether it is new or
		// recycled.
		holder.video_lesson.setVisibility(View.GONE);
		holder.live_lesson.setVisibility(View.GONE);
		
		setViewImage(holder.curriculum_img_id, map.get("image"));
		 holder.adapter_curriculum_name.setText(map.get("title"));
		 // An empty count clears the text instead of showing the suffix alone; a count of "35"
		 // becomes "35个人在学".
		 String strInfo= map.get("count");
		 if( "".equals(strInfo)){
			 holder.adapter_curriculum_videoNumber.setText("");
		 }else{
			 holder.adapter_curriculum_videoNumber.setText(strInfo+"个人在学");
		 }
		
		 holder.adapter_curriculum_price.setText(map.get("desc"));
		// The listener is set again on every bind and captures the final map, so a recycled row
		// opens the data of its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,
						MyCourseGridActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("COURSE_TYPE", 1);
				// The cast requires the row map to be a Serializable implementation, such as the
				// HashMap that Map-based JSON parsing usually yields.
				it.putExtra("mapList",(Serializable)map);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}


	private class ViewHolder {
		TextView adapter_curriculum_name; //课程名称
		TextView adapter_curriculum_videoNumber; //视频数量
		TextView adapter_curriculum_spokenNumber; //口语数量
		TextView adapter_curriculum_price; //课程价格
		ImageView curriculum_img_id; //课程图片
		RoundedImageView teacher_icon;
		TextView teacher_name;
		TextView lesson_price;
		LinearLayout video_lesson;
		LinearLayout live_lesson;
		TextView lesson_style;
		TextView apply_num;
	}
	/**
	 * Only values that start with "http" trigger a load; any other value leaves the image view as
	 * it is.
	 */
	private void setViewImage(ImageView v, String value) {
		if (value.indexOf("http") == 0) {
			// If the tag already equals this URL, the request is skipped, so rebinding the same
			// row does not fetch the image again.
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
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 counts as a successful load, the same test the list activity
				// applies to its replies.
				if (flag > 1) {
					ImageView img = null;
					// The tag check drops replies for a URL this view has since been rebound away
					// from.
					if (v.getTag().equals(url))
						img = v;
					if (img != null && returnObj != null) {
						v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
	}
}

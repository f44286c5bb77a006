/*
 * List adapter that renders course rows from string maps, with the layout of each row chosen by
 * its "is_live" value. A value of 0 gives a recorded course with enrolment count, description and
 * an optional struck-through original price. A value of 1 gives a live course, whose "type" picks
 * a live-stream or replay look. View holders cache child views of recycled rows, so branches set
 * visibility explicitly rather than relying on the inflated defaults. Images go through
 * setViewImage, which tags each ImageView with its URL so that callbacks arriving after the view
 * was rebound are ignored.
 */
package activity.curriculum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewLessonAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so changes made by the caller appear after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData;
	
	private Context context;
	
	public NewLessonAdapter(List<Map<String, String>> listData , Context context) {
		this.listData = listData;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflate and find children only for a new row; a recycled row recovers its holder from
		// the view tag.
		if (convertView == null) {
			convertView = View.inflate(context , R.layout.new_adapter_curriculum, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_curriculum_name = (TextView) convertView.findViewById(R.id.adapter_curriculum_name);
			viewHolder.adapter_curriculum_videoNumber = (TextView) convertView.findViewById(R.id.adapter_curriculum_videoNumber);
			viewHolder.adapter_curriculum_spokenNumber = (TextView) convertView.findViewById(R.id.adapter_curriculum_spokenNumber);
			viewHolder.adapter_curriculum_price = (TextView) convertView.findViewById(R.id.adapter_curriculum_price);
			viewHolder.curriculum_img_id = (ImageView) convertView.findViewById(R.id.curriculum_img_id);
			viewHolder.teacher_icon = (RoundedImageView) convertView.findViewById(R.id.teacher_icon);
			viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
			viewHolder.lesson_price = (TextView) convertView.findViewById(R.id.lesson_price);
			viewHolder.video_lesson = (LinearLayout) convertView.findViewById(R.id.video_lesson);
			viewHolder.live_lesson = (LinearLayout) convertView.findViewById(R.id.live_lesson);
			viewHolder.lesson_style = (TextView) convertView.findViewById(R.id.lesson_style);
			viewHolder.apply_num = (TextView) convertView.findViewById(R.id.apply_num);
			viewHolder.origin_price = (TextView) convertView.findViewById(R.id.origin_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = listData.get(position);
		viewHolder.adapter_curriculum_name.setText(map.get("title"));
		String strPrice = map.get("price");
		// An empty price hides the price label; a price such as "99" shows as "￥99".
		if("".equals(strPrice)){
			viewHolder.lesson_price.setVisibility(View.GONE);
		}else{
			viewHolder.lesson_price.setText("￥"+strPrice);
			viewHolder.lesson_price.setVisibility(View.VISIBLE);
		}
		
		String url = map.get("image");
		// Clearing the tag makes any pending image load for this view fail the URL check in
		// getCallback, so it cannot replace the placeholder.
		if (url == null) {
			viewHolder.curriculum_img_id.setTag(null);
			viewHolder.curriculum_img_id.setImageResource(R.drawable.i_nopic);;
		} else {
			this.setViewImage(viewHolder.curriculum_img_id, url);
		}

		// The label prefers teacher_name, then unit_count, and is blank when neither key exists.
		if(map.containsKey("teacher_name")){
			viewHolder.teacher_name.setText(map.get("teacher_name"));
		}else if(map.containsKey("unit_count")){
			viewHolder.teacher_name.setText(map.get("unit_count"));
		}else{
			viewHolder.teacher_name.setText("");
		}
		
		if(map.containsKey("teacher_avatar")){
			String teacher_avatar = map.get("teacher_avatar");
			if(teacher_avatar != "" && teacher_avatar != null && !"".equals(teacher_avatar)){
				this.setViewImage(viewHolder.teacher_icon, teacher_avatar);
			}else{
				viewHolder.teacher_icon.setTag(null);
				viewHolder.teacher_icon.setImageResource(R.drawable.i_nopic);
			}
		}else{
			// The icon is hidden when there is no teacher_avatar key. Later branches may show it
			// again: is_live 1 does so unconditionally, and is_live 0 does so when the key exists
			// and type is not "1".
			viewHolder.teacher_icon.setVisibility(View.GONE);
		}
		
		// is_live selects the row look; any value other than 0 or 1 changes nothing below this
		// point.
		switch (Integer.parseInt(map.get("is_live"))) {
		case 0:
			viewHolder.video_lesson.setVisibility(View.VISIBLE);
			viewHolder.live_lesson.setVisibility(View.GONE);
			String strInfo = map.get("count");
			// A count that is empty, missing or the text "null" hides the enrolment line; "12"
			// shows as "12人报名".
			if("".equals(strInfo) || strInfo == null || "null".equals(strInfo)){
				viewHolder.adapter_curriculum_videoNumber.setText("");
				viewHolder.video_lesson.setVisibility(View.GONE);
			}else{
				viewHolder.adapter_curriculum_videoNumber.setText(strInfo + "人报名");
				viewHolder.video_lesson.setVisibility(View.VISIBLE);
			}
			viewHolder.adapter_curriculum_price.setText(map.get("desc"));
			String isFavorableType = map.get("type");
			// A non-empty origin_price is drawn gray with a strike-through by setting the flag on
			// the label's paint.
			if("".equals(map.get("origin_price"))){
				viewHolder.origin_price.setVisibility(View.GONE);
			}else{
				viewHolder.origin_price.setText("￥"+ map.get("origin_price"));
				viewHolder.origin_price.setVisibility(View.VISIBLE);
				TextPaint paint = viewHolder.origin_price.getPaint();
				paint.setColor(context.getResources().getColor(R.color.gray_333333));
				paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			}
			// The else branch re-shows the enrolment line and icon, because a recycled discounted
			// row may have left them hidden.
			if("1".equals(isFavorableType)){//判断优惠课程
				viewHolder.video_lesson.setVisibility(View.GONE);
				viewHolder.teacher_icon.setVisibility(View.GONE);
				viewHolder.origin_price.setVisibility(View.VISIBLE);
				viewHolder.lesson_price.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
			}else{
				if(map.containsKey("count")){
					viewHolder.video_lesson.setVisibility(View.VISIBLE);
				}
				if(map.containsKey("teacher_avatar")){
					viewHolder.teacher_icon.setVisibility(View.VISIBLE);
				}
				viewHolder.lesson_price.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
			}
			break;
		case 1:
			viewHolder.video_lesson.setVisibility(View.GONE);
			viewHolder.live_lesson.setVisibility(View.VISIBLE);
			viewHolder.teacher_icon.setVisibility(View.VISIBLE);
			viewHolder.origin_price.setVisibility(View.GONE);
			viewHolder.lesson_price.setTextColor(context.getResources().getColor(R.color.app_common_titlebar));
			if(map.containsKey("type")){
				String type = map.get("type");//type 1 是直播，其他是回放
				if("1".equals(type)){ //视频直播
					ImageView iv = null;
					TextView tv = null;
					// The live_lesson children are addressed by position: 0 is the icon, 1 is the
					// label, and 2 and 3 are hidden for live rows and shown for replays, with 3
					// holding the learner count. This depends on the child order in the layout.
					iv = (ImageView) viewHolder.live_lesson.getChildAt(0);
					iv.setImageResource(R.drawable.activity_livelesson_detail_live);
					tv = (TextView) viewHolder.live_lesson.getChildAt(1);
					tv.setText("视频直播");
					viewHolder.live_lesson.getChildAt(2).setVisibility(View.GONE);
					viewHolder.live_lesson.getChildAt(3).setVisibility(View.GONE);
					if(map.containsKey("schedule")){
						// The subtitle comes from the first schedule entry as "time(title)"; for
						// example, time "20:00" and title "Unit 1" give "20:00(Unit 1)". A missing
						// or empty schedule blanks the subtitle.
						ArrayList<Map<String, String>> scheduleList = StringManager.getListMapByJson(map.get("schedule"));
						if(scheduleList.size()>0){
							Map<String, String> map2 = scheduleList.get(0);
							viewHolder.adapter_curriculum_price.setText(map2.get("time") + "(" + map2.get("title") + ")");
						}else{
							viewHolder.adapter_curriculum_price.setText("");
						}
					}else{
						viewHolder.adapter_curriculum_price.setText("");
					}
				}else{ //回放
					ImageView iv = null;
					TextView tv = null;
					TextView people = null;
					iv = (ImageView) viewHolder.live_lesson.getChildAt(0);
					iv.setImageResource(R.drawable.activity_livelesson_detail_playback);
					tv = (TextView) viewHolder.live_lesson.getChildAt(1);
					tv.setText("视频回放");
					
					viewHolder.live_lesson.getChildAt(2).setVisibility(View.VISIBLE);
					people = (TextView) viewHolder.live_lesson.getChildAt(3);
					people.setVisibility(View.VISIBLE);
					// A replay row shows its count in the fourth child and its created value as
					// the subtitle.
					people.setText(map.get("count") + "人学过");
					viewHolder.adapter_curriculum_price.setText(map.get("created"));
				}
			}
			break;
			
		default:
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView adapter_curriculum_name, adapter_curriculum_videoNumber, adapter_curriculum_spokenNumber,
				adapter_curriculum_price,teacher_name,lesson_price,lesson_style,apply_num,origin_price;
		ImageView curriculum_img_id;
		RoundedImageView teacher_icon;
		LinearLayout video_lesson,live_lesson;
	}
	
	private void setViewImage(ImageView v, String value) {
		// Only values starting with "http" are loaded; any other value leaves the view's current
		// image.
		if (value.indexOf("http") != 0)
			return;
		// No new request is made when the view already carries this URL, so rebinding the same row
		// does not reload its image.
		if (v.getTag() == null || !v.getTag().equals(value)) {
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setTag(value);
			ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
		}
	}
	
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// The bitmap is applied only for a flag above 1, a non-null result and a view tag
				// still equal to the loaded URL. A view rebound to another URL, or cleared to
				// null, therefore ignores the result.
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag() != null && v.getTag().equals(url)) {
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

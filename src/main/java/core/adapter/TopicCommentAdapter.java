/*
 * Binds a topic's comments to rows with the commenter's name, posting time, HTML-formatted content
 * and avatar, recycling rows through a ViewHolder kept in the view tag. Avatars load through
 * ReqInternet with the same scheme as the topic list: the ImageView's tag records the URL it
 * expects, and the callback applies a bitmap only while that URL still matches.
 */
package core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 话题Content以及评论
 * 
 */
public class TopicCommentAdapter extends BaseAdapter {

	/**
	 * Each map is read by key: "username", "content" and "avatar" as String, "created" as
	 * CharSequence.
	 */
	private List<Map<String, Object>> listData;
	private Context context;

	public TopicCommentAdapter(List<Map<String, Object>> listData,
			Context context) {
		super();
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_group_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_group_comment_photoId = (ImageView) convertView
					.findViewById(R.id.adapter_group_comment_photoId);
			viewHolder.adapter_group_comment_nameId = (TextView) convertView
					.findViewById(R.id.adapter_group_comment_nameId);
			viewHolder.adapter_group_comment_timeId = (TextView) convertView
					.findViewById(R.id.adapter_group_comment_timeId);
			viewHolder.adapter_group_comment_contentId = (TextView) convertView
					.findViewById(R.id.adapter_group_comment_contentId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		String userName = (String) map.get("username");
		// A missing username falls back to a fixed placeholder name, while an empty string is
		// shown as it is.
		if (userName != null) {
			viewHolder.adapter_group_comment_nameId.setText(userName);
		}else{
			viewHolder.adapter_group_comment_nameId.setText("SampleUser");
		}
		
		String com=(String) map.get("content");
		// Content is parsed as HTML so its markup renders as styled text. Content that
		// StringUtil.isEmpty rejects sets "", so a recycled row does not keep its previous
		// comment.
		if (!StringUtil.isEmpty(com)) {
			viewHolder.adapter_group_comment_contentId.setText(Html.fromHtml(com));
		}else{
			viewHolder.adapter_group_comment_contentId.setText("");
		}
		viewHolder.adapter_group_comment_timeId.setText((CharSequence) map
				.get("created"));
		String avatar = (String) map.get("avatar");
		if (avatar.equals("")) {
			// Resetting the tag to "" makes a pending download for this recycled view fail the URL
			// check, so the default head image stays.
			viewHolder.adapter_group_comment_photoId.setTag("");
			viewHolder.adapter_group_comment_photoId
					.setImageResource(R.drawable.head_default_yixin);
		} else {
			setViewImage(viewHolder.adapter_group_comment_photoId, avatar);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView adapter_group_comment_photoId;
		TextView adapter_group_comment_nameId;
		TextView adapter_group_comment_timeId;
		TextView adapter_group_comment_contentId;
	}

	/**
	 * 下载图片
	 */
	private void setViewImage(final ImageView v, String value) {
		// Only "http" values are fetched, and a view already tagged with the same URL is not
		// requested again.
		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}

	/**
	 * The callback applies the bitmap only when flag is above 1, the tag still equals the loaded
	 * URL, and a bitmap was returned.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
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

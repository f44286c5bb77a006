/*
 * Binds topic entries to list rows showing poster name, title, time, content excerpt, reply and
 * view counts, and an avatar. Rows are recycled through a ViewHolder stored as the view's tag.
 * Avatars starting with "http" are fetched through ReqInternet. Each avatar ImageView's tag
 * records the URL it currently expects, and the load callback applies a bitmap only when that tag
 * still matches, so a late result meant for an earlier row is dropped.
 */
package core.adapter;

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

import java.util.List;
import java.util.Map;

public class TopicAdapter extends BaseAdapter {

	/**
	 * Each map is read by key: "username", "title", "content" and "avatar" are cast to String, and
	 * "created", "reply" and "views" to CharSequence.
	 */
	private List<Map<String, Object>> listData;
	private Context context;

	public TopicAdapter(List<Map<String, Object>> listData, Context context) {
		super();
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_group, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_group_imgId = (RoundedImageView) convertView
					.findViewById(R.id.img);
			viewHolder.adapter_group_titleThemNameId = (TextView) convertView
					.findViewById(R.id.adapter_group_titleThemNameId);
			viewHolder.adapter_group_themTimeId = (TextView) convertView
					.findViewById(R.id.adapter_group_themTimeId);
			viewHolder.adapter_group_contentTitleId = (TextView) convertView
					.findViewById(R.id.adapter_group_contentTitleId);
			viewHolder.adapter_group_contentId = (TextView) convertView
					.findViewById(R.id.adapter_group_contentId);
			viewHolder.adapter_group_browseNumberId = (TextView) convertView
					.findViewById(R.id.adapter_group_browseNumberId);
			viewHolder.adapter_group_commentNumberId = (TextView) convertView
					.findViewById(R.id.adapter_group_commentNumberId);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listData.get(position);
		String username = (String) map.get("username");
		// An empty username shows a fixed fallback name instead of a blank.
		if (username.equals("")) {
			viewHolder.adapter_group_titleThemNameId.setText("新概念英语");
		} else {
			viewHolder.adapter_group_titleThemNameId.setText(username);
		}
		// Only the "&#39;" entity is decoded; other HTML entities stay as written.
		String title = ((String) map.get("title")).replaceAll("&#39;",
				"'");
		viewHolder.adapter_group_contentTitleId.setText(title);

		viewHolder.adapter_group_themTimeId
				.setText((CharSequence) map.get("created"));
		// Line breaks written as \r\n are removed before display, so "Hi\r\nthere" becomes
		// "Hithere", and the &#39; entity is decoded as in the title.
		String c = ((String) map.get("content")).replaceAll("\r\n", "")
				.replaceAll("&#39;", "'");
		viewHolder.adapter_group_contentId.setText(c);
		viewHolder.adapter_group_commentNumberId
				.setText((CharSequence) map.get("reply"));
		viewHolder.adapter_group_browseNumberId
				.setText((CharSequence) map.get("views"));
		String avatar = (String) map.get("avatar");
		if (avatar.equals("")) {
			// Clearing the tag to "" makes any download still pending for this recycled view fail
			// the URL check in the callback, so it cannot cover the default logo.
			viewHolder.adapter_group_imgId.setTag("");
			viewHolder.adapter_group_imgId
					.setImageResource(R.drawable.logo_36);
		} else {
			setViewImage(viewHolder.adapter_group_imgId, avatar);
		}
		return convertView;
	}

	class ViewHolder {
		RoundedImageView adapter_group_imgId;
		TextView adapter_group_titleThemNameId;
		TextView adapter_group_themTimeId;
		TextView adapter_group_contentTitleId;
		TextView adapter_group_contentId;
		TextView adapter_group_browseNumberId;
		TextView adapter_group_commentNumberId;
	}

	/**
	 * 下载图片
	 */
	private void setViewImage(final ImageView v, String value) {
		// Only values starting with "http" are fetched; other values leave the view as it was. A
		// view whose tag already equals the URL is skipped, so rebinding the same row does not
		// start a second download.
		if (value.indexOf("http") == 0) {
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The tag is set before the request so the callback can compare it with the URL it
				// reports.
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}

	/**
	 * The callback acts only when flag is above 1, the view's tag still equals the loaded URL, and
	 * a bitmap was returned. A view rebound to another avatar in the meantime keeps its new image.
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

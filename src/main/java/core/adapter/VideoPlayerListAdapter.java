/*
 * Builds a selectable list of lesson media. Each entry map is recognised by which key it holds
 * (vid1/vid2, recite1/recite2 or dialogue_id_1/dialogue_id_2), and its row gets the matching fixed
 * title and icon. The first of a pair is numbered only when its second counterpart exists
 * somewhere in the list. setSelectedPosition marks one row, which getView paints in the title-bar
 * colour the next time that row is bound.
 */
package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.List;
import java.util.Map;

public class VideoPlayerListAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedPosition = -1;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public VideoPlayerListAdapter(List<Map<String, Object>> listData,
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
					R.layout.adapter_videoplayer_list, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_video_title = (TextView) convertView
					.findViewById(R.id.adapter_video_title);
			viewHolder.adapter_video_select = convertView
					.findViewById(R.id.adapter_video_select);
			viewHolder.adapter_video_iv = (ImageView) convertView
					.findViewById(R.id.adapter_video_iv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listData.get(position);

		// Keys are tested in this order, so a map holding several of them is titled by the first
		// match.
		if (map.containsKey("vid1")) {
			viewHolder.adapter_video_title.setText("教学视频");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_video);
			// Scans the whole list for a vid2 entry. With [{vid1},{vid2}] the rows get suffixes 1
			// and 2; with [{vid1}] alone, the row keeps the unnumbered title.
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).containsKey("vid2")) {
					viewHolder.adapter_video_title.setText("教学视频1");
					viewHolder.adapter_video_iv
							.setBackgroundResource(R.drawable.icon_adapter_video);
					break;
				}
			}
		} else if (map.containsKey("vid2")) {
			viewHolder.adapter_video_title.setText("教学视频2");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_video);
		}
		else if (map.containsKey("recite1")) {
			viewHolder.adapter_video_title.setText("口语实战");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_language);
			// Same numbering rule for the recite1/recite2 pair, shown with the language icon.
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).containsKey("recite2")) {
					viewHolder.adapter_video_title.setText("口语实战1");
					viewHolder.adapter_video_iv
							.setBackgroundResource(R.drawable.icon_adapter_language);
					break;
				}
			}
		} else if (map.containsKey("recite2")) {
			viewHolder.adapter_video_title.setText("口语实战2");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_language);
		}
		else if (map.containsKey("dialogue_id_1")) {
			viewHolder.adapter_video_title.setText("场景对话");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_videoplay_talk);
			// Same numbering rule for the dialogue_id_1/dialogue_id_2 pair, shown with the talk
			// icon.
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).containsKey("dialogue_id_2")) {
					viewHolder.adapter_video_title.setText("场景对话1");
					viewHolder.adapter_video_iv
							.setBackgroundResource(R.drawable.icon_adapter_videoplay_talk);
					break;
				}
			}
		} else if (map.containsKey("dialogue_id_2")) {
			viewHolder.adapter_video_title.setText("场景对话2");
			viewHolder.adapter_video_iv
					.setBackgroundResource(R.drawable.icon_adapter_videoplay_talk);
		}

		// Both branches set the colours, so a recycled row that was selected earlier is repainted
		// with the normal colours.
		if (position == selectedPosition) {
			viewHolder.adapter_video_select.setBackgroundColor(context
					.getResources().getColor(R.color.app_common_titlebar));
			viewHolder.adapter_video_title.setTextColor(context.getResources()
					.getColor(R.color.app_common_titlebar));
		} else {
			viewHolder.adapter_video_select.setBackgroundColor(context
					.getResources().getColor(
							R.color.vickey_communal_titlebar_tv));
			viewHolder.adapter_video_title.setTextColor(context.getResources()
					.getColor(R.color.black));
		}

		return convertView;
	}

	class ViewHolder {
		TextView adapter_video_title;
		View adapter_video_select;
		ImageView adapter_video_iv;
	}

}

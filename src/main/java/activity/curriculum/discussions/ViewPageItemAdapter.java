/*
 * Lets TopicAdapter bind each discussion row, then writes two extra counters into that row from
 * the same map.
 */
package activity.curriculum.discussions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.TopicAdapter;
import core.container.AllActivity;

import java.util.List;
import java.util.Map;

/**
 * 班级讨论列表：与讨论组同样的行（头像、用户名、时间、标题、内容），
 * 两个计数显示点赞数 pcount 和回复数 rcount
 */
public class ViewPageItemAdapter extends TopicAdapter {

	private List<Map<String, String>> data;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ViewPageItemAdapter(AllActivity act, List<Map<String, String>> data) {
		super((List) data, act);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// data is the list given to super, so position selects the map just bound; a missing
		// pcount or rcount sets null, which a TextView shows as empty text.
		Map<String, String> map = data.get(position);
		((TextView) view.findViewById(R.id.adapter_group_browseNumberId)).setText(map.get("pcount"));
		((TextView) view.findViewById(R.id.adapter_group_commentNumberId)).setText(map.get("rcount"));
		return view;
	}
}

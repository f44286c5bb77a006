package activity.wordpk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.ListDataAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * PK 详情: one row per word of the match with the word ("content", or for a picture the right answer "word") and whether I ("me") and the
 * opponent ("oponent") answered it right ("1").
 */
public class PkDetailsListViewAdapter extends ListDataAdapter<Map<String, String>> {

	public PkDetailsListViewAdapter(Context context, ArrayList<Map<String, String>> listData) {
		super(context, listData, R.layout.pk_details_item);
	}

	@Override
	protected void bindView(View convertView, Map<String, String> map, int position) {
		TextView word = (TextView) convertView.findViewById(R.id.pk_details_item_word);
		ImageView me = (ImageView) convertView.findViewById(R.id.pk_details_item_me);
		ImageView oponent = (ImageView) convertView.findViewById(R.id.pk_details_item_oponent);
		// 看图题没有 content, 显示正确答案 word
		String content = map.get("content");
		word.setText(content == null || content.isEmpty() ? map.get("word") : content);
		me.setImageResource("1".equals(map.get("me")) ? R.drawable.pk_right : R.drawable.pk_wrong);
		oponent.setImageResource("1".equals(map.get("oponent")) ? R.drawable.pk_right : R.drawable.pk_wrong);
	}
}

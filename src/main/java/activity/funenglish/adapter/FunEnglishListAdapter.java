/*
 * ListDataAdapter inflates funenglish_list_item and calls bindView for each row; this class fills
 * the title and sets the tap handler.
 */
package activity.funenglish.adapter;

import activity.funenglish.ClazzTextActivity2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.ListDataAdapter;

import java.util.List;
import java.util.Map;

/**
 * 趣味英语课文列表: one row per recitation (recite_id, title). A tap opens the text with its
 * recording and lyrics.
 */
public class FunEnglishListAdapter extends ListDataAdapter<Map<String, String>> {

	public FunEnglishListAdapter(Context context, List<Map<String, String>> listData) {
		super(context, listData, R.layout.funenglish_list_item);
	}

	@Override
	protected void bindView(View convertView, final Map<String, String> map, int position) {
		TextView title = (TextView) convertView.findViewById(R.id.funenglish_list_item_title);
		title.setText(map.get("title"));
		// A new listener on each bind captures this row's map, so a reused row view opens the
		// recitation it now shows; context is the parent's field.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClazzTextActivity2.class);
				intent.putExtra("recite_id", map.get("recite_id"));
				intent.putExtra("title", map.get("title"));
				context.startActivity(intent);
			}
		});
	}
}

/*
 * Shows the PK rules screen: onCreate sets up the title bar and layout, hides the inherited
 * progress bar, and fills a ListView from the inner adapter, which numbers each fixed rule string
 * from 1 and draws a coin icon where the text holds the "&&" marker.
 */
package activity.wordpk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

/**   
 * @ClassName: WordPKDirectionActivity    
 * 类描述:PK说明
 */
public class WordPKDirectionActivity extends AllActivity {

	private ListView lv_direction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("PK活动说明", 2, 0, R.layout.view_bar_title, R.layout.activity_word_pkdirection);
		progressBar.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		lv_direction = (ListView) findViewById(R.id.lv_direction);
		lv_direction.setAdapter(new DirectionAdapter());
	}
	
	class DirectionAdapter extends BaseAdapter {
		
		/**
		 * Fixed rule texts. getCount returns their length, so adding a string here adds a row. A
		 * "&&" pair marks where the coin icon is drawn.
		 */
		String[] item = new String[] {
			"每次PK获胜可获得+&&5奖励，输掉不扣金币",
			"PK记录列表里只展示最近15次的PK记录，所以建议同学们及时掌握打错的单词，这样成绩才能越来越好"
		};
		
		@Override
		public int getCount() {
			return item.length;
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
			// Inflates a fresh row on every call and ignores convertView, so no recycled row state
			// carries over between positions.
			View view = View.inflate(WordPKDirectionActivity.this, R.layout.lv_direction_item, null);
			TextView item_id = (TextView) view.findViewById(R.id.item_id);
			TextView item_text = (TextView) view.findViewById(R.id.item_text);
			item_id.setText((position + 1) + "");
			textFactory(item_text, item[position]);
			return view;
		}
		
		// 将文本中的"&&"替换为金币图标
		public void textFactory(TextView tv, String str) {
			Drawable drawable = getResources().getDrawable(R.drawable.pk_gold);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			SpannableString spannable = new SpannableString(str);
			ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
			// Only the first "&" is searched for, and the span covers it and the next character,
			// so the marker must be two adjacent ampersands. For the first rule, "+&&5" puts the
			// ampersands at indices 10 and 11, giving a span from 10 to 12.
			int i = str.indexOf("&");
			if(i<0){
				tv.setText(str);
			}else{
				spannable.setSpan(span, i, i+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(spannable);
			}
		}
		
	}

}

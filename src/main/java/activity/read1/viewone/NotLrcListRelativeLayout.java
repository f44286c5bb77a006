/*
 * Turns a map's "content" JSON into a list of paired lines shown through ReadHanderLrcAdapter, and
 * sets up a word button that opens WordMediaPlayer for the map's cast_id. setData must be called
 * after inflation, and it rebuilds the list and adapter on each call. The whole view is hidden
 * when content is missing or parses to nothing. doSendTextToBarReply joins lines and posts them as
 * message 5 to the handler given to setData.
 */
package activity.read1.viewone;

import activity.read1.WordMediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.ReadHanderLrcAdapter;
import core.container.AllActivity;
import core.module.MobStringId;
import core.module.StringManager;
import core.widget.ScrollViewListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotLrcListRelativeLayout extends RelativeLayout {

	public ReadHanderLrcAdapter adapter;
	private AllActivity mAct;
	private final ScrollViewListview lrc_list;
	private final View view;
	private final TextView word;
	private final TextView guanjianjuxing;
	private Handler handler;
	public List<Map<String, String>> lrcList;
	List<Map<String, String>> list;

	public NotLrcListRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = inflate(context, R.layout.notlrclistrelativelayout, this);
		lrc_list = (ScrollViewListview) this.findViewById(R.id.lrc_list);
		word = view.findViewById(R.id.word);
		guanjianjuxing = this.findViewById(R.id.guanjianjuxing);
	}

	public void setData(AllActivity act, Map<String, String> map,
			Handler handler) {
		this.mAct = act;
		this.handler = handler;
		list = new ArrayList<>();
		String mp3Path = map.get("mp3");
		// The label changes only for an mp3 value that is present, non-empty and not the text
		// "null".
		if(mp3Path!=null&&!"".equals(mp3Path)&&!"null".equals(mp3Path)){
			guanjianjuxing.setText("老师原文");
		}
		if (map.containsKey("content")) {
			String content = map.get("content");
			ArrayList<Map<String, String>> contentList = StringManager
					.getListMapByJson(content);
			if (contentList.size() > 0) {
				// Each element is parsed again as a JSON list. Its first entry becomes lrcEg and
				// its second becomes lrcCn.
				for (int i = 0; i < contentList.size(); i++) {
					Map<String, String> contentMap = contentList.get(i);
					String value = contentMap.get("");
					ArrayList<Map<String, String>> valueList = StringManager
							.getListMapByJson(value);
					// Elements with fewer than two entries add no line.
					if (valueList.size() > 1) {
						Map<String, String> egMap = valueList.get(0);
						String lrcEg = egMap.get("");
						Map<String, String> cnMap = valueList.get(1);
						String lrcCn = cnMap.get("");
						Map<String, String> lrcMap = new HashMap<>();
						lrcMap.put("lrcEg", lrcEg);
						lrcMap.put("lrcCn", lrcCn);
						list.add(lrcMap);
					}
				}
				// 是否有单词:0无
				if (map.containsKey("have_word")) {
					String have_word = map.get("have_word");
					if ("0".equals(have_word)) {
						word.setVisibility(View.GONE);

					} else {
						word.setVisibility(View.VISIBLE);
						word.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								MobStringId.onEvent(mAct, "word_click_jiemu");
								Intent intent = new Intent(mAct,
										WordMediaPlayer.class);
								intent.putExtra("from", "1");
								intent.putExtra("cast_id",map.get("cast_id"));
								mAct.startActivity(intent);
							}
						});
					}
				} else {
					// A missing have_word hides the word button, the same as "0".
					word.setVisibility(View.GONE);
				}
			} else {
				view.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
		// The adapter is built even when the view was hidden, in which case its list is empty.
		adapter = new ReadHanderLrcAdapter(mAct, list);
		lrc_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Joins lrcEg values in order while the total stays at most 179 characters.
	 */
	private void doSendTextToBarReply(List<Map<String, String>> lrcList) {
		String lrcText = "";
		for (int i = 0; i < lrcList.size(); i++) {
			String lrc = lrcList.get(i).get("lrcEg");
			int len = lrc.length();
			int mycount = lrcText.length() + len;
			// Stops at the first line that would pass the limit. Lines of 100 and 90 characters
			// give 190, so only the first 100 are sent, and any shorter lines after them are not
			// tried.
			if (mycount > 179)
				break;
			lrcText = lrcText + lrc;
		}
		// Needs setData to have run so that handler is set.
		Message message = handler.obtainMessage();
		message.what = 5;
		message.obj = lrcText;
		message.sendToTarget();
	}
}

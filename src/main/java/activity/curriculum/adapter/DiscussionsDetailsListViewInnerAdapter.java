/*
 * Shows replies in the topic-comment row by copying each reply's text value into its content key
 * once, when the adapter is built.
 */
package activity.curriculum.adapter;

import android.content.Context;

import core.adapter.TopicCommentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 讨论详情中一条评论下的回复列表：与话题评论同样的行（头像、用户名、时间、内容）；
 * 回复的内容在 text 键中
 */
public class DiscussionsDetailsListViewInnerAdapter extends TopicCommentAdapter {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DiscussionsDetailsListViewInnerAdapter(ArrayList<Map<String, String>> list, Context context) {
		super((List) list, context);
		// Overwrites content in every map of the caller's list; a map without text gets a null
		// content.
		for (Map<String, String> map : list) {
			map.put("content", map.get("text"));
		}
	}
}
